/* Stand-in for Oracle MDS (oracle.mds.query.DocumentQuery): finds the documents of the folder-backed store that meet a condition. */
package oracle.mds.query;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.mds.core.MDSInstance;
import oracle.mds.core.MDSSession;
import oracle.mds.core.MOReference;
import oracle.mds.exception.MDSException;

import org.w3c.dom.Document;

public class DocumentQuery {

    private static final Logger LOGGER = Logger.getLogger(DocumentQuery.class.getName());

    private final MDSInstance instance;
    private final Condition condition;

    DocumentQuery(MDSInstance instance, Condition condition) {
        this.instance = instance;
        this.condition = condition;
    }

    /** The matching documents, in MDS path order. */
    public Iterator<DocumentResult> execute() {
        MDSSession session = instance.createSession(null, null);
        List<DocumentResult> results = new ArrayList<DocumentResult>();
        for (String path : instance.listDocuments()) {
            if (condition.matches(new Candidate(session, path))) {
                results.add(new DocumentResult(path));
            }
        }
        return results.iterator();
    }

    /** A document being tested: its path, and its DOM read on first need (null if not well-formed). */
    static final class Candidate {

        final String path;
        private final MDSSession session;
        private Document document;
        private boolean read;

        Candidate(MDSSession session, String path) {
            this.session = session;
            this.path = path;
        }

        Document document() {
            if (!read) {
                read = true;
                try {
                    document = session.getMetadataObject(new MOReference(path)).getDocument();
                } catch (MDSException e) {
                    LOGGER.log(Level.FINE, "skipped " + path, e);
                }
            }
            return document;
        }
    }
}
