/* Stand-in for Oracle MDS (oracle.mds.query.ConditionFactory): makes the conditions of the folder-backed store's queries. */
package oracle.mds.query;

public class ConditionFactory {

    private ConditionFactory() {
    }

    /** path: a folder's MDS path; pattern: SQL LIKE (% and _) on the file name. */
    public static NameCondition createNameCondition(String path, String pattern, boolean recursive) {
        return new NameCondition(path, pattern, recursive);
    }

    public static ElementCondition createElementCondition(QueryItem item) {
        return new ElementCondition(item);
    }

    public static TextCondition createTextCondition(String text) {
        return new TextCondition(text);
    }
}
