package oracle.iam.platform.utils;

import org.w3c.dom.Document;

/**
 * An object that is kept in MDS as an XML document: it writes itself to a
 * document and reads itself back from one.
 */
public interface XmlObject {

    public Document generateXml() throws Exception;

    public void generateObject(Document doc);
}
