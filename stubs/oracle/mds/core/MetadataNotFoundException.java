/* Stand-in for Oracle MDS (oracle.mds.core.MetadataNotFoundException): no document at an MDS path. */
package oracle.mds.core;

import oracle.mds.exception.MDSException;

public class MetadataNotFoundException extends MDSException {

    private static final long serialVersionUID = 1L;

    public MetadataNotFoundException(String path) {
        super(path);
    }
}
