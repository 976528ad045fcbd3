/* Stand-in for Oracle Identity Governance Framework IDS API (oracle.igf.ids.config.EntityDef): declarations only for now. */
package oracle.igf.ids.config;

import java.util.List;
import java.util.Map;

public class EntityDef {

    public enum EntityType {
        USER, GROUP
    }

    public String getName() {
        return null;
    }

    public EntityType getEntityType() {
        return null;
    }

    public List<AttributeRef> getAttributes() {
        return null;
    }

    public Map<String, String> getProperties() {
        return null;
    }

    public String getIdAttribute() {
        return null;
    }

    public String getCommonIdAttribute() {
        return null;
    }

    public String getFirstnameAttribute() {
        return null;
    }

    public String getLastnameAttribute() {
        return null;
    }

    public String getMailAttribute() {
        return null;
    }

    public String getChallengeQnAttribute() {
        return null;
    }

    public String getChallengeAnsAttribute() {
        return null;
    }
}
