/* Stand-in for Oracle Identity Governance Framework IDS API (oracle.igf.ids.ReadOptions): where and what a read or search looks for. */
package oracle.igf.ids;

import java.util.List;

public class ReadOptions {

    public enum SearchScope {
        BASE, ONELEVEL, SUBTREE
    }

    private String searchBase;
    private SearchScope scope = SearchScope.SUBTREE;
    private List<String> requestedAttrs;

    public ReadOptions() {
    }

    /**
     * @param searchBase the DN searched under; "" is the whole directory, none the entity's search base
     */
    public void setSearchBase(String searchBase) {
        this.searchBase = searchBase;
    }

    public void setSearchBase(String searchBase, boolean isDN) {
        this.searchBase = searchBase;
    }

    public void setSearchScope(SearchScope scope) {
        this.scope = scope;
    }

    public SearchScope getSearchScope() {
        return scope;
    }

    /**
     * @param locale the locale of the values read; the stand-in reads the values of every locale
     */
    public void setLocale(String locale) {
    }

    /**
     * @param attrs the attributes read; none or an empty list reads all of them
     */
    public void setRequestedAttrs(List<String> attrs) {
        this.requestedAttrs = attrs;
    }

    String getSearchBase() {
        return searchBase;
    }

    List<String> getRequestedAttrs() {
        return requestedAttrs;
    }
}
