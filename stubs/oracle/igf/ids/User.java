/* Stand-in for Oracle Identity Governance Framework IDS API (oracle.igf.ids.User): declarations only for now. */
package oracle.igf.ids;

public class User extends Entity {

    public ResultSet<User> getManagementChain(int nestedLevels, SearchOptions options) throws IDSException {
        return null;
    }
}
