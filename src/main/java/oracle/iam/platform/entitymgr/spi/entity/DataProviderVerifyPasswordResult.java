package oracle.iam.platform.entitymgr.spi.entity;

/**
 * Contains the result of any verify password operation performed by data
 * provider. See {@link VerifyPasswordable#verifyPassword}.
 * 
 */
public class DataProviderVerifyPasswordResult extends DataProviderResult {

    /*---------------------- Constructors ----------------------*/
    /**
     * Constructs a verify password result.
     * 
     * @param status
     *            Status of the verify password operation.
     */
    public DataProviderVerifyPasswordResult(Status status) {
        super(status);
    }

}
