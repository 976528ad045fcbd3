package oracle.iam.platform.entitymgr.vo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * This class is used to store the results of Bulk Relation creation
 */
public class BulkRelationResult {
	
	private List<RelationResult> m_success = new ArrayList<RelationResult>();
	private List<RelationResult> m_failed  = new ArrayList<RelationResult>();
	private List<RelationResult> m_pending = new ArrayList<RelationResult>();
	
	// *************************************
	// Methods that are used to add 
	// results to the appropriate lists
	// *************************************

	public void addSuccess (String entity1ID, String entity2ID, HashMap<String,Object> attrs)
	{
		m_success.add (new RelationResult (entity1ID, entity2ID, attrs));
	}
	
	public void addFailed (String entity1ID, String entity2ID, HashMap<String,Object> attrs, Throwable reason)
	{
		m_failed.add (new RelationResult (entity1ID, entity2ID, attrs, reason));
	}

	public void addPending (String entity1ID, String entity2ID, HashMap<String,Object> attrs)
	{
		m_pending.add (new RelationResult (entity1ID, entity2ID, attrs));
	}

	// *************************************
	// Getters for the respective lists.. 
	// *************************************

	public List<RelationResult> getSuccessful ()
	{
		return m_success;
	}


	public List<RelationResult> getFailed ()
	{
		return m_failed;
	}


	public List<RelationResult> getPending ()
	{
		return m_pending;
	}

	
}
