/*
 * Holds five search criteria, one per scope, set once in the constructor and never changed
 * afterwards, since there are no setters.
 */
package oracle.iam.platform.entitymgr.vo;

/**
 * The scopes a user search is restricted to: organizations (with and without
 * their hierarchy), a manager chain and a manager search.
 */
public class SearchObligation
{
	private SearchCriteria m_organizationScope;
	private SearchCriteria m_orgScopeWithoutHierarchy;
	private SearchCriteria m_orgScopeWithHierarchy;
	private SearchCriteria m_managerChainScope;
	private SearchCriteria m_managerSearch;

	/**
	 * Arguments are stored as given, with no null check, so any scope may be null and its getter
	 * then returns null. All five parameters share one type, so a swapped argument still compiles:
	 * keep callers in this order.
	 */
	public SearchObligation(SearchCriteria organizationScope, SearchCriteria orgScopeWithoutHierarchy,
			SearchCriteria orgScopeWithHierarchy, SearchCriteria managerChainScope, SearchCriteria managerSearch)
	{
		m_organizationScope = organizationScope;
		m_orgScopeWithoutHierarchy = orgScopeWithoutHierarchy;
		m_orgScopeWithHierarchy = orgScopeWithHierarchy;
		m_managerChainScope = managerChainScope;
		m_managerSearch = managerSearch;
	}

	public SearchCriteria getOrganizationScopeObligation() { return m_organizationScope; }
	public SearchCriteria getOrgScopeWithoutHierarchy() { return m_orgScopeWithoutHierarchy; }
	public SearchCriteria getOrgScopeWithHierarchy() { return m_orgScopeWithHierarchy; }
	public SearchCriteria getManagerChainScopeObligation() { return m_managerChainScope; }
	public SearchCriteria getManagerSearchObligation() { return m_managerSearch; }
}
