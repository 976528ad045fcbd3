/* Stand-in for Oracle MDS (oracle.mds.query.TextCondition): documents with an element whose trimmed text equals a given text. */
package oracle.mds.query;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class TextCondition extends Condition {

    private final String text;

    TextCondition(String text) {
        this.text = text;
    }

    @Override
    boolean matches(DocumentQuery.Candidate doc) {
        Document document = doc.document();
        if (document == null) {
            return false;
        }
        NodeList elements = document.getElementsByTagName("*");
        for (int i = 0; i < elements.getLength(); i++) {
            if (text.equals(elements.item(i).getTextContent().trim())) {
                return true;
            }
        }
        return false;
    }
}
