/* Stand-in for Oracle Identity Governance Framework IDS API (oracle.igf.ids.SearchOptions): a search's paging (page size <= 0: none), range of entities (0-based, inclusive) and sort. */
package oracle.igf.ids;

public class SearchOptions extends ReadOptions {

    private int pageSize;
    private int requestedPage = -1;
    private int firstEntity;
    private int lastEntity = -1;
    private String[] sortAttrs;
    private boolean ascending = true;

    public SearchOptions() {
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    /**
     * @param requestedPage the page (0-based) returned alone; unset, the result set runs through all pages
     */
    public void setRequestedPage(int requestedPage) {
        this.requestedPage = requestedPage;
    }

    /**
     * @param start the first entity (0-based)
     * @param end   the last entity (inclusive), or below 0 for all that follow
     */
    public void setRequestedEntities(int start, int end) {
        this.firstEntity = start;
        this.lastEntity = end;
    }

    public void setSortAttrs(String[] sortAttrs) {
        this.sortAttrs = sortAttrs;
    }

    public void setSortOrder(boolean ascending) {
        this.ascending = ascending;
    }

    int getPageSize() {
        return pageSize;
    }

    int getRequestedPage() {
        return requestedPage;
    }

    int getFirstEntity() {
        return firstEntity;
    }

    int getLastEntity() {
        return lastEntity;
    }

    String[] getSortAttrs() {
        return sortAttrs;
    }

    boolean isAscending() {
        return ascending;
    }
}
