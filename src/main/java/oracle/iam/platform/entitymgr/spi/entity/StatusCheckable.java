package oracle.iam.platform.entitymgr.spi.entity;

import java.util.HashMap;

/**
 * This extensible interface defines the operations that specific data provider
 * can implement to check the status of the entity identified by a particular key.
 * 
 */
public interface StatusCheckable {

    /**
     * <b>Description</b>
     * <p>
     * Checks status of the entity identified by the key.
     * </p>
     * 
     * @param key
     *            Non-<code>null</code> primary key that identifies the
     *            persisted entity in the storage. The key's structure and value
     *            are both data provider specific.
     * @param params
     *            Additional parameter(s) that can be supplied to the status
     *            check operation; can specify <code>null</code>.
     * @return <code>TRUE</code> if the object identified by the key is enabled,
     *         <code>FALSE</code> if the object is disabled
     */
    Boolean isEnabled(String key, HashMap<String, Object> params);
}
