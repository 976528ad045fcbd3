/*
 * Pairs a provider status, and optionally a failure cause, with a growable list of relationship
 * lookup results that callers add to and read back.
 */
package oracle.iam.platform.entitymgr.spi.relation;

import java.util.ArrayList;
import java.util.List;

import oracle.iam.platform.entitymgr.spi.entity.DataProviderResult;

/**
 * Returns Relationship between two objects represented as EntityType1 and
 * EntityType2 
 * @see RelationshipProvider
 */
public class RelationshipSearchResult extends DataProviderResult {
	private List<RelationshipLookupResult> m_resultSet;

	public RelationshipSearchResult(Status status) {
		// Starts with an empty ArrayList so addResult works without a caller-supplied list.
		this(status, new ArrayList<RelationshipLookupResult>());
	}

	public RelationshipSearchResult(Status status, List<RelationshipLookupResult> resultSet) {
		super(status);
		// Keeps the given list itself; a null list makes addResult throw NullPointerException.
		this.m_resultSet = resultSet;
	}

	public RelationshipSearchResult(Status status, List<RelationshipLookupResult> resultSet, Throwable reason) {
		super(status, reason);
		this.m_resultSet = resultSet;
	}

	public void addResult(RelationshipLookupResult result) {
		m_resultSet.add(result);
	}

	public List<RelationshipLookupResult> getResultSet() {
		// Returns the live list, so caller changes alter this result.
		return m_resultSet;
	}
}
