/*
 * Turns a SearchCriteria tree into a text WHERE-clause fragment, and filters query result rows
 * against a property map. The public searchcriteria walks the tree recursively and checks each
 * node's operator and operand types. For each leaf with a String value, it also matches the
 * propertyMap values against a regex built from that value, puts an IN list of the matching keys
 * into the clause, and appends "true~" or "false~" to resBundleFlag. Without a property map it
 * falls back to a plainer builder. removeDbKeyIfPresentInResBundle walks the same tree with a
 * caller-supplied flag array and drops rows from a result vector. generateListCriteria splits a
 * long value list into IN criteria of at most 1000 entries each.
 */
package oracle.iam.platform.entitymgr.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.iam.platform.entitymgr.InvalidSearchCriteriaException;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;

/**
 * Has no fields of its own; each call builds its own buffers, and the only state passed between
 * calls is what the caller hands in.
 */
public class SearchUtil {

    /**
     * resBundleFlag is only appended to, never cleared. It gets one token per leaf whose second
     * argument is a String. Tokens come in left-to-right leaf order, because the first subtree is
     * always visited before the second.
     */
    public static String searchcriteria(SearchCriteria criteria,
            Map<String, Object> propertyMap,StringBuffer resBundleFlag )
            throws InvalidSearchCriteriaException {
        EntityLogs.LOGGER.entering(SearchUtil.class.toString(), "searchcriteria",
                new Object[] { criteria, propertyMap });

        // Without a property map, no IN lists are built and resBundleFlag is left untouched; the
        // simpler builder handles the whole tree, subtrees included.
        if (propertyMap == null) {
            return searchcriteria(criteria);
        }
        StringBuffer str = new StringBuffer();
        StringBuffer strPropertySearch = new StringBuffer();
        Object first_arg = criteria.getFirstArgument();
        Object second_arg = criteria.getSecondArgument();
        SearchCriteria.Operator op = criteria.getOperator();
        String operator = null;
        // Maps the operator to its SQL text; the four ordering comparisons are rejected outright,
        // and any operator not listed here leaves operator null.
        if (op == SearchCriteria.Operator.AND) {
            operator = " and ";
        } else if (op == SearchCriteria.Operator.OR) {
            operator = " or ";
        } else if (op == SearchCriteria.Operator.EQUAL) {
            operator = " = ";
        } else if (op == SearchCriteria.Operator.GREATER_EQUAL) {
            throw new InvalidSearchCriteriaException();
        } else if (op == SearchCriteria.Operator.GREATER_THAN) {
            throw new InvalidSearchCriteriaException();
        } else if (op == SearchCriteria.Operator.LESS_EQUAL) {
            throw new InvalidSearchCriteriaException();
        } else if (op == SearchCriteria.Operator.LESS_THAN) {
            throw new InvalidSearchCriteriaException();
        } else if (op == SearchCriteria.Operator.NOT) {
            operator = " NOT ";
        } else if (op == SearchCriteria.Operator.NOT_EQUAL) {
            operator = " != ";
        }

        // AND and OR accept only two subtrees as operands, and NOT accepts only a subtree as its
        // first operand.
        if ((op == SearchCriteria.Operator.AND)
                || (op == SearchCriteria.Operator.OR)) {
            if ((!(first_arg instanceof SearchCriteria))
                    || (!(second_arg instanceof SearchCriteria))) {
                throw new InvalidSearchCriteriaException(
                        "Search where condition failed");
            }
        }
        if (op == SearchCriteria.Operator.NOT) {
            if (!(first_arg instanceof SearchCriteria)) {
                throw new InvalidSearchCriteriaException(
                        "Search where condition failed");
            }
        }

        // EQUAL and NOT_EQUAL need a String on the left, because it is uppercased and placed
        // unquoted in the clause as the column name.
        if (!(first_arg instanceof String)
                && ((op == SearchCriteria.Operator.GREATER_THAN)
                        || (op == SearchCriteria.Operator.GREATER_EQUAL)
                        || (op == SearchCriteria.Operator.LESS_EQUAL)
                        || (op == SearchCriteria.Operator.LESS_THAN)
                        || (op == SearchCriteria.Operator.EQUAL) || (op == SearchCriteria.Operator.NOT_EQUAL))) {
            throw new InvalidSearchCriteriaException(
                    "Search where condition failed");
        }
        String first = null;
        if (first_arg instanceof SearchCriteria) {
            first = searchcriteria((SearchCriteria) first_arg, propertyMap,resBundleFlag);
        } else if (first_arg instanceof String) {
            // The uppercased name is also what getKeyForRegex puts in front of its IN list.
            first = ((String) first_arg).toUpperCase();
        } else {
            first = first_arg.toString().toUpperCase();
        }

        // NOT returns early without reading its second argument; the negated subtree text, with
        // any * turned into %, is wrapped as "( NOT (...))".
        if (op == SearchCriteria.Operator.NOT) {
            str.append("(").append(operator).append("(").append(
                    first.replace("*", "%")).append(")").append(")");
            return str.toString();
        }

        // For NOT or != leaves, sb collects the property-map keys whose values matched. When it
        // ends up non-empty, the leaf uses NOT IN those keys instead of the plain comparison.
        StringBuffer sb = new StringBuffer();
        // right-hand operand
        String second = null;
        if (second_arg instanceof SearchCriteria) {
            second = searchcriteria((SearchCriteria) second_arg, propertyMap,resBundleFlag);
        } else if (second_arg instanceof String) {
            second = (String) second_arg;
            // The regex and the key lookup use the raw value; quotes are doubled only afterwards,
            // for the SQL literal.
            String regex = createRegexForSearchCriteria(operator, second);
            strPropertySearch.append(getKeyForRegex(operator,first, regex, propertyMap, sb,resBundleFlag));
            second = escapeSingleQuoteForDBUse(second);
        } else {
            second = second_arg.toString();
            second = escapeSingleQuoteForDBUse(second);
        }
        // Subtree texts are joined as they are, since the recursive calls already wrapped each in
        // parentheses.
        if ((op == SearchCriteria.Operator.AND)
                || (op == SearchCriteria.Operator.OR)) {
            str.append("(").append(first).append(operator).append(second)
                    .append(")");
        } else {
            // A value containing * first gets a case-insensitive LIKE or NOT LIKE with % in place
            // of *. A connector follows, OR for EQUAL and AND otherwise, before the clause added
            // below.
            if ((second.indexOf("*") >= 0)
                    && ((op == SearchCriteria.Operator.EQUAL) || (op == SearchCriteria.Operator.NOT_EQUAL))) {
                if (op == SearchCriteria.Operator.EQUAL) {
                    str.append("(").append(" UPPER(").append(first).append(
                            ") ").append(" like UPPER(").append("'").append(
                            second.replace("*", "%")).append("'").append("))");
                } else if (op == SearchCriteria.Operator.NOT_EQUAL) {
                    str.append("(").append(" UPPER(").append(first).append(
                            ") ").append(" not like UPPER(").append("'")
                            .append(second.replace("*", "%")).append("'")
                            .append("))");
                }
            }
            if (second.indexOf("*") >= 0) {
                if (op == SearchCriteria.Operator.EQUAL) {
                    str.append(" OR ");
                } else {
                    str.append(" AND ");
                }
            }
            // With no matched keys collected, both sides are uppercased and compared with the
            // mapped operator.
            if (sb.toString().equals("")) {
                str.append("  (").append(" UPPER(").append(first).append(") ")
                        .append(operator).append("UPPER('").append(
                                second.replace("*", "%")).append("'").append(
                                "))");
            } else {
                // Drops the trailing ", " left by the last key, so "'K1', 'K3', " becomes "'K1',
                // 'K3'".
                second = (sb.toString()).substring(0, sb.toString().length()-2);
                str.append("   (").append(first).append(" not in ( ").append(
                       second).append("))");
            }
        }
        // Example: first "name", second "ab*", EQUAL, map {K1=abc, K2=xyz}. The result is "(NAME
        // in ('K1' ) OR ( UPPER(NAME)  like UPPER('ab%')) OR   ( UPPER(NAME)  = UPPER('ab%')) ) ",
        // and "true~" is appended to resBundleFlag.
        return "(" + strPropertySearch.toString() + str.toString() + " ) ";
    }

