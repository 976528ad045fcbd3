/* Stand-in for Oracle Identity Governance Framework IDS API (oracle.igf.ids.config.EntitiesConfig): declarations only for now. */
package oracle.igf.ids.config;

public class EntitiesConfig {

    public EntityDef getEntity(String entityName) {
        return null;
    }
}
