/* Stand-in for Oracle Identity Platform Framework (IPF) API (oracle.idm.common.ipf.api.exception.PasswordManagementException): a failure of IPF. */
package oracle.idm.common.ipf.api.exception;

public class PasswordManagementException extends Exception {

    private static final long serialVersionUID = 1L;
}
