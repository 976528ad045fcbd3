package oracle.iam.platform.entitymgr.spi.entity;

import oracle.iam.platform.entitymgr.SchemaRetrieveException;
import oracle.iam.platform.entitymgr.vo.Schema;

/**
 * Interface defining an operation to retrieve specific "schema" related
 * information from the data store.
 * <p>
 * This operation will be required only in the context of the connectors
 * specific to the data store.
 * </p>
 * 
 */
public interface SchemaDetectable {

    /**
     * <b>Description</b>
     * <p>
     * Retrieves the data store specific "schema" related information.
     * </p>
     * <p>
     * Typically, with the advent of JDBC or other application-specific data
     * transfer protocols, providing meta-information about the given entity
     * will be necessary. For example, although all the entity objects may be
     * transferred off the wire as "strings", it becomes a necessary pre-requisite
     * for the entity processing code to be aware of the data type of a data
     * attribute. Therefore, this operation will be provided to provide such
     * meta-attributes.
     * </p>
     * <p>
     * This operation must be invoked at once during the operation of the data
     * provider and its results must be cached by the data provider. Typically,
     * this information will be available from the provider data store.
     * </p>
     * 
     * @return Non-<code>null</code> schema information.
     * @throws SchemaRetrieveException
     *             if any error occurs while retrieving the schema.
     */
    Schema getSchema() throws SchemaRetrieveException;
}
