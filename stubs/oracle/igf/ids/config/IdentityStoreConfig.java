/* Stand-in for Oracle Identity Governance Framework IDS API (oracle.igf.ids.config.IdentityStoreConfig): the identity store's settings of the profile. */
package oracle.igf.ids.config;

public class IdentityStoreConfig {

    public enum UserStateMode {
        ORACLE, OBLIX, NONE
    }

    private final UserStateMode userStateMode;

    public IdentityStoreConfig(UserStateMode userStateMode) {
        this.userStateMode = userStateMode;
    }

    public UserStateMode getUserStateMode() {
        return userStateMode;
    }
}
