package oracle.iam.platform.entitymgr.spi.relation;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * List out the Relationships between an object represented by 
 * EntityType1 and potentially linked entities of EntityType2.
 * <P>
 * The result is a HashMap, list and some additional data.
 * <P>
 * @see RelationshipProvider
 */
public class RelationshipNavigateResult extends ProviderResult {
    private List<String> m_rList;
    private HashMap<String, HashMap<String, Object>> m_rData;
    private HashMap<String, Date> m_timestamps;

    /**
     * Returns the Results from a relationship query
     * @param status
     * @param rList is the list of IDs common to entity1$rel$entity2. Note: The
     * results sequence returned in entity1Map, entity2Map and rList should match
     * @param rData is the HashMap of each discrete relationship of the form key=entity1ID,val=relData
     * with key and val. Note each relationship record is unique based on
     * (key1,key2).
     * @param timestamps
     */
    public RelationshipNavigateResult(Status status, List<String> rList, HashMap<String, HashMap<String, Object>> rData, HashMap<String, Date> timestamps) {
        super(status);
        m_rList = rList;
        m_rData = rData;
        m_timestamps = timestamps;
    }

    /**
     * This is the detailed result constructor
     * @param status
     * @param rList is the list of IDs common to entity1$rel$entity2. Note: The
     * results sequence returned in entity1Map, entity2Map and rList should match.
     * In the case where paired is not loaded, the data must be loaded from
     * rData use entity2ID as the pointer into rData
     * @param rData
     * The HashMap will be of the form key=entity1ID,val=relData
     * with key and val being hash maps with attribute names
     * @param timestamps
     * @param reason
     */
    public RelationshipNavigateResult(Status status, List<String> rList, HashMap<String, HashMap<String, Object>> rData, HashMap<String, Date> timestamps, Throwable reason) {
        super(status, reason);
        m_rList = rList;
        m_rData = rData;
        m_timestamps = timestamps;
    }

    /**
     * Fetches the ID of each relationship record in the List
     * @return a List with each record being a form entity1$rel$entity2. Note: The
     * results sequence returned in entity1Map, entity2Map and rList should match
     */
    public List<String> getRelationList() {
        return m_rList;
    }

    /**
     * Fetches the map of each relationship record in the Map
     * @return a Hash Map with each record being a form Map<String,HashMap<String,Object>> 
     * or key=entity1ID,val=relData with key and val being hash maps with attribute names
     * and values. 
     */
    public HashMap<String, HashMap<String, Object>> getRelationData() {
        return m_rData;
    }

    public HashMap<String, Date> getTimestamps() {
        return m_timestamps;
    }
}
