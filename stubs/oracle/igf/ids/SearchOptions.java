/* Stand-in for Oracle Identity Governance Framework IDS API (oracle.igf.ids.SearchOptions): declarations only for now. */
package oracle.igf.ids;

public class SearchOptions extends ReadOptions {

    public SearchOptions() {
    }

    public void setPageSize(int pageSize) {
    }

    public void setRequestedPage(int requestedPage) {
    }

    public void setRequestedEntities(int start, int end) {
    }

    public void setSortAttrs(String[] sortAttrs) {
    }

    public void setSortOrder(boolean ascending) {
    }
}
