/* Stand-in for Oracle Identity Governance Framework IDS API (oracle.igf.ids.GroupManager): the groups (roles) of the profile's directory. */
package oracle.igf.ids;

import java.security.Principal;
import java.util.List;

public class GroupManager extends AbstractEntityManager {

    GroupManager(IdentityDirectory directory, String entityName) {
        super(directory, entityName);
    }

    /**
     * @return the DN of the new group: the naming attribute's value under the create base
     */
    public Principal createGroup(List<Attribute> attributes, CreateOptions options) throws IDSException {
        return directory.create(getEntityDef(), attributes, options);
    }

    public Entity getGroup(Principal principal, ReadOptions options) throws IDSException {
        return directory.read(getEntityDef(), principal.getName(), options);
    }

    /**
     * @throws IDSException when no group or more than one has the value
     */
    public Entity searchGroup(String attrName, String attrValue, ReadOptions options) throws IDSException {
        return directory.searchOne(getEntityDef(), attrName, attrValue, options);
    }

    public ResultSet<Entity> searchGroups(SearchFilter filter, SearchOptions options) throws IDSException {
        return directory.search(getEntityDef(), (filter == null) ? null : filter.getFilter(), options);
    }

    public void deleteGroup(Principal principal, DeleteOptions options) throws IDSException {
        directory.delete(getEntityDef(), principal.getName());
    }

    public void deleteGroup(String attrName, String attrValue, DeleteOptions options) throws IDSException {
        deleteGroup(searchGroup(attrName, attrValue, new ReadOptions()).getPrincipal(), options);
    }
}
