package oracle.iam.platform.entitymgr.spi.relation;

import java.util.HashMap;

/**
 * Creates the relationship between the two entities represented by 
 * key1, key2 and a dataset.
 * @see RelationshipProvider
 */
public  interface Creatable {

    /**
     * This method can be used to set a relationship between the two entity types. The
     * keys are the ID of each type.
     * @key1 is the ID of 'End Type 1'
     * @key2 is the ID of 'End Type 2'
     * @dataSet is the relationship data
     * @return a ProviderResult instance.
     */
    public RelationshipCreateResult create(String key1, String key2, HashMap<String, Object> dataSet);	
}
