/* Stand-in for Oracle Virtual Directory (oracle.ods.virtualization.config.impl.memory.MemoryServiceConfig): the in-memory configuration of an OVD service; only a type here. */
package oracle.ods.virtualization.config.impl.memory;

public class MemoryServiceConfig {
}
