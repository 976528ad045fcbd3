package oracle.iam.platform.entitymgr.spi.relation;

/**
 * Result of a change relationship operation.
 * @see RelationshipProvider
 */
public class RelationshipChangeResult extends ProviderResult {
	public RelationshipChangeResult(Status status) {
		super(status);
	}
}
