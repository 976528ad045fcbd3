/* Stand-in for Oracle Identity Governance Framework IDS API (oracle.igf.ids.UserManager): the users of the profile's directory. */
package oracle.igf.ids;

import java.security.Principal;
import java.util.List;

public class UserManager extends AbstractEntityManager {

    UserManager(IdentityDirectory directory, String entityName) {
        super(directory, entityName);
    }

    /**
     * @return the DN of the new user: the naming attribute's value under the create base
     */
    public Principal createUser(List<Attribute> attributes, CreateOptions options) throws IDSException {
        return directory.create(getEntityDef(), attributes, options);
    }

    public User getUser(Principal principal, ReadOptions options) throws IDSException {
        return (User) directory.read(getEntityDef(), principal.getName(), options);
    }

    /**
     * @throws IDSException when no user or more than one has the value
     */
    public User searchUser(String attrName, String attrValue, ReadOptions options) throws IDSException {
        return (User) directory.searchOne(getEntityDef(), attrName, attrValue, options);
    }

    public ResultSet<User> searchUsers(SearchFilter filter, SearchOptions options) throws IDSException {
        return directory.search(getEntityDef(), (filter == null) ? null : filter.getFilter(), options);
    }

    public void deleteUser(Principal principal, DeleteOptions options) throws IDSException {
        directory.delete(getEntityDef(), principal.getName());
    }

    public void deleteUser(String attrName, String attrValue, DeleteOptions options) throws IDSException {
        deleteUser(searchUser(attrName, attrValue, new ReadOptions()).getPrincipal(), options);
    }

    /**
     * @throws IDSException (error code 49) when the password is not the user's
     */
    public void validatePassword(Principal principal, char[] password, boolean checkPwdPolicyWarning)
        throws IDSException {
        directory.validatePassword(getEntityDef(), principal.getName(), password);
    }
}
