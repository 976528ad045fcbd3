/* Stand-in for Oracle Identity Governance Framework IDS API (oracle.igf.ids.IDSException): declarations only for now. */
package oracle.igf.ids;

public class IDSException extends Exception {

    private static final long serialVersionUID = 1L;

    public IDSException(String message) {
        super(message);
    }

    public IDSException(Throwable cause) {
        super(cause);
    }

    public int getErrorCode() {
        return 0;
    }

    public String getAdditionalInfo() {
        return null;
    }
}
