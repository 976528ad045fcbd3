package oracle.iam.platform.entitymgr.spi.entity;

import java.util.Date;
import java.util.HashMap;

import oracle.iam.platform.entitymgr.StaleEntityException;

/**
 * Interface defining the operations that modifies the entity information in the
 * data store.
 * 
 */
public interface Modifyable {

    /**
     * 
     * <b>Description</b>
     * <p>
     * Modifies the entity information a data store.
     * </p>
     * <p>
     * This operation modifies the entity information(s) from the storage based
     * upon the entity's unique key. This operation will only be called with
     * name of an entity that is known to exist in the data store.
     * </p>
     * <p>
     * The modifications (or changes) to be performed are supplied as a map,
     * listing all the attributes (including their operations). Therefore, a
     * modify entry operation action can be any of <code>Add</code>,
     * <code>Replace</code>, and <code>Delete</code>.
     * </p>
     * 
     * 
     * @param key
     *            Non-<code>null</code> primary key that identifies the
     *            persisted entity in the storage. The key's structure and value
     *            are both data provider specific.
     * @param changes
     *            Non-<code>null</code> entity changes to be performed. A single
     *            modification can contain multiple key-value pair.
     * @param rowVersion
     *            Row version to be change. If <code>null</code> is specified,
     *            then no optimistic concurrency check will be performed,
     *            otherwise, the data provider will use the row version stamp to
     *            test against the entity in the data store to ensure that the
     *            entity has not changed. If the entity in the data store has
     *            changed, the data provider will report a failure indication.
     * @param mode
     *            Operation mode to use for performing modify operation.
     * @param params
     *            Additional parameter(s) that can be supplied to the modify
     *            operation; can specify <code>null</code>.
     * @return Result of the modify operation. The data provider may not return
     *         <code>null</code>.
     * @throws StaleEntityException
     *             if the row version match fails
     */
    DataProviderModifyResult modify(String key, HashMap<String, Object> changes, Date rowVersion,
            DataProvider.OperationMode mode, HashMap<String, Object> params) throws StaleEntityException;
}
