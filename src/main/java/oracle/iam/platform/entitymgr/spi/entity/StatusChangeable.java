package oracle.iam.platform.entitymgr.spi.entity;

import java.util.HashMap;

/**
 * This extensible interface defines the operations that specific data provider
 * can implement to perform activation and deactivation of entities from the
 * storage. Typically, the operations are in full recognition of the fact that
 * the storage keeps the information but will deny the further navigation by
 * life-cycle functions.
 * 
 */
public interface StatusChangeable {

    /**
     * <b>Description</b>
     * <p>
     * Disables the entity identified by the key.
     * </p>
     * 
     * @param key
     *            Non-<code>null</code> primary key that identifies the
     *            persisted entity in the storage. The key's structure and value
     *            are both data provider specific.
     * @param mode
     *            Operation mode to use for the disable operation; if
     *            <code>null</code> specified, data provider must choose its own
     *            mode.
     * @param params
     *            Additional parameter(s) that can be supplied to the disable
     *            operation; can specify <code>null</code>.
     * @return Result of the disable operation. The data provider may not return
     *         <code>null</code>.
     */
    DataProviderStatusChangeResult disable(String key, DataProvider.OperationMode mode,
            HashMap<String, Object> params);

    /**
     * <b>Description</b>
     * <p>
     * Enables the entity identified by the key.
     * </p>
     * 
     * @param key
     *            Non-<code>null</code> primary key that identifies the
     *            persisted entity in the storage. The key's structure and value
     *            are both data provider specific.
     * @param mode
     *            Operation mode to use for the enable operation; if
     *            <code>null</code> specified, data provider must choose its own
     *            mode.
     * @param params
     *            Additional parameter(s) that can be supplied to the enable
     *            operation; can specify <code>null</code>.
     * @return Result of the enable operation. The data provider may not return
     *         <code>null</code>.
     */
    DataProviderStatusChangeResult enable(String key, DataProvider.OperationMode mode, HashMap<String, Object> params);
}
