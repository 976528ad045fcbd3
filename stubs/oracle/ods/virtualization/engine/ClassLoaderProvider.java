/* Stand-in for Oracle Virtual Directory (oracle.ods.virtualization.engine.ClassLoaderProvider): where an OVD service loads its plug-ins from; only passed around here. */
package oracle.ods.virtualization.engine;

public interface ClassLoaderProvider {
}
