package oracle.iam.platform.entitymgr.spi.entity;

import java.util.Date;
import java.util.HashMap;

import oracle.iam.platform.entitymgr.StaleEntityException;

/**
 * Interface defining the operation that supports removal of entities stored in
 * data store.
 * 
 */
public interface Removable {

    /**
     * <b>Description</b>
     * <p>
     * Removes the persistent entity represented the specified key from the
     * storage.
     * </p>
     * <p>
     * This operation will only be reachable when data storage supports
     * configuration option to make the "Delete" operation to convert to
     * "Remove", as opposed to actual deletion of the entity. The architecture
     * will define a known flag and expect that data providers that support
     * <code>Removable</code> capability customize their "delete" to detect such
     * a configuration option; however, there is no requirement to customize in
     * respect of the entity's life-cycle requirements.
     * </p>
     * 
     * @param key
     *            Non-<code>null</code> primary key that identifies the
     *            persisted entity in the storage. The key's structure and value
     *            are both data provider specific.
     * @param rowVersion
     *            Row version to be change. If <code>null</code> is specified,
     *            then no optimistic concurrency check will be performed,
     *            otherwise, the data provider will use the row version stamp to
     *            test against the entity in the data store to ensure that the
     *            entity has not changed. If the entity in the data store has
     *            changed, the data provider will report a failure indication.
     * @param mode
     *            Operation mode to use for performing remove operation.
     * @param params
     *            Additional parameter(s) that can be supplied to the remove
     *            operation; can specify <code>null</code>.
     * @return Result of the remove operation. The data provider may not return
     *         <code>null</code>.
     * @throws StaleEntityException
     *             if the row version match fails
     */
    DataProviderRemoveResult remove(String key, Date rowVersion, DataProvider.OperationMode mode,
            HashMap<String, Object> params) throws StaleEntityException;
}
