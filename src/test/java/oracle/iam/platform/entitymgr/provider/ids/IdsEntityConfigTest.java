/*
 * Exercises IdsEntityConfig's static helpers against live MBeans over one JMX connection, taken
 * from IDSMbeansAccess before any test runs, and reads each MBean's attributes back as open-type
 * CompositeData and TabularData. The private helpers flatten those structures into lists of
 * strings or maps, so a whole state can be compared with one assertEquals. One test adds, updates
 * and deletes OVD mapping rules on a mapping context and checks that the server config reports no
 * pending changes. The other walks an IDS entity attribute through definition, properties, entity
 * references and removal, and checks that pending changes remain until activateIdsChanges runs.
 */
package oracle.iam.platform.entitymgr.provider.ids;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.management.openmbean.CompositeData;
import javax.management.openmbean.TabularData;

import oracle.iam.platform.entitymgr.provider.ids.IdsEntityConfig.AttributeDef;
import oracle.iam.platform.entitymgr.provider.ids.IdsEntityConfig.AttributeRef;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * OVD attribute mappings and the IDS entity configuration, changed over JMX through the MBean server
 * connection of this process and read back from the MBeans.
 */
class IdsEntityConfigTest {

    static MBeanServerConnection conn;

    @BeforeAll
    static void connect() throws Exception {
        conn = IDSMbeansAccess.getInstance().getConnection();
    }

    @Test
    void ovdMappingAddUpdateDelete() throws Exception {
        ObjectName context = new ObjectName("com.oracle:type=OVD.MappingContext,context=ids,name=OIMProfile");
        ObjectName server = new ObjectName("com.oracle:type=OVD,context=ids,name=ServerConfig");
        // Each added mapping yields two rules, an inbound one from the entity name to the physical
        // attribute and an outbound one back, appended in call order, as the expected list
        // requires.
        IdsEntityConfig._addOvdMappingContext(conn, def("Badge", "employeeNumber"));
        IdsEntityConfig._addOvdMappingContext(conn, def("Office", "roomNumber"));
        assertEquals(List.of("inbound Badge>employeeNumber", "outbound employeeNumber>Badge",
                             "inbound Office>roomNumber", "outbound roomNumber>Office"), rules(context));
        // The mapping helpers leave no pending changes on the server config, unlike the IDS config
        // edits in the other test, which stay pending until activated.
        assertEquals(0, conn.getAttribute(server, "PendingChanges"));

        // Updating Badge replaces both of its rules in place: they keep their position ahead of
        // Office's rules rather than moving to the end.
        IdsEntityConfig._updateOvdMappingContext(conn, def("Badge", "badgeNumber"));
        assertEquals(List.of("inbound Badge>badgeNumber", "outbound badgeNumber>Badge",
                             "inbound Office>roomNumber", "outbound roomNumber>Office"), rules(context));

        // Deleting by entity name removes both the inbound and the outbound rule for Badge.
        IdsEntityConfig._deleteOvdMappingContext(conn, "Badge");
        assertEquals(List.of("inbound Office>roomNumber", "outbound roomNumber>Office"), rules(context));
        assertEquals(0, conn.getAttribute(server, "PendingChanges"));
    }

