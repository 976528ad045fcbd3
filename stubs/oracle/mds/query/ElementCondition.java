/* Stand-in for Oracle MDS (oracle.mds.query.ElementCondition): documents whose root element has a given namespace URI and local name. */
package oracle.mds.query;

import java.util.Objects;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ElementCondition extends Condition {

    private final QueryItem item;

    ElementCondition(QueryItem item) {
        this.item = item;
    }

    @Override
    boolean matches(DocumentQuery.Candidate doc) {
        Document document = doc.document();
        if (document == null) {
            return false;
        }
        Element root = document.getDocumentElement();
        return root != null && Objects.equals(emptyIfNull(root.getNamespaceURI()), emptyIfNull(item.namespace))
                && item.localName.equals(root.getLocalName());
    }

    private static String emptyIfNull(String s) {
        return s == null ? "" : s;
    }
}
