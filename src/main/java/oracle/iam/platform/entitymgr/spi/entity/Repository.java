package oracle.iam.platform.entitymgr.spi.entity;

import java.util.HashMap;
import java.util.List;

import oracle.iam.platform.entitymgr.NoSuchEntityException;
import oracle.iam.platform.entitymgr.SchemaRetrieveException;
import oracle.iam.platform.entitymgr.SchemaUpdateException;
import oracle.iam.platform.entitymgr.vo.ConnectivityException;
import oracle.iam.platform.entitymgr.vo.Schema;
import oracle.iam.platform.entitymgr.vo.SchemaModification;

/**
 * This interface defines the high-level repository operations that any data
 * provider wishing to use a repository would be advertising through the data
 * provider attributes and their values.
 * <p>
 * There are few repository-level operations that can be made use of directly by
 * the core engine as part of connector reconciliation, such as "schema" update.
 * However, the rest of the operations in this interface are required to ensure
 * that any data provider implementation would know how to use the assigned
 * repository endpoint.
 * </p>
 * 
 */
public interface Repository {

    /**
     * <b>Description</b>
     * <p>
     * Initialize the repository for the specified data provider.
     * </p>
     * <p>
     * Depending on the repository configuration, the plumbing required to
     * connect to a repository, perform any operations, and clean up the
     * resources will be different. In this initialization operation, the
     * repository would initialize any configuration stores as needed for that
     * data provider.
     * </p>
     * <p>
     * This method must be implemented, if the data provider advertises itself
     * with {@link DataProviderCapability#RepositoryInitialization} capability
     * support.
     * </p>
     * <p>
     * Examples of such repositories are, LDAP, other web/SaaS applications,
     * devops, application servers etc.,.
     * </p>
     * 
     * @param contextInfo
     *            Non-<code>null</code> shared information required by the
     *            repository; particularly, data provider set on this context
     *            will be used for resolving configuration values, which is
     *            required to initialize the repository endpoint.
     */
    void initialize(HashMap<String, Object> contextInfo);

    /**
     * <b>Description</b>
     * <p>
     * Obtain an open connection from the repository.
     * </p>
     * <p>
     * This method must be implemented, if the data provider advertises itself
     * with {@link DataProviderCapability#RepositoryConnectionManagement}
     * capability support. Examples of such repositories are, LDAP endpoints,
     * relational databases etc., Others that do not manage connections (such as
     * REST-based web connectors) need not support this operation.
     * </p>
     * 
     * @return The opened connection object. The data provider may not return
     *         <code>null</code>. The returned connection object can be of any
     *         type and it must be used by the data provider to perform any
     *         operations on the repository.
     * @throws ConnectivityException
     *             if the connection cannot be borrowed from pool
     */
    Object getConnection() throws ConnectivityException;

    /**
     * <b>Description</b>
     * <p>
     * Return an opened connection back to the repository.
     * </p>
     * 
     * @param connection
     *            Non-<code>null</code> connection object that was borrowed from
     *            the connection pool. Due to possible errors, connector may
     *            attempt to check the validity of the connection and close the
     *            connection instead of putting back into the pool.
     * @param isConnectionValid
     *            Must be set to <code>true</code> when the connection has
     *            encountered any errors; otherwise provide <code>false</code>.
     * @throws ConnectivityException
     *             if any errors encountered while closing the connection
     */
    void returnConnection(Object connection, boolean isConnectionValid) throws ConnectivityException;

    /**
     * <b>Description</b>
     * <p>
     * Returns the repository identifiable and acceptable entity type names. The
     * entity type names are used as reference in other repository-level
     * operations such as finding "schema".
     * </p>
     * <p>
     * This method must be implemented, if the data provider advertises itself
     * with {@link DataProviderCapability#RepositorySchemaInformationKnown}
     * capability support.
     * </p>
     * 
     * @return Non-empty list of module names used by the repository with the
     *         specified endpoint.
     * @throws SchemaRetrieveException
     *             if any errors encountered while return the module names
     * @throws UnsupportedOperationException
     *             if the capability of the data provider does not include
     *             {@link DataProviderCapability#RepositorySchemaInformationKnown}
     *             .
     */
    List<String> getEntityTypes() throws SchemaRetrieveException, UnsupportedOperationException;

    /**
     * <b>Description</b>
     * <p>
     * This operation can be used to retrieve data store specific "schema" for
     * an entity type.
     * </p>
     * <p>
     * This method must be implemented, if the data provider advertises itself
     * with {@link DataProviderCapability#RepositorySchemaInformationKnown}
     * capability support.
     * </p>
     * 
     * @param entityType
     *            Non-<code>null</code> entity type identifying a logical set
     *            described by this entity type.
     * @return The information of the schema. The data provider may not return
     *         <code>null</code>. Comprises of attribute definition and their
     *         constraints, and mandatory attributes known to this entity type.
     * @throws SchemaRetrieveException
     *             if any errors encountered while retrieving the schema
     * @throws UnsupportedOperationException
     *             if the capability of the data provider does not include
     *             {@link DataProviderCapability#RepositorySchemaInformationKnown}
     *             .
     * @throws NoSuchEntityException
     *             if the given module type is invalid
     */
    Schema getSchema(String entityType) throws NoSuchEntityException, SchemaRetrieveException,
            UnsupportedOperationException;

    /**
     * <b>Description</b>
     * <p>
     * This operation can be used to update data store specific "schema" for an
     * entity type.
     * </p>
     * <p>
     * This method must be implemented, if the data provider advertises itself
     * with {@link DataProviderCapability#RepositorySchemaInformationKnown}
     * capability support.
     * </p>
     * 
     * @param entityType
     *            Non-<code>null</code> entity type identifying a logical set
     *            described by this entity type.
     * @param operation
     *            Non-<code>null</code> modification operation.
     * @param modifications
     *            Non-<code>null</code> non-empty list of changes to be applied
     *            to the module schema.
     * @throws SchemaUpdateException
     *             if any errors encountered while updating the schema
     * @throws UnsupportedOperationException
     *             if the capability of the data provider does not include
     *             {@link DataProviderCapability#RepositorySchemaInformationKnown}
     *             .
     * @throws NoSuchEntityException
     *             if the given entity type is invalid
     */
    void updateSchema(String entityType, SchemaOperation operation, List<SchemaModification> modifications)
            throws NoSuchEntityException, SchemaUpdateException, UnsupportedOperationException;

    /**
     * Types of operations that can be used to update the repository schema
     */
    enum SchemaOperation {
        Add,
        Modify,
        Remove
    }
}
