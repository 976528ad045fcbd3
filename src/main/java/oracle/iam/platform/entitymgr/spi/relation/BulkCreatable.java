package oracle.iam.platform.entitymgr.spi.relation;

import java.util.HashMap;
import java.util.List;

/**
 * Creates multiple relations.
 * @see RelationshipProvider
 */
public  interface BulkCreatable {

    /**
     * This method can be used to set multiple relations between the two entity types.
     * Each of the relations that need to be setup between <i>key1[i]</i> and <i>key2[i]</i>
     * with the data in the DataSet at the <i>dataSet[i]</i> index.
     * In the case where an existing relation exists between  <i>key1[i]</i> and <i>key2[i]</i> 
     * it is expected that the data of the relationship is over-written by the data 
     * @key1 is the list of entity IDs of 'End Type 1'
     * @key2 is the list of entity IDs of 'End Type 2'
     * @dataSet is the relationship data for each pair
     * @return a ProviderResult instance that has the statistics on 
     *  how many entries were successfully set up. 
     */
    public RelationshipBulkResult create(List<String> key1, List<String> key2, List<HashMap<String, Object>> dataSet);	
}
