/* Stand-in for Oracle LDAP SDK utilities (oracle.ldap.util.UtilException): reads the LDAP result code out of a JNDI NamingException. */
package oracle.ldap.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.naming.NamingException;

public class UtilException extends Exception {

    private static final long serialVersionUID = 1L;

    private static final Pattern ERROR_CODE = Pattern.compile("\\[LDAP: error code (\\d+)");

    /**
     * @return the result code the directory answered with, as JNDI writes it in the message
     *         ("[LDAP: error code 68 - Entry Already Exists]"), or -1 when the message names none
     */
    public static int getLDAPErrorCode(NamingException e) {
        Matcher m = ERROR_CODE.matcher(String.valueOf(e.getMessage()));
        return m.find() ? Integer.parseInt(m.group(1)) : -1;
    }
}
