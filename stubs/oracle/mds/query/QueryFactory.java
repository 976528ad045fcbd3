/* Stand-in for Oracle MDS (oracle.mds.query.QueryFactory): makes queries on the folder-backed store. */
package oracle.mds.query;

import oracle.mds.core.MDSInstance;

public class QueryFactory {

    private QueryFactory() {
    }

    public static DocumentQuery createDocumentQuery(MDSInstance instance, Condition condition) {
        return new DocumentQuery(instance, condition);
    }
}
