/* Stand-in for Oracle Identity Governance Framework IDS API (oracle.igf.ids.config.EntityDef): an entity of the profile (User or Group), its attributes, properties and well-known attributes, read from the profile's data file. */
package oracle.igf.ids.config;

import java.util.List;
import java.util.Map;

public class EntityDef {

    public enum EntityType {
        USER, GROUP
    }

    private final String name;
    private final EntityType entityType;
    private final List<AttributeRef> attributes;
    private final Map<String, String> properties;
    private final Map<String, String> wellKnownAttrs;

    /**
     * @param wellKnownAttrs the entity's well-known attributes by their setting in the data file: idAttr,
     *                       commonIdAttr, firstnameAttr, lastnameAttr, mailAttr, challengeQnAttr,
     *                       challengeAnsAttr
     */
    public EntityDef(String name, EntityType entityType, List<AttributeRef> attributes, Map<String, String> properties,
        Map<String, String> wellKnownAttrs) {
        this.name = name;
        this.entityType = entityType;
        this.attributes = attributes;
        this.properties = properties;
        this.wellKnownAttrs = wellKnownAttrs;
    }

    public String getName() {
        return name;
    }

    public EntityType getEntityType() {
        return entityType;
    }

    public List<AttributeRef> getAttributes() {
        return attributes;
    }

    public Map<String, String> getProperties() {
        return properties;
    }

    public String getIdAttribute() {
        return wellKnownAttrs.get("idAttr");
    }

    public String getCommonIdAttribute() {
        return wellKnownAttrs.get("commonIdAttr");
    }

    public String getFirstnameAttribute() {
        return wellKnownAttrs.get("firstnameAttr");
    }

    public String getLastnameAttribute() {
        return wellKnownAttrs.get("lastnameAttr");
    }

    public String getMailAttribute() {
        return wellKnownAttrs.get("mailAttr");
    }

    public String getChallengeQnAttribute() {
        return wellKnownAttrs.get("challengeQnAttr");
    }

    public String getChallengeAnsAttribute() {
        return wellKnownAttrs.get("challengeAnsAttr");
    }
}