    /**
     * Builds a regex from a search value that uses * as its wildcard. For " != ", a value ending
     * in * is anchored only at the start, and one starting with * only at the end; every other
     * value is anchored at both ends. Examples: "a.b*" with " = " gives "^(a\.b.*)$", and with "
     * != " gives "^(a\.b.*).*"; "*x" with " != " gives ".*x$".
     */
    private static String createRegexForSearchCriteria(String operation, String searchExpression) {
        EntityLogs.LOGGER.entering(SearchUtil.class.toString(), "createRegexForSearchCriteria",
                new Object[] { operation, searchExpression });
        // Escapes + [ ] ( ) { } $ . ? ^ and | so they match literally; $1 in the replacement puts
        // the matched character back after a literal backslash.
        String st = searchExpression.replaceAll("([\\+\\[\\](){}\\$.?\\^|])", "\\\\$1");

        // Runs after escaping, because * is not in the escaped set and must become the regex
        // wildcard.
        st = st.replace("*", ".*");
        if (" != ".equals(operation) && searchExpression.endsWith("*")) {
            st = "^("+st+").*";
        } else if (" != ".equals(operation) && searchExpression.startsWith("*")) {
            st = st+"$"; 
        } else if (" != ".equals(operation) && searchExpression.startsWith("*") && 
                searchExpression.endsWith("*")) {
            st = "^"+st+"$";
        } else {
            st = "^("+st+")$";
        }

        return st;
    }

