package oracle.iam.platform.entitymgr.spi.entity;

/**
 * Interface defining the operation that helps retrieving current and history of
 * passwords maintained against an entity. The entity does not need to have any
 * password defined. The user and user identical accounts are the entities that
 * can have credentials (such as password) associated with them.
 * 
 */
public interface PasswordHistoryRetrievable {

    /**
     * <b>Description</b>
     * <p>
     * Retrieves the password and history of the password associated with an
     * entity.
     * </p>
     * <p>
     * If the password history count has been defined, then the operation must
     * ensure that only the maximum number of passwords are retrieved.
     * </p>
     * <p>
     * If data store mandates password to be reversibly encrypted, then the
     * passwords are returned as plain text in the result. For non-reversibly
     * encrypted passwords, an indication is returned in the status.
     * </p>
     * 
     * @param key
     *            Non-<code>null</code> primary key that identifies the
     *            persisted entity in the repository. The key's structure and
     *            value are both data provider specific.
     * @return Result of the password history retrieval operation. The data
     *         provider may not return <code>null</code>. If an empty list is
     *         specified, that indicates that either the password has nothing
     *         defined or the new password that was set and current passwords
     *         are exactly the same.
     */
    DataProviderRetrievePasswordHistoryResult retrievePasswordHistory(String key);
}
