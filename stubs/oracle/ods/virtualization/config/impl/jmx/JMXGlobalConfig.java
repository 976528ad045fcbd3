/* Stand-in for Oracle Virtual Directory (oracle.ods.virtualization.config.impl.jmx.JMXGlobalConfig): the global configuration of an OVD service read over JMX; only a type here. */
package oracle.ods.virtualization.config.impl.jmx;

public class JMXGlobalConfig {
}
