package oracle.iam.platform.entitymgr.spi.relation;

import java.util.ArrayList;
import java.util.List;

/**
 * Result of a bulk relationship operation.
 * @see RelationshipProvider
 */
public class RelationshipBulkResult extends ProviderResult {
	private List<ProviderResult> m_results;
	
	public RelationshipBulkResult(Status status) {
		super(status);
		m_results = new ArrayList<ProviderResult>();
	}

	public RelationshipBulkResult(Status status, Throwable reason) {
		super(status, reason);
		m_results = new ArrayList<ProviderResult>();
	}

	/**
	 * This is used to add a <code>ProviderResult</code> once each operation has been completed in
	 * a bulk operation between key1 and key2 item.
	 * @param result Add each result until the bulk operation completes
	 */
	public void addResult(ProviderResult result) {
		m_results.add(result);
	}

	/**
	 * Gets the result set as a list once completed. The number of objects in the set is the 
	 * number of operations completed. It is important to check each result coming back to
	 * ensure each was successful.
	 * @return a list of <code>ProviderResult</code> instance in a list.
	 */
	public List<ProviderResult> getResults() {
		return m_results;
	}
}
