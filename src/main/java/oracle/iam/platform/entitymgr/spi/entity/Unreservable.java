package oracle.iam.platform.entitymgr.spi.entity;

import java.util.HashMap;

import oracle.iam.platform.entitymgr.StaleEntityException;

/**
 * Interface defining the operation that facilitates to unreserve an entity
 * identifier that was reserved in an earlier operation.
 * 
 */
public interface Unreservable {

    /**
     * <b>Description</b>
     * <p>
     * Unreserves the entity identifier reserved outside, as well as, the
     * entity-id reserve placeholder as part of this design.
     * </p>
     * <p>
     * This operation will be used by the data provider components to support
     * flexible naming and self-registration workflow functions, among others.
     * </p>
     * <p>
     * Unreserve of an entity entry in the data store is optional. The data
     * provider would not be required to take any actions, if a request has been
     * made to "unreserve" an entity identifier.
     * </p>
     * <p>
     * Examples of data providers where this operation becomes useful are
     * relational data stores and similar. In such cases, an OIM-specific table
     * will be held on to, to be maintained by the data provider. Before a call
     * to this operation was ever made, the caller can validate by invoking
     * {@link Lookupable#lookup}.
     * </p>
     * 
     * @param key
     *            Non-<code>null</code> primary key of an object that was
     *            earlier reserved; it can be any of the columns that a
     *            reservation was requested. It is the responsibility of the
     *            data provider to know the requested columns and prepare a
     *            search condition for unreservation.
     * @param mode
     *            Operation mode to use for the unreserve operation.
     * @param params
     *            Additional parameter(s) that can be supplied to the unreserve
     *            operation; can specify <code>null</code>.
     * @return Result of the unreserve operation. The data provider may not
     *         return <code>null</code>. It will not carry any other data except
     *         that the operation need not return failure.
     * @throws StaleEntityException
     *             if the reserved entity has changed in the data store
     */
    DataProviderUnreserveResult unreserve(String key, DataProvider.OperationMode mode, HashMap<String, Object> params)
            throws StaleEntityException;
}
