/* Stand-in for the directory server's management side: the IDS entity-config MBean (com.oracle.igf:type=Xml.EntityConfig,name=<profile>), its attribute definitions and the attributes its entities refer to. */
package oracle.ods.virtualization.mbeans;

import java.util.LinkedHashMap;
import java.util.Map;

public interface EntityConfigMXBean {

    void addAttributeInEntityConfig(String name, String type, String description, boolean readOnly,
                                    boolean sensitive);

    void addAttributePropsInEntityConfig(String attrName, String[] propKeys, String[] propValues);

    void updateAttributePropsInEntityConfig(String attrName, String[] propKeys, String[] propValues);

    void deleteAttributePropsInEntityConfig(String attrName, String[] propKeys);

    /** Deletes an attribute no entity refers to. */
    void deleteAttributeInEntityConfig(String attrName);

    /**
     * @param filter the search operator the attribute supports, "none" if it is not searchable
     * @param defaultFetch "true" if the attribute is fetched in results
     */
    void addAttributeRefForEntity(String entityName, String attrName, String filter, String defaultFetch);

    void removeAttributeRefForEntity(String entityName, String attrName);

    /** Read as attribute "Attributes": CompositeData[], one AttributeInfo each. */
    AttributeInfo[] getAttributes();

    /** Read as attribute "Entities": CompositeData[], one EntityInfo each. */
    EntityInfo[] getEntities();

    /** An attribute definition and its properties. */
    class AttributeInfo {
        final String name;
        final String type;
        final String description;
        final boolean readOnly;
        final boolean sensitive;
        final Map<String, String> properties = new LinkedHashMap<String, String>();

        AttributeInfo(String name, String type, String description, boolean readOnly, boolean sensitive) {
            this.name = name;
            this.type = type;
            this.description = description;
            this.readOnly = readOnly;
            this.sensitive = sensitive;
        }

        public String getName() {
            return name;
        }

        public String getType() {
            return type;
        }

        public String getDescription() {
            return description;
        }

        public boolean isReadOnly() {
            return readOnly;
        }

        public boolean isSensitive() {
            return sensitive;
        }

        public Map<String, String> getProperties() {
            return properties;
        }
    }

    /** An entity and the attributes it refers to. */
    class EntityInfo {
        final String name;
        final Map<String, AttributeRefInfo> attrRefs = new LinkedHashMap<String, AttributeRefInfo>();

        EntityInfo(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public AttributeRefInfo[] getAttrRef() {
            return attrRefs.values().toArray(new AttributeRefInfo[0]);
        }
    }

    /** An entity's reference to an attribute. */
    class AttributeRefInfo {
        final String name;
        final String filter;
        final String defaultFetch;

        AttributeRefInfo(String name, String filter, String defaultFetch) {
            this.name = name;
            this.filter = filter;
            this.defaultFetch = defaultFetch;
        }

        public String getName() {
            return name;
        }

        public String getFilter() {
            return filter;
        }

        public String getDefaultFetch() {
            return defaultFetch;
        }
    }
}
