package oracle.iam.platform.entitymgr.spi.entity;

/**
 * Interface defining the operation that supports deletion of entities stored in
 * data store.
 * 
 */
public interface Deletable {

    /**
     * <b>Description</b>
     * <p>
     * Deletes the persistent entity represented the specified key from the
     * storage.
     * </p>
     * 
     * @param key
     *            Non-<code>null</code> primary key that identifies the
     *            persisted entity in the storage. The key's structure and value
     *            are both data provider specific.
     * @return Result of the delete operation. The data provider may not return
     *         <code>null</code>.
     */
    DataProviderDeleteResult delete(String key);
}
