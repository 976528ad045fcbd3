package oracle.iam.platform.tx;

import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * Runs work in a transaction of the platform's transaction manager.
 */
public class OIMTransactionManager extends TransactionTemplate {

    private static final long serialVersionUID = 1L;

    public OIMTransactionManager(PlatformTransactionManager transactionManager) {
        super(transactionManager);
    }

    /**
     * Runs the callback; what it throws is thrown again, as it is.
     */
    public void execute(OIMTransactionCallbackWithoutResult callback) {
        try {
            super.execute(callback);
        } catch (OIMTransactionCallbackWithoutResult.Failure f) {
            OIMTransactionManager.<RuntimeException>rethrow(f.getCause());
        }
    }

    @SuppressWarnings("unchecked")
    private static <E extends Throwable> void rethrow(Throwable t) throws E {
        throw (E) t;
    }
}
