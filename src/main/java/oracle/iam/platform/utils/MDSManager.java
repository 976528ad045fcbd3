package oracle.iam.platform.utils;

import java.io.StringReader;
import java.util.Map;

import oracle.iam.platform.Platform;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * Writes the product's metadata documents to the metadata store (MDS).
 */
public final class MDSManager {

    private MDSManager() {
    }

    /**
     * Writes the object's XML as the document at the MDS path.
     *
     * @return the path
     */
    public static String createObject(String path, XmlObject obj) throws Exception {
        Platform.getMDSInstance().writeDocument(path, obj.generateXml());
        return path;
    }

    /**
     * Replaces the document at the MDS path by attrs' "xmlInput", the whole
     * new document as an XML string.
     */
    public static void modifyObject(String path, String className, Map<String, Object> attrs) throws Exception {
        String xml = (String) attrs.get("xmlInput");
        Document doc = Platform.getDocumentBuilderFactory().newDocumentBuilder()
                .parse(new InputSource(new StringReader(xml)));
        Platform.getMDSInstance().writeDocument(path, doc);
    }

    public static void deleteObject(String path) throws Exception {
        Platform.getMDSInstance().deleteDocument(path);
    }
}
