/* Stand-in for Oracle Identity Governance Framework IDS API (oracle.igf.ids.GroupManager): declarations only for now. */
package oracle.igf.ids;

import java.security.Principal;
import java.util.List;

public class GroupManager extends AbstractEntityManager {

    public Principal createGroup(List<Attribute> attributes, CreateOptions options) throws IDSException {
        return null;
    }

    public Entity getGroup(Principal principal, ReadOptions options) throws IDSException {
        return null;
    }

    public Entity searchGroup(String attrName, String attrValue, ReadOptions options) throws IDSException {
        return null;
    }

    public ResultSet<Entity> searchGroups(SearchFilter filter, SearchOptions options) throws IDSException {
        return null;
    }

    public void deleteGroup(Principal principal, DeleteOptions options) throws IDSException {
        throw new UnsupportedOperationException();
    }

    public void deleteGroup(String attrName, String attrValue, DeleteOptions options) throws IDSException {
        throw new UnsupportedOperationException();
    }

    public Principal rename(Principal principal, String newName, String newContainerDN, ModifyOptions options)
        throws IDSException {
        return null;
    }
}
