/* Stand-in for Oracle's portable JMX framework on WebLogic (oracle.as.jmx.framework.wls.spi.JMXFrameworkProviderImpl): the domain runtime MBean server. */
package oracle.as.jmx.framework.wls.spi;

import javax.management.MBeanServer;

import oracle.as.jmx.framework.PortableMBeanFactory;

public final class JMXFrameworkProviderImpl {

    private JMXFrameworkProviderImpl() {
    }

    /**
     * @return the MBean server that sees the MBeans of all servers of the domain: in a domain of one
     *         server, the MBean server of this process
     */
    public static MBeanServer getDomainRuntimeMBeanServer() {
        return new PortableMBeanFactory().getMBeanServer();
    }
}
