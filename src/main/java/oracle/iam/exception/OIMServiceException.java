package oracle.iam.exception;

/**
 * Raised when a platform service cannot be started or used.
 */
public class OIMServiceException extends Exception {

    private static final long serialVersionUID = 1L;

    public OIMServiceException(Throwable cause) {
        super(cause);
    }
}
