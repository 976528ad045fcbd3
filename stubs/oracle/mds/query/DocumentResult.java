/* Stand-in for Oracle MDS (oracle.mds.query.DocumentResult): a document found by a query on the folder-backed store. */
package oracle.mds.query;

import oracle.mds.core.ResourceName;

public class DocumentResult {

    private final ResourceName name;

    DocumentResult(String path) {
        this.name = new ResourceName(path);
    }

    public ResourceName getMOName() {
        return name;
    }
}
