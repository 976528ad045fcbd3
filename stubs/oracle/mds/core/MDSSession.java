/* Stand-in for Oracle MDS (oracle.mds.core.MDSSession): reads documents from the folder-backed store. */
package oracle.mds.core;

import oracle.mds.exception.MDSException;

public class MDSSession {

    private final MDSInstance instance;

    MDSSession(MDSInstance instance) {
        this.instance = instance;
    }

    /**
     * Reads the document at the reference's path: MetadataNotFoundException
     * when there is none, MDSException when it is not well-formed XML.
     */
    public MetadataObject getMetadataObject(MOReference ref) throws MDSException {
        return new MetadataObject(ref.getPath(), instance.readDocument(ref.getPath()));
    }
}
