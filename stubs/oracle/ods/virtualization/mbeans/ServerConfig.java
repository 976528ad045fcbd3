/* Stand-in for the directory server's management side: activates the configuration changes of OVD application "ids" or of IDS; counts the changes made since the last activation. */
package oracle.ods.virtualization.mbeans;

public class ServerConfig implements ServerConfigMXBean {

    private int pendingChanges;

    public synchronized void activateChanges() {
        pendingChanges = 0;
    }

    public synchronized int getPendingChanges() {
        return pendingChanges;
    }

    synchronized void changed() {
        pendingChanges++;
    }
}
