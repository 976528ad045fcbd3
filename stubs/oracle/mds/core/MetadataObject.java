/* Stand-in for Oracle MDS (oracle.mds.core.MetadataObject): a document read from the folder-backed store. */
package oracle.mds.core;

import org.w3c.dom.Document;

public class MetadataObject {

    private final String name;
    private final Document document;

    MetadataObject(String name, Document document) {
        this.name = name;
        this.document = document;
    }

    /** The document's MDS path. */
    public String getName() {
        return name;
    }

    /** A namespace-aware DOM of the document, the caller's own copy. */
    public Document getDocument() {
        return document;
    }
}