    /**
     * Here operation holds the SQL operator text and operator holds the uppercased column name.
     * Returns "<column> in (...) OR " listing propertyMap keys, and keys containing "[" are never
     * listed. For " = " the list holds the keys whose values matched. For NOT or != it holds the
     * keys that did not match, and the matching keys go to sb instead. An empty list becomes in (
     * '' ), and resBundleFlag then gets "false~" instead of "true~".
     */
    private static String getKeyForRegex(String operation, String operator, String regex, 
            Map<String, Object> propertyMap, StringBuffer sb,StringBuffer resBundleFlag) {
        EntityLogs.LOGGER.entering(SearchUtil.class.toString(), "getKeyforRebeen gex",
                new Object[] { operation, operation, regex, propertyMap, sb, resBundleFlag});

        Set<String> keys = propertyMap.keySet();
        // Both lists start from this same prefix, so comparing against it later shows whether any
        // key was appended.
        String inOpertaor = operator+" in (";

        StringBuffer keyList = new StringBuffer(inOpertaor);
        StringBuffer noKeyList = new StringBuffer(inOpertaor);

        // Matching ignores case, so a value "ABC" matches a search for "ab*".
        Pattern pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
        Matcher matcher;

        Iterator iterator = keys.iterator();
        while (iterator.hasNext()) {
            String key = (String) iterator.next();

            // Every value must be non-null, because its toString() is what gets matched.
            String tableValue = propertyMap.get(key).toString();

            matcher = pattern.matcher(tableValue);
            if (matcher.find() && !key.contains("[")) {
                // append the key to inList
                // check if the current operator is  " NOT " or  " != " 
                // so that we can add it to the second list as well.
                keyList.append("'"+key+"', "); 
                if (operation.equalsIgnoreCase(" NOT ") || operation.equalsIgnoreCase(" != "))
                    sb.append("'"+key+"', ");
            } else if ((operation.equalsIgnoreCase(" NOT ") || operation.equalsIgnoreCase(" != ")) 
                    && !key.contains("[")) {
                noKeyList.append("'"+key+"', ");
            }
        }
        // For NOT or != the fragment is built from noKeyList; keyList is filled but not returned.
        if (operation.equalsIgnoreCase(" NOT ") || operation.equalsIgnoreCase(" != ")){
            if (!inOpertaor.equals(noKeyList.toString())) {
                // Cuts the trailing ", " of the last entry before the list is closed.
                noKeyList = new StringBuffer(noKeyList.toString().substring(0, noKeyList.toString().length()-2));
                resBundleFlag.append("true~");
                return  noKeyList.append(" ) OR ").toString();
            } else {
                resBundleFlag.append("false~");
                return noKeyList.append(" '' ) OR ").toString();
            } 
        }
        // if there's no key found, cannot pass an empty list to "IN (...)"
        if (!inOpertaor.equals(keyList.toString())) {
            // Same trimming as above: "NAME in ('K1', " becomes "NAME in ('K1'".
            keyList = new StringBuffer(keyList.toString().substring(0, keyList.toString().length()-2));
            resBundleFlag.append("true~");
            return keyList.append(" ) OR ").toString();
        } else {
            resBundleFlag.append("false~");
            return keyList.append(" '' ) OR ").toString();
        }
    }

