package oracle.iam.platform.entitymgr.spi.entity;

import java.util.HashMap;

/**
 * Interface defining the operation that facilitates provisioner to reserve an
 * entity identifier.
 * 
 */
public interface Reservable {

    /**
     * <b>Description</b>
     * <p>
     * Reserves the entity identifier for creation in the data store.
     * </p>
     * <p>
     * This operation will be used by the data provider components to support
     * flexible naming and self-registration workflow functions, among others.
     * </p>
     * <p>
     * Reservation of an entity in the data store is optional. The data provider
     * would not be required to take any actions, if a request has been made to
     * "reserve" an entity in the data store.
     * </p>
     * <p>
     * Examples of data providers where this operation becomes useful are
     * relational data stores and similar. In such cases, a database row will be
     * inserted with only the values that are required to generate the actual
     * entity identifier attached to the entity. The rest of the information
     * required to provisioning the entity information will be put in by the
     * later-day modify entry operations.
     * </p>
     * <p>
     * The data provider SHOULD NOT expect only a part of the entity information
     * will be present in the corresponding data store. Therefore, any
     * dependency will be serialized in a stepwise manner. As an example, if an
     * entity create operation involves a transition, then without the
     * information is provided for that transition, a data provider may leave
     * that attribute value empty.
     * </p>
     * 
     * @param dataAttributes
     *            Non-<code>null</code> attributes that need to be supplied for
     *            reservation of the entity in the storage.
     * @param mode
     *            Operation mode to use for the reserve operation.
     * @param params
     *            Additional parameter(s) that can be supplied to the reserve
     *            operation; can specify <code>null</code>.
     * @return Result of the reserve operation. The data provider may not return
     *         <code>null</code>.
     */
    DataProviderReserveResult reserve(HashMap<String, Object> dataAttributes,
            DataProvider.OperationMode mode, HashMap<String, Object> params);
}
