/* Stand-in for Oracle Identity Governance Framework IDS API (oracle.igf.ids.config.IdentityStoreConfig): declarations only for now. */
package oracle.igf.ids.config;

public class IdentityStoreConfig {

    public enum UserStateMode {
        ORACLE, OBLIX, NONE
    }

    public UserStateMode getUserStateMode() {
        return null;
    }
}
