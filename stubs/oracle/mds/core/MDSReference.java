/* Stand-in for Oracle MDS (oracle.mds.core.MDSReference): the reference part of a query result's name. */
package oracle.mds.core;

public class MDSReference {

    private final MOReference moReference;

    MDSReference(MOReference moReference) {
        this.moReference = moReference;
    }

    public MOReference getMOReference() {
        return moReference;
    }
}
