package oracle.iam.platform.entitymgr.spi.relation;

/**
 * Result of a create relationship operation.
 * @see RelationshipProvider
 */
public class RelationshipCreateResult extends ProviderResult {
	public RelationshipCreateResult(Status status) {
		super(status);
	}

	public RelationshipCreateResult(Status status, Throwable reason) {
		super(status, reason);
	}

}
