/* Stand-in for Oracle JRF (oracle.jrf.ServerPlatformSupport): what the platform tells about the domain and the server of this process. */
package oracle.jrf;

import java.io.File;

import oracle.as.jmx.framework.PlatformId;

/**
 * This process plays the one server of a WebLogic domain. Settings (system properties): {@code oim.domain.name}
 * (default {@code base_domain}), {@code oim.domain.dir} (the domain folder, default the working folder),
 * {@code oim.server.port} (the server's listen port on localhost, default 7001).
 */
public class ServerPlatformSupport {

    ServerPlatformSupport() {
    }

    public PlatformId getPlatformId() {
        return PlatformId.WEBLOGIC;
    }

    public String getDomainName() {
        return System.getProperty("oim.domain.name", "base_domain");
    }

    /**
     * @return the config folder of the domain folder
     */
    public String getDomainConfigDirectory() {
        return new File(System.getProperty("oim.domain.dir", System.getProperty("user.dir")), "config").getPath();
    }

    /**
     * @param serverId the server, as the platform names it
     */
    public PortConfig getPortConfig(String serverId) throws PortabilityLayerException {
        return new PortConfig();
    }

    /**
     * The ports of the server: one listen port that serves every protocol.
     */
    public static class PortConfig {

        PortConfig() {
        }

        public Port getServerPort(String protocol) throws PortabilityLayerException {
            return new Port("localhost", Integer.getInteger("oim.server.port", 7001));
        }
    }
}
