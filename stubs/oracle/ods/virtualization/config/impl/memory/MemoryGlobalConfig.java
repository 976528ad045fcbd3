/* Stand-in for Oracle Virtual Directory (oracle.ods.virtualization.config.impl.memory.MemoryGlobalConfig): the in-memory global configuration of an OVD service; only a type here. */
package oracle.ods.virtualization.config.impl.memory;

public class MemoryGlobalConfig {
}
