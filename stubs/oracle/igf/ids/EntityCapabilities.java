/* Stand-in for Oracle Identity Governance Framework IDS API (oracle.igf.ids.EntityCapabilities): declarations only for now. */
package oracle.igf.ids;

public class EntityCapabilities {

    public boolean isCreateCapable() {
        return false;
    }

    public boolean isUpdateCapable() {
        return false;
    }

    public boolean isDeleteCapable() {
        return false;
    }

    public boolean isSearchCapable() {
        return false;
    }
}
