/* Stand-in for Oracle Identity Governance Framework IDS API (oracle.igf.ids.IdentityDirectoryFactory): one IdentityDirectory per profile, started in-process on first use and shared by its callers. */
package oracle.igf.ids;

import java.util.HashMap;
import java.util.Map;

import oracle.igf.ids.config.OperationalConfig;

public class IdentityDirectoryFactory {

    private static final Map<String, IdentityDirectory> DIRECTORIES = new HashMap<String, IdentityDirectory>();

    public IdentityDirectoryFactory() {
    }

    /**
     * @param opConfig entity properties that override the profile's
     */
    public IdentityDirectory getIdentityDirectory(String profile, OperationalConfig opConfig) throws IDSException {
        synchronized (DIRECTORIES) {
            IdentityDirectory ids = DIRECTORIES.get(profile);
            if (ids == null) {
                ids = new IdentityDirectory(profile, opConfig);
                DIRECTORIES.put(profile, ids);
            }
            return ids;
        }
    }
}
