/* Stand-in for Oracle JRF (oracle.jrf.ServerPlatformSupportFactory): hands out the platform support of this process. */
package oracle.jrf;

public final class ServerPlatformSupportFactory {

    private static final ServerPlatformSupport INSTANCE = new ServerPlatformSupport();

    private ServerPlatformSupportFactory() {
    }

    public static ServerPlatformSupport getInstance() {
        return INSTANCE;
    }
}
