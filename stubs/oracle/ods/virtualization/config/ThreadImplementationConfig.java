/* Stand-in for Oracle Virtual Directory (oracle.ods.virtualization.config.ThreadImplementationConfig): the thread settings of an OVD service; only passed around here. */
package oracle.ods.virtualization.config;

public interface ThreadImplementationConfig {
}