    @Test
    void idsEntityConfigAttributeLifecycle() throws Exception {
        IDSMbeansAccess access = IDSMbeansAccess.getInstance();
        // The entity config name goes through getPlatformSpecificObjName, while the IDS config
        // name below is used exactly as built.
        ObjectName ec = access.getPlatformSpecificObjName("com.oracle.igf:type=Xml.EntityConfig,name=OIMProfile");
        ObjectName ids = new ObjectName("com.oracle.igf:type=Xml,name=IDSConfig");
        // The only true flag in this definition is the one read back below as sensitive.
        IdsEntityConfig._addAttributeDefOntoMbean(conn, ec, new AttributeDef("Badge", "string", "badge", true,
                                                                              false, false));
        // Names and values are parallel arrays: index i of the first is the key for index i of the
        // second.
        IdsEntityConfig._addAttributePropsOntoMbean(conn, ec, "Badge", new String[] { "maxLength", "label" },
                                                    new String[] { "20", "Badge No" });
        CompositeData badge = attribute(ec, "Badge");
        assertEquals("string", badge.get("type"));
        assertEquals(Boolean.TRUE, badge.get("sensitive"));
        assertEquals(Map.of("maxLength", "20", "label", "Badge No"), props(badge));

        // The same AttributeRef is reused. It is added to User before the searchable and fetched
        // flags are set and to Group after, so User's reference reads back as filter none and
        // defaultFetch false, and Group's as the set search op equals and defaultFetch true.
        AttributeRef ref = new AttributeRef();
        ref.setName("Badge");
        ref.setSupportedSearchOp("equals");
        IdsEntityConfig._addEntityAttRefOntoMbean(conn, ec, "User", ref);
        ref.setSearchable(true);
        ref.setFetchedInResults(true);
        IdsEntityConfig._addEntityAttRefOntoMbean(conn, ec, "Group", ref);
        assertEquals(List.of("Badge none false"), refs(ec, "User"));
        assertEquals(List.of("Badge equals true"), refs(ec, "Group"));

        IdsEntityConfig._updateAttributePropsOntoMbean(conn, ec, "Badge", new String[] { "maxLength" },
                                                       new String[] { "30" });
        // Deletion needs only property names, so the values array is passed as null.
        IdsEntityConfig._deleteAttributePropsOntoMbean(conn, ec, "Badge", new String[] { "label" }, null);
        assertEquals(Map.of("maxLength", "30"), props(attribute(ec, "Badge")));

        // The references are removed from both entities before the attribute itself is deleted.
        IdsEntityConfig._removeEntityAttRefFromMbean(conn, ec, "User", "Badge");
        IdsEntityConfig._removeEntityAttRefFromMbean(conn, ec, "Group", "Badge");
        IdsEntityConfig.deleteAttributeInEntityConfig(conn, ec, "Badge");
        assertEquals(List.of(), refs(ec, "User"));
        assertEquals(null, attribute(ec, "Badge"));

        // Every entity config edit above counts as pending on the IDS config MBean;
        // activateIdsChanges applies them, after which the count is zero.
        assertTrue((Integer) conn.getAttribute(ids, "PendingChanges") > 0);
        access.activateIdsChanges();
        assertEquals(0, conn.getAttribute(ids, "PendingChanges"));
    }

    /**
     * Builds a non-sensitive string attribute whose physical name is the directory attribute that
     * the OVD rules map to.
     */
    private static AttributeDef def(String name, String physicalName) {
        AttributeDef ad = new AttributeDef(name, "string", null, false, false, false);
        ad.setPhysicalAttrName(physicalName);
        return ad;
    }

    /**
     * Renders each rule as direction, then source>destination, for example inbound
     * Badge>employeeNumber, keeping the array order the MBean returns.
     */
    private static List<String> rules(ObjectName context) throws Exception {
        List<String> rules = new ArrayList<String>();
        for (CompositeData rule : (CompositeData[]) conn.getAttribute(context, "AttributeRules")) {
            rules.add(rule.get("direction") + " " + rule.get("sourceAttrName") + ">" + rule.get("destinationAttrName"));
        }
        return rules;
    }

    /**
     * Linear scan by name; it returns null when nothing matches, which the lifecycle test uses to
     * show the attribute was deleted.
     */
    private static CompositeData attribute(ObjectName ec, String name) throws Exception {
        for (CompositeData attr : (CompositeData[]) conn.getAttribute(ec, "Attributes")) {
            if (name.equals(attr.get("name"))) {
                return attr;
            }
        }
        return null;
    }

    /**
     * Copies each row's key and value columns into a map, so the properties compare with Map.of
     * regardless of row order.
     */
    private static Map<String, String> props(CompositeData attr) {
        Map<String, String> props = new TreeMap<String, String>();
        for (Object row : ((TabularData) attr.get("properties")).values()) {
            props.put((String) ((CompositeData) row).get("key"), (String) ((CompositeData) row).get("value"));
        }
        return props;
    }

    /**
     * Collects the references of every entity entry with a matching name, formatted as name,
     * filter, defaultFetch. An unknown entity or an entity without references gives an empty list.
     */
    private static List<String> refs(ObjectName ec, String entity) throws Exception {
        List<String> refs = new ArrayList<String>();
        for (CompositeData e : (CompositeData[]) conn.getAttribute(ec, "Entities")) {
            if (entity.equals(e.get("name"))) {
                for (CompositeData ref : (CompositeData[]) e.get("attrRef")) {
                    refs.add(ref.get("name") + " " + ref.get("filter") + " " + ref.get("defaultFetch"));
                }
            }
        }
        return refs;
    }
}
