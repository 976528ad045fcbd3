/* Stand-in for the directory server's management side: the IDS entity-config MBean; keeps the attribute definitions, their properties and the entities' attribute references it is given. */
package oracle.ods.virtualization.mbeans;

import java.util.LinkedHashMap;
import java.util.Map;

public class EntityConfig implements EntityConfigMXBean {

    private final ServerConfig idsConfig;
    private final Map<String, AttributeInfo> attributes = new LinkedHashMap<String, AttributeInfo>();
    private final Map<String, EntityInfo> entities = new LinkedHashMap<String, EntityInfo>();

    EntityConfig(ServerConfig idsConfig, String... entityNames) {
        this.idsConfig = idsConfig;
        for (String entityName : entityNames) {
            entities.put(entityName, new EntityInfo(entityName));
        }
    }

    public synchronized void addAttributeInEntityConfig(String name, String type, String description,
                                                        boolean readOnly, boolean sensitive) {
        if (attributes.containsKey(name)) {
            throw new IllegalArgumentException("Attribute exists: " + name);
        }
        attributes.put(name, new AttributeInfo(name, type, description, readOnly, sensitive));
        idsConfig.changed();
    }

    public synchronized void addAttributePropsInEntityConfig(String attrName, String[] propKeys,
                                                             String[] propValues) {
        Map<String, String> props = attribute(attrName).properties;
        for (int i = 0; i < propKeys.length; i++) {
            if (props.containsKey(propKeys[i])) {
                throw new IllegalArgumentException("Property exists: " + attrName + "." + propKeys[i]);
            }
            props.put(propKeys[i], propValues[i]);
        }
        idsConfig.changed();
    }

    public synchronized void updateAttributePropsInEntityConfig(String attrName, String[] propKeys,
                                                                String[] propValues) {
        Map<String, String> props = attribute(attrName).properties;
        for (int i = 0; i < propKeys.length; i++) {
            if (!props.containsKey(propKeys[i])) {
                throw new IllegalArgumentException("No property " + attrName + "." + propKeys[i]);
            }
            props.put(propKeys[i], propValues[i]);
        }
        idsConfig.changed();
    }

    public synchronized void deleteAttributePropsInEntityConfig(String attrName, String[] propKeys) {
        Map<String, String> props = attribute(attrName).properties;
        for (String key : propKeys) {
            if (props.remove(key) == null) {
                throw new IllegalArgumentException("No property " + attrName + "." + key);
            }
        }
        idsConfig.changed();
    }

    public synchronized void deleteAttributeInEntityConfig(String attrName) {
        attribute(attrName);
        for (EntityInfo entity : entities.values()) {
            if (entity.attrRefs.containsKey(attrName)) {
                throw new IllegalStateException("Attribute " + attrName + " is used by entity " + entity.name);
            }
        }
        attributes.remove(attrName);
        idsConfig.changed();
    }

    public synchronized void addAttributeRefForEntity(String entityName, String attrName, String filter,
                                                      String defaultFetch) {
        attribute(attrName);
        EntityInfo entity = entity(entityName);
        if (entity.attrRefs.containsKey(attrName)) {
            throw new IllegalArgumentException("Entity " + entityName + " refers to " + attrName);
        }
        entity.attrRefs.put(attrName, new AttributeRefInfo(attrName, filter, defaultFetch));
        idsConfig.changed();
    }

    public synchronized void removeAttributeRefForEntity(String entityName, String attrName) {
        if (entity(entityName).attrRefs.remove(attrName) == null) {
            throw new IllegalArgumentException("Entity " + entityName + " does not refer to " + attrName);
        }
        idsConfig.changed();
    }

    public synchronized AttributeInfo[] getAttributes() {
        return attributes.values().toArray(new AttributeInfo[0]);
    }

    public synchronized EntityInfo[] getEntities() {
        return entities.values().toArray(new EntityInfo[0]);
    }

    private AttributeInfo attribute(String name) {
        AttributeInfo attr = attributes.get(name);
        if (attr == null) {
            throw new IllegalArgumentException("No attribute " + name);
        }
        return attr;
    }

    private EntityInfo entity(String name) {
        EntityInfo entity = entities.get(name);
        if (entity == null) {
            throw new IllegalArgumentException("No entity " + name);
        }
        return entity;
    }
}
