/* Stand-in for Oracle Identity Governance Framework IDS API (oracle.igf.ids.IdentityDirectoryFactory): declarations only for now. */
package oracle.igf.ids;

import oracle.igf.ids.config.OperationalConfig;

public class IdentityDirectoryFactory {

    public IdentityDirectoryFactory() {
    }

    public IdentityDirectory getIdentityDirectory(String profile, OperationalConfig opConfig) throws IDSException {
        return null;
    }
}
