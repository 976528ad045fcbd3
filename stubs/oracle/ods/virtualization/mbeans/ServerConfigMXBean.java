/* Stand-in for the directory server's management side: the MBean that activates the configuration changes of OVD application "ids" (com.oracle:type=OVD,context=ids,name=ServerConfig) or of IDS (com.oracle.igf:type=Xml,name=IDSConfig). */
package oracle.ods.virtualization.mbeans;

public interface ServerConfigMXBean {

    /** Makes the pending configuration changes the active ones. */
    void activateChanges();

    /** The number of configuration changes made since the last activation. */
    int getPendingChanges();
}
