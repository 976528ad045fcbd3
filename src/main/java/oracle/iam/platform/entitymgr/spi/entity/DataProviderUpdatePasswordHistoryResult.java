package oracle.iam.platform.entitymgr.spi.entity;

/**
 * Contains the result of any update password history operation performed by any
 * data provider. See {@link PasswordHistoryUpdatable#updatePasswordHistory}.
 * 
 */
public class DataProviderUpdatePasswordHistoryResult extends DataProviderResult {

    /*---------------------- Constructors ----------------------*/
    /**
     * Constructs an update password history result with the specified status
     * and error indication.
     * 
     * @param status
     *            Status of the update password history operation.
     * @param throwable
     *            Error that occurred while processing this result.
     */
    public DataProviderUpdatePasswordHistoryResult(Status status,
            Throwable throwable) {
        super(status, throwable);
    }

    /**
     * Constructs an update password history result.
     * 
     * @param status
     *            Status of the update password history operation.
     */
    public DataProviderUpdatePasswordHistoryResult(Status status) {
        super(status);
    }
}
