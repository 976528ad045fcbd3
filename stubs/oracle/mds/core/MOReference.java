/* Stand-in for Oracle MDS (oracle.mds.core.MOReference): the MDS path of a document in the folder-backed store. */
package oracle.mds.core;

public class MOReference {

    private final String path;

    public MOReference(String path) {
        this.path = path;
    }

    String getPath() {
        return path;
    }

    @Override
    public String toString() {
        return path;
    }
}
