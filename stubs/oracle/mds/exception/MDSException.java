/* Stand-in for Oracle MDS (oracle.mds.exception.MDSException): the failure of a folder-backed metadata store operation. */
package oracle.mds.exception;

public class MDSException extends Exception {

    private static final long serialVersionUID = 1L;

    public MDSException(String message) {
        super(message);
    }

    public MDSException(String message, Throwable cause) {
        super(message, cause);
    }
}