    /**
     * Builds the clause without a property map, with the same checks and recursion. A leaf becomes
     * only "(FIRST like 'x%')", "(FIRST not like 'x%')" or "(FIRST <op> 'x')", with no case
     * folding of the value and no flag output. Example: name != "O'B*" gives "(NAME not like
     * 'O''B%')".
     */
    private static String searchcriteria(SearchCriteria criteria)
            throws InvalidSearchCriteriaException {
        EntityLogs.LOGGER.entering(SearchUtil.class.toString(), "searchcriteria",
                new Object[] { criteria });

        StringBuffer str = new StringBuffer();
        Object first_arg = criteria.getFirstArgument();
        Object second_arg = criteria.getSecondArgument();
        SearchCriteria.Operator op = criteria.getOperator();
        String operator = null;
        if (op == SearchCriteria.Operator.AND) {
            operator = " and ";
        } else if (op == SearchCriteria.Operator.OR) {
            operator = " or ";
        } else if (op == SearchCriteria.Operator.EQUAL) {
            operator = " = ";
        } else if (op == SearchCriteria.Operator.GREATER_EQUAL) {
            throw new InvalidSearchCriteriaException();
        } else if (op == SearchCriteria.Operator.GREATER_THAN) {
            throw new InvalidSearchCriteriaException();
        } else if (op == SearchCriteria.Operator.LESS_EQUAL) {
            throw new InvalidSearchCriteriaException();
        } else if (op == SearchCriteria.Operator.LESS_THAN) {
            throw new InvalidSearchCriteriaException();
        } else if (op == SearchCriteria.Operator.NOT) {
            operator = " NOT ";
        } else if (op == SearchCriteria.Operator.NOT_EQUAL) {
            operator = " != ";
        }

        if ((op == SearchCriteria.Operator.AND)
                || (op == SearchCriteria.Operator.OR)) {
            if ((!(first_arg instanceof SearchCriteria))
                    || (!(second_arg instanceof SearchCriteria))) {
                throw new InvalidSearchCriteriaException(
                        "Search where condition failed");
            }
        }
        if (op == SearchCriteria.Operator.NOT) {
            if (!(first_arg instanceof SearchCriteria)) {
                throw new InvalidSearchCriteriaException(
                        "Search where condition failed");
            }
        }

        if (!(first_arg instanceof String)
                && ((op == SearchCriteria.Operator.GREATER_THAN)
                        || (op == SearchCriteria.Operator.GREATER_EQUAL)
                        || (op == SearchCriteria.Operator.LESS_EQUAL)
                        || (op == SearchCriteria.Operator.LESS_THAN)
                        || (op == SearchCriteria.Operator.EQUAL) || (op == SearchCriteria.Operator.NOT_EQUAL))) {
            throw new InvalidSearchCriteriaException(
                    "Search where condition failed");
        }
        String first = null;
        if (first_arg instanceof SearchCriteria) {
            first = searchcriteria((SearchCriteria) first_arg);
        } else if (first_arg instanceof String) {
            first = ((String) first_arg).toUpperCase();
        } else {
            first = first_arg.toString().toUpperCase();
        }

        // As in the map-aware builder, NOT never reads its second argument.
        if (op == SearchCriteria.Operator.NOT) {
            str.append("(").append(operator).append("(").append(
                    first.replace("*", "%")).append(")").append(")");
            return str.toString();
        }

        // right-hand operand
        String second = null;
        if (second_arg instanceof SearchCriteria) {
            second = searchcriteria((SearchCriteria) second_arg);
        } else if (second_arg instanceof String) {
            second = (String) second_arg;
            second = escapeSingleQuoteForDBUse(second);
        } else {
            second = second_arg.toString();
            second = escapeSingleQuoteForDBUse(second);
        }

        if ((op == SearchCriteria.Operator.AND)
                || (op == SearchCriteria.Operator.OR)) {
            str.append("(").append(first).append(operator).append(second)
                    .append(")");
        } else {
            // A * anywhere in the value switches = and != to LIKE and NOT LIKE.
            if ((second.indexOf("*") >= 0)
                    && ((op == SearchCriteria.Operator.EQUAL) || (op == SearchCriteria.Operator.NOT_EQUAL))) {
                if (op == SearchCriteria.Operator.EQUAL) {
                    str.append("(").append(first).append(" like ").append("'")
                            .append(second.replace("*", "%")).append("'")
                            .append(")");
                } else if (op == SearchCriteria.Operator.NOT_EQUAL) {
                    str.append("(").append(first).append(" not like ").append(
                            "'").append(second.replace("*", "%")).append("'")
                            .append(")");
                }
            } else {
                // Values without * are compared with the mapped operator and quoted as a literal.
                str.append("(").append(first).append(operator).append("'")
                        .append(second.replace("*", "%")).append("'").append(
                                ")");
            }
        }
        return str.toString();
    }

