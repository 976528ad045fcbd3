/* Stand-in for Oracle Identity Governance Framework IDS API (oracle.igf.ids.LDAPSchemaUtil): declarations only for now. */
package oracle.igf.ids;

import java.util.Set;

public class LDAPSchemaUtil {

    public Set<ObjectClassSchema> getObjectClasses(boolean withSuperClasses, String... objectClasses)
        throws IDSException {
        return null;
    }
}
