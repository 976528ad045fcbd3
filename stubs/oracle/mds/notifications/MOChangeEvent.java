/* Stand-in for Oracle MDS (oracle.mds.notifications.MOChangeEvent): a document of the folder-backed store was written or removed. */
package oracle.mds.notifications;

public class MOChangeEvent {

    private final String path;

    MOChangeEvent(String path) {
        this.path = path;
    }

    @Override
    public String toString() {
        return "MOChangeEvent[" + path + "]";
    }
}