    /**
     * Doubles every single quote so the value can sit inside a '...' SQL literal; null and empty
     * input come back unchanged. Example: "O'Brien" becomes "O''Brien".
     */
    public static String escapeSingleQuoteForDBUse(String input) {
        if ((input == null) || (input.length() == 0)) {
            return input;
        }

        StringBuffer newString = new StringBuffer(input);
        int quoteIndex = 0;
        while (quoteIndex < newString.length()) {
            quoteIndex = newString.toString().indexOf('\'', quoteIndex);
            if (quoteIndex == -1) {
                break;
            }
            // Inserting before the found quote and then skipping two positions steps past both the
            // original and the added quote. Each quote is doubled once and the loop ends: "''"
            // becomes "''''".
            newString.insert(quoteIndex, '\'');
            quoteIndex += 2;
        }

        return newString.toString();
    }

    /**
     * Method to remove the Key of Searh Criteria from Db collection if Search
     * criteria key matches the Key present in resource bundle
     */

    public static void removeDbKeyIfPresentInResBundle(Vector dbCollection,
            Map<String, Object> resBundleMap, SearchCriteria searchCriteria, String [] flagArray,int count)
            throws InvalidSearchCriteriaException {

        // For each node whose first argument is a String and whose flag reads "false", this
        // removes rows from dbCollection. A row (a Map) is removed when its value under the
        // uppercased column name matches the node's pattern. count indexes flagArray: it drops by
        // one before a first-argument subtree and rises by one before a second-argument subtree.
        Object first_arg = searchCriteria.getFirstArgument();
        Object second_arg = searchCriteria.getSecondArgument();
        String firstArg = null;
        // The flag is read before any recursion, so count must be a valid index into flagArray at
        // every node, including nodes with no String column.
        String flag = flagArray[count];

        // getOperator rejects a malformed node with InvalidSearchCriteriaException before any row
        // is removed at that node.
        String operator = getOperator(searchCriteria, first_arg, second_arg);

        if (first_arg instanceof SearchCriteria) {
            // count stays decremented after this call, so the increment before a second subtree
            // brings it back to this node's value.
            count--;
            removeDbKeyIfPresentInResBundle(dbCollection, resBundleMap,
                     (SearchCriteria) first_arg,flagArray,count);
        } else {
            if (first_arg instanceof String) {
                firstArg = (String) first_arg;
            }
        }
        if (firstArg != null && "false".equalsIgnoreCase(flag)) {
            Set resBundleKeys = resBundleMap.keySet();
            // Rows are removed through the list iterator so the vector can shrink while it is
            // being walked.
            ListIterator dbIterator = dbCollection.listIterator();
            Matcher matcher;

            while (dbIterator.hasNext()) {
                Map obj = (Map) dbIterator.next();
                String key = (String) obj.get(firstArg.toUpperCase());
                // The pattern is rebuilt from the node's operator and value the same way
                // searchcriteria built it for this leaf.
                String regex = createRegexForSearchCriteria(operator, String.valueOf(second_arg));
                Pattern pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
                // Rows with no value for the column are kept.
                if (key == null) {
                    continue;
                }
                matcher = pattern.matcher(key);
                // A row is removed only when its value also appears as a key of resBundleMap;
                // columns whose name contains "[" are never filtered.
                if (matcher.find() && !firstArg.toUpperCase().contains("[")) {
                    if (resBundleKeys.contains(key)) {
                        dbIterator.remove();
                    }
                }
            }
        }
        if (second_arg instanceof SearchCriteria) {
            // When the first argument was a leaf, count was never decremented, so the second
            // subtree reads the next flag.
            count ++;
            removeDbKeyIfPresentInResBundle(dbCollection, resBundleMap, (SearchCriteria) second_arg,flagArray,count);
        }
    }

