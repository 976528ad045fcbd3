package oracle.iam.platform.utils;

/**
 * Declares no constructors, so it is only made without a message or cause.
 */
public class LocaleOperationException extends SuperException {

    private static final long serialVersionUID = 1L;
}
