/* Stand-in for Oracle MDS (oracle.mds.core.ResourceName): the name of a document found by a query. */
package oracle.mds.core;

public class ResourceName {

    private final MDSReference mdsReference;

    public ResourceName(String path) {
        this.mdsReference = new MDSReference(new MOReference(path));
    }

    public MDSReference getMDSReference() {
        return mdsReference;
    }
}
