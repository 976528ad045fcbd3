package oracle.iam.platform.entitymgr.spi.entity;

/**
 * Contains the result of any change status request made to a data provider. See
 * {@link StatusChangeable}.
 * 
 */
public class DataProviderStatusChangeResult extends DataProviderResult {

    /*---------------------- Constructors ----------------------*/

    /**
     * Constructs a status change result.
     * 
     * @param status
     *            Status of the status change operation.
     */
    public DataProviderStatusChangeResult(Status status) {
        super(status);
    }

    /**
     * Constructs a status change result with the specified status and error
     * indication.
     * 
     * @param status
     *            Status of the status change operation.
     * @param throwable
     *            Error that occurred while processing this result.
     */
    public DataProviderStatusChangeResult(Status status, Throwable throwable) {
        super(status, throwable);
    }

}
