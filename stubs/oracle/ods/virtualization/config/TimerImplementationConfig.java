/* Stand-in for Oracle Virtual Directory (oracle.ods.virtualization.config.TimerImplementationConfig): the timer settings of an OVD service; only passed around here. */
package oracle.ods.virtualization.config;

public interface TimerImplementationConfig {
}
