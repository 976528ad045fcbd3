/* Stand-in for Oracle Identity Governance Framework IDS API (oracle.igf.ids.UserManager): declarations only for now. */
package oracle.igf.ids;

import java.security.Principal;
import java.util.List;

public class UserManager extends AbstractEntityManager {

    public Principal createUser(List<Attribute> attributes, CreateOptions options) throws IDSException {
        return null;
    }

    public User getUser(Principal principal, ReadOptions options) throws IDSException {
        return null;
    }

    public User searchUser(String attrName, String attrValue, ReadOptions options) throws IDSException {
        return null;
    }

    public ResultSet<User> searchUsers(SearchFilter filter, SearchOptions options) throws IDSException {
        return null;
    }

    public void deleteUser(Principal principal, DeleteOptions options) throws IDSException {
        throw new UnsupportedOperationException();
    }

    public void deleteUser(String attrName, String attrValue, DeleteOptions options) throws IDSException {
        throw new UnsupportedOperationException();
    }

    public Principal rename(Principal principal, String newName, String newContainerDN, ModifyOptions options)
        throws IDSException {
        return null;
    }

    public void validatePassword(Principal principal, char[] password, boolean checkPwdPolicyWarning)
        throws IDSException {
        throw new UnsupportedOperationException();
    }
}
