/* Stand-in for Oracle's portable JMX framework (oracle.as.jmx.framework.PortableMBeanFactory): the MBean server of this process and the platform it runs on. */
package oracle.as.jmx.framework;

import java.lang.management.ManagementFactory;

import javax.management.MBeanServer;

import oracle.jrf.ServerPlatformSupport;
import oracle.jrf.ServerPlatformSupportFactory;
import oracle.ods.virtualization.mbeans.DirectoryMBeans;

/**
 * This process plays the one server of a domain: its MBean server is the platform MBean server, where the
 * directory's management MBeans (OVD mappings, IDS configuration) are deployed when it is first handed out.
 */
public class PortableMBeanFactory {

    public MBeanServer getMBeanServer() {
        MBeanServer server = ManagementFactory.getPlatformMBeanServer();
        DirectoryMBeans.deploy(server);
        return server;
    }

    public ServerPlatformSupport getPlatformSupport() {
        return ServerPlatformSupportFactory.getInstance();
    }
}
