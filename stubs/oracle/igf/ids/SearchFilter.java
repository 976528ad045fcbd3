/* Stand-in for Oracle Identity Governance Framework IDS API (oracle.igf.ids.SearchFilter): declarations only for now. */
package oracle.igf.ids;

public class SearchFilter {

    public enum Operator {
        BEGINS_WITH, ENDS_WITH, CONTAINS, GREATER_THAN, GREATER_EQUAL, LESS_THAN, LESS_EQUAL
    }

    public enum LogicalOp {
        AND, OR
    }

    public SearchFilter(String attrName, Operator operator, String value) {
    }

    public SearchFilter(LogicalOp operator, SearchFilter... filters) {
    }

    public static SearchFilter getSearchFilter(String filter, Object... values) throws IDSException {
        return null;
    }

    public void negate() {
    }
}
