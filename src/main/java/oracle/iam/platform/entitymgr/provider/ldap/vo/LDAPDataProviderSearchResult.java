package oracle.iam.platform.entitymgr.provider.ldap.vo;

import java.util.List;

import oracle.iam.platform.entitymgr.spi.entity.DataProviderResult;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderSearchResult;

/**
 * Representation for search results from LDAP providers. 
 * 
 */
public class LDAPDataProviderSearchResult extends DataProviderSearchResult {

	/**
	 * Paged results cookie returned from the LDAP server.
	 */
	private byte[] cookie;

	/**
	 * Retrieve the paged results cookie returned from an LDAP search operation.
	 * @return the paged results cookie.
	 */
	public byte[] getCookie() {
		return cookie;
	}

	/**
	 * Store a paged results cookie in the search result representation. 
	 * @param cookie The paged results cookie.
	 */
	public void setCookie(byte[] cookie) {
		this.cookie = cookie;
	}
	
	/**
	 * Creates a new LDAPDataProviderSearchResult with a particular status.
	 * 
	 * @param status	The status for the LDAPDataProviderSearchResult
	 */
	public LDAPDataProviderSearchResult(DataProviderResult.Status status) {
		super(status);
	}
	
	/**
	 * Creates a new LDAPDataProviderSearchResult with a particular status, search results and cookie, and
	 * exception.
	 * 
	 * @param status	The status for the LDAPDataProviderSearchResult
	 * @param resultSet	The list of DataProviderResult objects returned by the search operation
	 * @param cookie	The cookie retrieved from the search response control
	 * @param throwable	The exception to be associated with the LDAPDataProviderSearchResult
	 */
	public LDAPDataProviderSearchResult(DataProviderResult.Status status,
			List<DataProviderResult> resultSet, byte[] cookie,
			Throwable throwable) {
		super(status, resultSet, throwable);
		this.cookie = cookie;
	}
	
	/**
	 * Creates a new LDAPDataProviderSearchResult with a particular status, search results
	 * and cookie.
	 * 
	 * @param status	The status for the LDAPDataProviderSearchResult
	 * @param resultSet	The list of DataProviderResult objects returned by the search operation
	 * @param cookie	The cookie retrieved from the search response control
	 */
	public LDAPDataProviderSearchResult(DataProviderResult.Status status, List<DataProviderResult> resultSet, byte[] cookie) {
		super( status, resultSet );
		this.cookie = cookie;
	}
}
