package oracle.iam.platform.entitymgr.spi.relation;

/**
 * Result of modifying the relationship between two objects represented by EntityType1 
 * and EntityType2.
 * @see RelationshipProvider
 */
public class RelationshipModifyResult extends ProviderResult {
    public RelationshipModifyResult(Status status) {
        super(status);
    }

    public RelationshipModifyResult(Status status, Throwable reason) {
        super(status, reason);
    }
}
