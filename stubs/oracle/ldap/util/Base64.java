/* Stand-in for Oracle LDAP SDK utilities (oracle.ldap.util.Base64): decodes the Base64 values of LDIF text (the "attr:: value" lines of a changelog entry's changes). */
package oracle.ldap.util;

import java.nio.charset.StandardCharsets;

public class Base64 {

    /**
     * @param encoded Base64 text; white space in it (such as the blank after an LDIF "::") is skipped
     * @return the decoded bytes read as UTF-8
     */
    public static String utfDecode(String encoded) {
        return new String(java.util.Base64.getMimeDecoder().decode(encoded), StandardCharsets.UTF_8);
    }
}
