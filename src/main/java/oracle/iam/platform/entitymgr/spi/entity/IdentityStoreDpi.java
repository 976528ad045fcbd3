package oracle.iam.platform.entitymgr.spi.entity;

import oracle.idm.common.ipf.dpi.WellKnownSchemaAttributes;

/**
 * Interface Representing common methods to used for all Identity Store
 * Operations
 */
public interface IdentityStoreDpi {

    /**
     * This methods send the mapping for well known attributes defined in
     * WellKnownSchemaAttributes.
     * 
     * @return the mapping of the well known schema attributes
     */
    public WellKnownSchemaAttributes getWellKnownSchemaAttributes();
}
