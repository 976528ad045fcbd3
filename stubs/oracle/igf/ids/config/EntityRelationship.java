/* Stand-in for Oracle Identity Governance Framework IDS API (oracle.igf.ids.config.EntityRelationship): a relationship of the profile, the attributes that join its two entities ("principal" is the DN). */
package oracle.igf.ids.config;

public class EntityRelationship {

    private final String name;
    private final String fromEntity;
    private final String fromAttr;
    private final String toEntity;
    private final String toAttr;

    public EntityRelationship(String name, String fromEntity, String fromAttr, String toEntity, String toAttr) {
        this.name = name;
        this.fromEntity = fromEntity;
        this.fromAttr = fromAttr;
        this.toEntity = toEntity;
        this.toAttr = toAttr;
    }

    public String getName() {
        return name;
    }

    public String getFromEntity() {
        return fromEntity;
    }

    public String getFromAttr() {
        return fromAttr;
    }

    public String getToEntity() {
        return toEntity;
    }

    public String getToAttr() {
        return toAttr;
    }
}
