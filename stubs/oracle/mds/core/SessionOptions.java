/* Stand-in for Oracle MDS (oracle.mds.core.SessionOptions): options of a session on the folder-backed store (not used by it). */
package oracle.mds.core;

public class SessionOptions {

    /**
     * This stub ignores all three arguments; the real Oracle MDS SessionOptions keeps them as the
     * session's options.
     */
    public SessionOptions(IsolationLevel isolationLevel, Object locale, Object custConfig) {
    }
}
