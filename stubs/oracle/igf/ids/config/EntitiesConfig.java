/* Stand-in for Oracle Identity Governance Framework IDS API (oracle.igf.ids.config.EntitiesConfig): the entities of the profile, by name. */
package oracle.igf.ids.config;

import java.util.Map;

public class EntitiesConfig {

    private final Map<String, EntityDef> entities;

    public EntitiesConfig(Map<String, EntityDef> entities) {
        this.entities = entities;
    }

    public EntityDef getEntity(String entityName) {
        return entities.get(entityName);
    }
}
