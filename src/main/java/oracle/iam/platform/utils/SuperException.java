package oracle.iam.platform.utils;

/**
 * Base of the platform's checked exceptions: a message (usually an
 * {@code IAM-…} key), an error code and the data that goes with it.
 */
public class SuperException extends Exception {

    private static final long serialVersionUID = 1L;

    private String errorCode;
    private Object[] errorData;

    public SuperException() {
        super();
    }

    public SuperException(String message) {
        super(message);
    }

    public SuperException(Throwable cause) {
        super(cause);
    }

    public SuperException(String message, Throwable cause) {
        super(message, cause);
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public Object[] getErrorData() {
        return errorData;
    }

    public void setErrorData(Object[] errorData) {
        this.errorData = errorData;
    }
}
