package oracle.iam.platform.entitymgr.vo;

/**
 * A search criteria with the base and the depth of the search.
 */
public class SearchRule extends SearchCriteria
{
   public enum SearchDepth
   {
      OBJECT_SCOPE, ONELEVEL_SCOPE, SUBTREE_SCOPE
   }

   private String m_searchBase;
   private SearchDepth m_searchDepth;

   public SearchRule(SearchCriteria criteria, String searchBase, SearchDepth searchDepth)
   {
      super(criteria.getFirstArgument(), criteria.getSecondArgument(), criteria.getOperator());
      m_searchBase = searchBase;
      m_searchDepth = searchDepth;
   }

   /**
    * The rule's criteria joined with another criteria by the operator, with the
    * rule's base and depth.
    */
   public SearchRule(SearchRule rule, SearchCriteria criteria, Operator operator)
   {
      super(new SearchCriteria(rule.getFirstArgument(), rule.getSecondArgument(), rule.getOperator()),
         criteria, operator);
      m_searchBase = rule.getSearchBase();
      m_searchDepth = rule.getSearchDepth();
   }

   public String getSearchBase()
   {
      return m_searchBase;
   }

   public SearchDepth getSearchDepth()
   {
      return m_searchDepth;
   }
}