    /**
     * Repeats the operator mapping and operand checks of searchcriteria and returns the SQL
     * operator text; an operator outside the listed cases yields null.
     */
    private static String getOperator(SearchCriteria searchCriteria, Object first_arg, Object second_arg) throws InvalidSearchCriteriaException {
        String operator;
        SearchCriteria.Operator op = searchCriteria.getOperator();
        operator = null;
        if (op == SearchCriteria.Operator.AND) {
            operator = " and ";
        } else if (op == SearchCriteria.Operator.OR) {
            operator = " or ";
        } else if (op == SearchCriteria.Operator.EQUAL) {
            operator = " = ";
        } else if (op == SearchCriteria.Operator.GREATER_EQUAL) {
            throw new InvalidSearchCriteriaException();
        } else if (op == SearchCriteria.Operator.GREATER_THAN) {
            throw new InvalidSearchCriteriaException();
        } else if (op == SearchCriteria.Operator.LESS_EQUAL) {
            throw new InvalidSearchCriteriaException();
        } else if (op == SearchCriteria.Operator.LESS_THAN) {
            throw new InvalidSearchCriteriaException();
        } else if (op == SearchCriteria.Operator.NOT) {
            operator = " NOT ";
        } else if (op == SearchCriteria.Operator.NOT_EQUAL) {
            operator = " != ";
        }

        if ((op == SearchCriteria.Operator.AND)
                || (op == SearchCriteria.Operator.OR)) {
            if ((!(first_arg instanceof SearchCriteria))
                    || (!(second_arg instanceof SearchCriteria))) {
                throw new InvalidSearchCriteriaException(
                        "Search where condition failed");
            }
        }
        if (op == SearchCriteria.Operator.NOT) {
            if (!(first_arg instanceof SearchCriteria)) {
                throw new InvalidSearchCriteriaException(
                        "Search where condition failed");
            }
        }
        if (!(first_arg instanceof String)
                && ((op == SearchCriteria.Operator.GREATER_THAN)
                        || (op == SearchCriteria.Operator.GREATER_EQUAL)
                        || (op == SearchCriteria.Operator.LESS_EQUAL)
                        || (op == SearchCriteria.Operator.LESS_THAN)
                        || (op == SearchCriteria.Operator.EQUAL) || (op == SearchCriteria.Operator.NOT_EQUAL))) {
            throw new InvalidSearchCriteriaException(
                    "Search where condition failed");
        }
        return operator;
    }


    /**
     * Generate a SearchCrietira object given a list.
     * This method splits the list into batches of 1000 elements and joins
     * the resulting criteria.
     */
    public static SearchCriteria generateListCriteria(List lst, String key,
                                                      SearchCriteria.Operator op) {

        // Stays null for an empty list, because totalBatch is then (0 - 1 + 1000) / 1000 = 0 and
        // the loop never runs.
        SearchCriteria criteria = null;

        int SQL_MAX_IN_OP_LIST_SIZE = 1000;
        // Ceiling division: 2500 elements give (2499 + 1000) / 1000 = 3 batches, and exactly 1000
        // give 1.
        int totalBatch = ((lst.size() - 1 + SQL_MAX_IN_OP_LIST_SIZE) / SQL_MAX_IN_OP_LIST_SIZE);
        // NOT_IN batches must all hold, so they are joined with AND; any other operator joins with
        // OR, so a match in any batch counts.
        SearchCriteria.Operator conjunction =
            (op == SearchCriteria.Operator.NOT_IN) ? SearchCriteria.Operator.AND : SearchCriteria.Operator.OR; 

        for (int i = 0; i < totalBatch; i++) {
            int sindex = i * SQL_MAX_IN_OP_LIST_SIZE;
            // The last batch ends at the list size, so 2500 elements give the ranges 0-1000,
            // 1000-2000 and 2000-2500.
            int eindex = (i + 1 == totalBatch) ? lst.size() : sindex + SQL_MAX_IN_OP_LIST_SIZE;

            // Each batch is copied into its own ArrayList, so the criterion does not keep a
            // subList view of the caller's list.
            SearchCriteria scSL = new SearchCriteria(key, new ArrayList<String>(lst.subList(sindex, eindex)), op);
            if (null == criteria) {
                criteria = scSL;
            } else {
                // Batches are chained to the left, so three batches give ((b1 OR b2) OR b3).
                criteria = new SearchCriteria(criteria, scSL, conjunction);
            }
        }
        return criteria;
    }
}
