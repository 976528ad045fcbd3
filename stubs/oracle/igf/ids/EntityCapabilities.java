/* Stand-in for Oracle Identity Governance Framework IDS API (oracle.igf.ids.EntityCapabilities): what may be done with an entity, as the profile says. */
package oracle.igf.ids;

public class EntityCapabilities {

    private final boolean create;
    private final boolean update;
    private final boolean delete;
    private final boolean search;

    EntityCapabilities(boolean create, boolean update, boolean delete, boolean search) {
        this.create = create;
        this.update = update;
        this.delete = delete;
        this.search = search;
    }

    public boolean isCreateCapable() {
        return create;
    }

    public boolean isUpdateCapable() {
        return update;
    }

    public boolean isDeleteCapable() {
        return delete;
    }

    public boolean isSearchCapable() {
        return search;
    }
}
