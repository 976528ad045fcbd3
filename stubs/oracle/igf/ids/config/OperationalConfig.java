/* Stand-in for Oracle Identity Governance Framework IDS API (oracle.igf.ids.config.OperationalConfig): the operational properties (entity.*) of each entity; those a caller sets override the profile's. */
package oracle.igf.ids.config;

import java.util.HashMap;
import java.util.Map;

public class OperationalConfig {

    private final Map<String, Map<String, String>> entityProperties = new HashMap<String, Map<String, String>>();

    public OperationalConfig() {
    }

    public Map<String, String> getEntityProperties(String entityName) {
        return entityProperties.get(entityName);
    }

    public void setEntityProperties(String entityName, Map<String, String> properties) {
        entityProperties.put(entityName, properties);
    }
}
