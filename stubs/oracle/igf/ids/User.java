/* Stand-in for Oracle Identity Governance Framework IDS API (oracle.igf.ids.User): a user entity of the profile's directory. */
package oracle.igf.ids;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import oracle.igf.ids.config.EntityDef;
import oracle.igf.ids.config.EntityRelationship;

public class User extends Entity {

    User(IdentityDirectory directory, EntityDef entityDef, com.unboundid.ldap.sdk.Entry entry) {
        super(directory, entityDef, entry);
    }

    /**
     * @param nestedLevels how many managers up the chain; 0 or less for all
     * @return the user's manager, the manager's manager and so on, along the profile's relationship "manager"
     */
    public ResultSet<User> getManagementChain(int nestedLevels, SearchOptions options) throws IDSException {
        EntityRelationship manager = directory.relationship("manager");
        List<com.unboundid.ldap.sdk.Entry> chain = new ArrayList<com.unboundid.ldap.sdk.Entry>();
        Set<String> seen = new HashSet<String>();
        seen.add(IdentityDirectory.normalize(getPrincipal().getName()));
        com.unboundid.ldap.sdk.Entry current = directory.entry(getPrincipal().getName());
        while (current != null && (nestedLevels <= 0 || chain.size() < nestedLevels)) {
            List<com.unboundid.ldap.sdk.Entry> managers = directory.step(manager, current);
            current = null;
            if (!managers.isEmpty() && seen.add(IdentityDirectory.normalize(managers.get(0).getDN()))) {
                current = managers.get(0);
                chain.add(current);
            }
        }
        return new IdentityDirectory.Results<User>(directory, directory.entity(manager.getToEntity()), chain);
    }
}
