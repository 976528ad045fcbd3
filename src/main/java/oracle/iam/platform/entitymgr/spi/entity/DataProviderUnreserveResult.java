package oracle.iam.platform.entitymgr.spi.entity;

/**
 * Contains the result of any unreserve operation performed by data provider.
 * See {@link Unreservable#unreserve}.
 * 
 */
public class DataProviderUnreserveResult extends DataProviderResult {

    /*---------------------- Constructors ----------------------*/
    /**
     * Constructs an unreserve result with the specified status and error
     * indication.
     * 
     * @param status
     *            Status of the unreserve operation.
     * @param throwable
     *            Error that occurred while processing this result.
     */
    public DataProviderUnreserveResult(Status status, Throwable throwable) {
        super(status, throwable);
    }

    /**
     * Constructs an unreserve result.
     * 
     * @param status
     *            Status of the unreserve operation.
     */
    public DataProviderUnreserveResult(Status status) {
        super(status);
    }
}
