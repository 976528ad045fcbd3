/* Stand-in for Oracle Identity Governance Framework IDS API (oracle.igf.ids.config.EntityRelationship): declarations only for now. */
package oracle.igf.ids.config;

public class EntityRelationship {

    public String getName() {
        return null;
    }

    public String getFromEntity() {
        return null;
    }

    public String getFromAttr() {
        return null;
    }

    public String getToEntity() {
        return null;
    }

    public String getToAttr() {
        return null;
    }
}
