/* Stand-in for Oracle Identity Governance Framework IDS API (oracle.igf.ids.SearchFilter): a search filter over logical attribute names, held and matched as an UnboundID LDAP filter. */
package oracle.igf.ids;

import com.unboundid.ldap.sdk.Filter;
import com.unboundid.ldap.sdk.LDAPException;

/**
 * Holds a search filter as an UnboundID LDAP Filter: the operator constructor builds substring or
 * ordering filters (strict comparisons as an ordering filter ANDed with a negated equality), the
 * logical constructor joins filters, getSearchFilter puts escaped values in the {i} placeholders
 * before parsing, and negate wraps the filter in NOT.
 */
public class SearchFilter {

    public enum Operator {
        BEGINS_WITH, ENDS_WITH, CONTAINS, GREATER_THAN, GREATER_EQUAL, LESS_THAN, LESS_EQUAL
    }

    public enum LogicalOp {
        AND, OR
    }

    private Filter filter;

    private SearchFilter(Filter filter) {
        this.filter = filter;
    }

    public SearchFilter(String attrName, Operator operator, String value) {
        switch (operator) {
        case BEGINS_WITH:
            filter = Filter.createSubstringFilter(attrName, value, null, null);
            break;
        case ENDS_WITH:
            filter = Filter.createSubstringFilter(attrName, null, null, value);
            break;
        case CONTAINS:
            filter = Filter.createSubstringFilter(attrName, null, new String[] { value }, null);
            break;
        case GREATER_THAN:
            filter = Filter.createANDFilter(Filter.createGreaterOrEqualFilter(attrName, value),
                Filter.createNOTFilter(Filter.createEqualityFilter(attrName, value)));
            break;
        case GREATER_EQUAL:
            filter = Filter.createGreaterOrEqualFilter(attrName, value);
            break;
        case LESS_THAN:
            filter = Filter.createANDFilter(Filter.createLessOrEqualFilter(attrName, value),
                Filter.createNOTFilter(Filter.createEqualityFilter(attrName, value)));
            break;
        case LESS_EQUAL:
            filter = Filter.createLessOrEqualFilter(attrName, value);
        }
    }

    public SearchFilter(LogicalOp operator, SearchFilter... filters) {
        Filter[] components = new Filter[filters.length];
        for (int i = 0; i < filters.length; i++) {
            components[i] = filters[i].filter;
        }
        filter = (operator == LogicalOp.AND) ? Filter.createANDFilter(components) : Filter.createORFilter(components);
    }

    /**
     * @param filter an LDAP filter string; attribute names may hold blanks; {0}, {1}, ... stand for the
     *               values, which are escaped; null matches every entity
     */
    public static SearchFilter getSearchFilter(String filter, Object... values) throws IDSException {
        if (filter == null) {
            return new SearchFilter((Filter) null);
        }
        for (int i = 0; i < values.length; i++) {
            filter = filter.replace("{" + i + "}", Filter.encodeValue(String.valueOf(values[i])));
        }
        try {
            return new SearchFilter(Filter.create(filter));
        } catch (LDAPException e) {
            throw new IDSException(e);
        }
    }

    public void negate() {
        filter = Filter.createNOTFilter(filter);
    }

    Filter getFilter() {
        return filter;
    }

    @Override
    public String toString() {
        return String.valueOf(filter);
    }
}
