/* Stand-in for Oracle Identity Governance Framework IDS API (oracle.igf.ids.IdentityDirectory): declarations only for now. */
package oracle.igf.ids;

import java.util.List;

import oracle.igf.ids.config.EntitiesConfig;
import oracle.igf.ids.config.IdentityStoreConfig;
import oracle.igf.ids.config.OperationalConfig;

public class IdentityDirectory {

    public UserManager getUserManager() throws IDSException {
        return null;
    }

    public GroupManager getGroupManager() throws IDSException {
        return null;
    }

    public EntityRelationManager getEntityRelationManager() throws IDSException {
        return null;
    }

    public OperationalConfig getOperationalConfig() {
        return null;
    }

    public EntitiesConfig getEntitiesConfig() {
        return null;
    }

    public IdentityStoreConfig getIdentityStoreConfig() {
        return null;
    }

    public LDAPSchemaUtil getLDAPSchemaUtil() {
        return null;
    }

    public String getLogicalToPhysicalAttr(String logicalAttr) {
        return null;
    }

    public List<String> getPhysicalToLogicalAttr(String physicalAttr) {
        return null;
    }

    public void reload() throws IDSException {
        throw new UnsupportedOperationException();
    }

    public void close() {
    }
}
