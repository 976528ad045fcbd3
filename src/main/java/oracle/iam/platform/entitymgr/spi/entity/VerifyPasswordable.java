package oracle.iam.platform.entitymgr.spi.entity;

/**
 * Interface defining the operation that helps in verifying the password entered
 * against an entity by comparing with the password saved in the repository. The
 * entity does not need to have any password defined. The user and user identical
 * accounts are the entities that can have credentials (such as password)
 * associated with them.
 * 
 */
public interface VerifyPasswordable {

    /**
     * <b>Description</b>
     * <p>
     * Compares the password maintained against an entity does with the password
     * entered against the operation. If both passwords match, an affirmative
     * password will be returned; in case of failures, details will be available
     * in the status information.
     * </p>
     * <p>
     * If data store mandates password to be reversibly encrypted, then the
     * password attempted by the operation is provided in plain text. For non-
     * reversibly encrypted passwords, the same password text has to be provided.
     * </p>
     * 
     * @param key
     *            Non-<code>null</code> primary key that identifies the
     *            persisted entity in the repository. The key's structure and
     *            value are both data provider specific.
     * @param password
     *            Non-<code>null</code> password to be compared against the saved
     *            password. If reversibly encrypted, then the password
     *            attributed by the operation is provided in plain text;
     *            otherwise, encrypted text must be provided.
     * @return Result of the verify password operation. The data provider may
     *         not return <code>null</code>.
     */
    DataProviderVerifyPasswordResult verifyPassword(String key, String password);
}
