/*
 * Lets work that may throw any Throwable run as Spring's TransactionCallback: doInTransaction
 * wraps what it throws in Failure, and OIMTransactionManager.execute unwraps it.
 */
package oracle.iam.platform.tx;

import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallback;

/**
 * Work done by {@link OIMTransactionManager#execute}; what it throws reaches
 * the caller of execute unchanged.
 */
public abstract class OIMTransactionCallbackWithoutResult implements TransactionCallback<Object> {

    public abstract void processWithoutResult(TransactionStatus txStatus) throws Throwable;

    @Override
    public final Object doInTransaction(TransactionStatus txStatus) {
        try {
            processWithoutResult(txStatus);
        } catch (Throwable t) {
            // A RuntimeException can leave doInTransaction even when the cause is checked, and
            // TransactionTemplate rolls back on it.
            throw new Failure(t);
        }
        return null;
    }

    static final class Failure extends RuntimeException {
        private static final long serialVersionUID = 1L;

        Failure(Throwable cause) {
            super(cause);
        }
    }
}
