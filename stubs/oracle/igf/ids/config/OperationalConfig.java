/* Stand-in for Oracle Identity Governance Framework IDS API (oracle.igf.ids.config.OperationalConfig): declarations only for now. */
package oracle.igf.ids.config;

import java.util.Map;

public class OperationalConfig {

    public OperationalConfig() {
    }

    public Map<String, String> getEntityProperties(String entityName) {
        return null;
    }
}
