/* Stand-in for Oracle LDAP SDK utilities (oracle.ldap.util.Base64): declarations only for now. */
package oracle.ldap.util;

public class Base64 {

    public static String utfDecode(String encoded) {
        return null;
    }
}
