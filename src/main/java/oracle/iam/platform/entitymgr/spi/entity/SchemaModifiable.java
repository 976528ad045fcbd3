package oracle.iam.platform.entitymgr.spi.entity;

import java.util.List;

import oracle.iam.platform.entitymgr.SchemaUpdateException;
import oracle.iam.platform.entitymgr.vo.SchemaModification;

/**
 * Interface defining an operation to update specific "schema" related
 * information of the data store.
 * <p>
 * This operation will be required only in the context of the connectors
 * specific to the data store.
 * </p>
 * 
 */
public interface SchemaModifiable {

    /**
     * <b>Description</b>
     * <p>
     * Updates the data store specific "schema" related information.
     * </p>
     * <p>
     * Via this operation, updates to the given entity types are supported. For
     * example, "create an entity type", "update constraints of an attribute" or
     * similar changes will be provided to tailor the data provider as per the
     * requirement.
     * </p>
     * <p>
     * This operation should called carefully. However, the data provider should
     * take sufficient safeguards to report failures to update the schema
     * without crashing the data provider in any manner.
     * </p>
     * 
     * @param modifications
     *            Non-<code>null</code> schema modifications that needs to be
     *            applied to the entity types.
     * @throws SchemaUpdateException
     *             if any error occurs while updating the schema.
     */
    void updateSchema(List<SchemaModification> modifications) throws SchemaUpdateException;
}
