/* Stand-in for Oracle LDAP SDK utilities (oracle.ldap.util.UtilException): declarations only for now. */
package oracle.ldap.util;

import javax.naming.NamingException;

public class UtilException extends Exception {

    private static final long serialVersionUID = 1L;

    public static int getLDAPErrorCode(NamingException e) {
        return 0;
    }
}
