package oracle.iam.platform.entitymgr.spi.relation;

/**
 * Remove relationship between two objects represented by EntityType1 
 * and EntityType2.
 * @see RelationshipProvider
 */
public class RelationshipRemoveResult extends ProviderResult {
	public RelationshipRemoveResult(Status status) {
		super(status);
	}

	public RelationshipRemoveResult(Status status, Throwable reason) {
		super(status, reason);
	}

}
