/* Stand-in for Oracle Identity Governance Framework IDS API (oracle.igf.ids.ReadOptions): declarations only for now. */
package oracle.igf.ids;

import java.util.List;

public class ReadOptions {

    public enum SearchScope {
        BASE, ONELEVEL, SUBTREE
    }

    public ReadOptions() {
    }

    public void setSearchBase(String searchBase) {
    }

    public void setSearchBase(String searchBase, boolean isDN) {
    }

    public void setSearchScope(SearchScope scope) {
    }

    public SearchScope getSearchScope() {
        return null;
    }

    public void setLocale(String locale) {
    }

    public void setRequestedAttrs(List<String> attrs) {
    }
}
