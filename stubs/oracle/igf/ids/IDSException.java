/* Stand-in for Oracle Identity Governance Framework IDS API (oracle.igf.ids.IDSException): a failure of the directory, with the LDAP result code and text. */
package oracle.igf.ids;

import com.unboundid.ldap.sdk.LDAPException;

public class IDSException extends Exception {

    private static final long serialVersionUID = 1L;

    private final int errorCode;
    private final String additionalInfo;

    public IDSException(String message) {
        super(message);
        this.errorCode = 0;
        this.additionalInfo = null;
    }

    public IDSException(Throwable cause) {
        super(cause);
        this.errorCode = (cause instanceof LDAPException) ? ((LDAPException) cause).getResultCode().intValue() : 0;
        this.additionalInfo = (cause instanceof LDAPException)
            ? "[LDAP: error code " + errorCode + " - " + ((LDAPException) cause).getDiagnosticMessage() + "]" : null;
    }

    IDSException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
        this.additionalInfo = "[LDAP: error code " + errorCode + " - " + message + "]";
    }

    /**
     * @return the LDAP result code, 0 when the failure is not the directory's
     */
    public int getErrorCode() {
        return errorCode;
    }

    public String getAdditionalInfo() {
        return additionalInfo;
    }
}
