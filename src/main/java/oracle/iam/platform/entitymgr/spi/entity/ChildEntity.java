package oracle.iam.platform.entitymgr.spi.entity;

import java.util.List;
import java.util.Set;

import oracle.iam.platform.entitymgr.vo.ChildEntityModification;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;

/**
 * Child entity DataProvider interface that has only the APIs to handle
 * create and modification of child entity.
 */
public interface ChildEntity
{
   /**
    * Creates a child entity.
    *
    * @param parentKey the key of the parent entity
    * @param attrValues list of ChildEntityModification where each relevant
    * attribute value has to be specified along with the attribute name. The
    * childDn has to be specified through an attribute called "childDn"
    *
    * @return ProviderResult wrapped around DataProviderCreateResult
    */
   public DataProviderCreateResult createChildEntity(String parentKey, List<ChildEntityModification> attrValues);


   /**
    * Modifies a child entity.
    *
    * @param parentKey the key of the parent entity
    * @param attrValues list of ChildEntityModification where each relevant
    * attribute value has to be specified along with the attribute name.
    *
    * @return ProviderResult wrapped around DataProviderModifyResult
    */
   public DataProviderModifyResult modifyChildEntity(String parentKey, List<ChildEntityModification> attrValues);


   /**
    * Creates one child and removes another in a single transaction.
    *
    * @param parentKey the key of the parent entity
    * @param createAttrValues list of ChildEntityModification where each relevant
    * attribute value has to be specified along with the attribute name. The
    * childDn has to be specified through an attribute called "childDn"
    * @param removeAttrValues list of ChildEntityModification where at least the
    * childDn attribute has to be specified. The childDn has to be specified through
    * an attribute called "childDn"
    *
    * @return ProviderResult wrapped around DataProviderCreateResult
    */
   public DataProviderCreateResult createRemoveChildEntity(String parentKey, List<ChildEntityModification> createAttrValues, List<ChildEntityModification> removeAttrValues);


   /**
    * Removes a child entity.
    *
    * @param parentKey the key of the parent entity
    * @param attrValues list of ChildEntityModification where only the child's
    * dn attribute value has to be specified along with the attribute name.
    *
    * @return ProviderResult wrapped around DataProviderRemoveResult
    */
   public DataProviderRemoveResult removeChildEntity(String parentKey, List<ChildEntityModification> attrValues);


   /**
    * Removes all child entities of the parent entity.
    *
    * @param parentKey the key of the parent entity
    *
    * @return ProviderResult wrapped around DataProviderRemoveResult
    */
   public DataProviderRemoveResult removeAllChildEntities(String parentKey);


   /**
    * Lookup a child entity of the parent entity.
    *
    * @param parentKey the key of the parent entity
    * @param childKey the child key (e.g. childDn)
    * @param attributes a set of child attribute names
    *
    * @return ProviderResult wrapped around DataProviderLookupResult
    */
   public DataProviderLookupResult lookupChildEntity(String parentKey, String childKey, Set<String> attributes);


   /**
    * Search for child entities. An alternative to lookupChildEntity for getting
    * information about child entities.
    *
    * @param childSearchCriteria a SearchCriteria
    * @param attributes a set of requested attributes of the child entities
    * @param limit the limit of search
    * @param page the number page of search
    * @param sortBy the attribute name used to sort search result.
    * @param order the SortOrder
    *
    * @return ProviderResult wrapped around DataProviderSearchResult
    */
   public DataProviderSearchResult searchChildEntity(SearchCriteria childSearchCriteria, Set<String> attributes, long limit, long page, String sortBy, Searchable.SortOrder order);
}
