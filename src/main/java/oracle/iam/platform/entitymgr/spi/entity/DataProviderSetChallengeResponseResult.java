package oracle.iam.platform.entitymgr.spi.entity;

/**
 * Contains the result of any set challenge response request made to a data
 * provider. See {@link SetChallengeResponse}.
 * 
 */
public class DataProviderSetChallengeResponseResult extends DataProviderResult {

    /*---------------------- Constructors ----------------------*/
    /**
     * Constructs a set challenge response result.
     * 
     * @param status
     *            Status of the set challenge response operation.
     */
    public DataProviderSetChallengeResponseResult(Status status) {
        super(status);
    }

    /**
     * Constructs a set challenge response result with the specified status and
     * error indication.
     * 
     * @param status
     *            Status of the set challenge response operation.
     * @param throwable
     *            Error that occurred while processing this result.
     */
    public DataProviderSetChallengeResponseResult(Status status,
            Throwable throwable) {
        super(status, throwable);
    }

}
