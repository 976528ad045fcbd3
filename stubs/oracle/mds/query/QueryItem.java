/* Stand-in for Oracle MDS (oracle.mds.query.QueryItem): an element name (namespace URI and local name) to query for. */
package oracle.mds.query;

public class QueryItem {

    final String namespace;
    final String localName;

    public QueryItem(String namespace, String localName) {
        this.namespace = namespace;
        this.localName = localName;
    }
}
