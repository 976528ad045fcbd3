package oracle.iam.platform.entitymgr.spi.entity;

import java.util.HashMap;

/**
 * Interface defining the operations that resets a password maintained against
 * an entity. The entity does not need to have any password defined. The user
 * and user identical accounts are the entities that can have credentials (such
 * as password) maintained against them in terms of state or attributes.
 * 
 */
public interface ResetPasswordable {

    /**
     * <b>Description</b>
     * <p>
     * Resets a password maintained against an entity.
     * </p>
     * <p>
     * If data store mandates password to be reversibly encrypted, then the
     * passwords are specified in the operation as plain text. For non-reversibly
     * encrypted passwords, the same passwords are specified.
     * </p>
     * 
     * @param key
     *            Non-<code>null</code> primary key that identifies the
     *            persisted entity in the repository. The key's structure and
     *            value are both data provider specific.
     * @param password
     *            Non-<code>null</code> password that needs to be reset against
     *            the object specified by <code>key</code>. The password will be
     *            used as plain text if reversibly encrypted, otherwise
     *            specified as is.
     * @param mode
     *            Operation mode to use for reset password operation.
     * @param params
     *            Additional parameter(s) that can be supplied to the reset
     *            password operation; can specify <code>null</code>.
     * @return Result of the password reset operation. The data provider may not
     *         return <code>null</code>.
     */
    DataProviderResetPasswordResult resetPassword(String key, String password, DataProvider.OperationMode mode,
            HashMap<String, Object> params);
}
