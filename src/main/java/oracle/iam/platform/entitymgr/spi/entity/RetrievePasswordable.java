package oracle.iam.platform.entitymgr.spi.entity;

/**
 * Interface defining the operation that helps retrieving the password in plain
 * text from the credentials maintained against an entity in the repository. The
 * entity does not need to have any password defined. The user and user identical
 * accounts are the entities that can have credentials (such as password)
 * associated with them.
 * 
 */
public interface RetrievePasswordable {

    /**
     * <b>Description</b>
     * <p>
     * Retrieves the password associated with an entity.
     * </p>
     * <p>
     * If data store mandates password to be reversibly encrypted, then the
     * password is retrieved in plain text. For non-reversibly encrypted
     * passwords, an indication is returned in the result.
     * </p>
     * 
     * @param key
     *            Non-<code>null</code> primary key that identifies the
     *            persisted entity in the repository. The key's structure and
     *            value are both data provider specific.
     * @return Result of the password retrieval operation. The data provider may
     *         not return <code>null</code>. If an empty string is specified,
     *         either data store password rule is not defined or the password
     *         has nothing defined.
     */
    DataProviderRetrievePasswordResult retrievePassword(String key);
}
