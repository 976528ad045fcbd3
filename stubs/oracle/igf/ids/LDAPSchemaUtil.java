/* Stand-in for Oracle Identity Governance Framework IDS API (oracle.igf.ids.LDAPSchemaUtil): object class definitions, from UnboundID's standard LDAP schema (the in-memory directory itself runs without a schema). */
package oracle.igf.ids;

import java.util.LinkedHashSet;
import java.util.Set;

import com.unboundid.ldap.sdk.LDAPException;
import com.unboundid.ldap.sdk.schema.AttributeTypeDefinition;
import com.unboundid.ldap.sdk.schema.ObjectClassDefinition;
import com.unboundid.ldap.sdk.schema.Schema;

public class LDAPSchemaUtil {

    LDAPSchemaUtil() {
    }

    /**
     * @return the named object classes the standard schema knows, and with withSuperClasses their superior
     *         classes, each with the attributes it requires itself
     */
    public Set<ObjectClassSchema> getObjectClasses(boolean withSuperClasses, String... objectClasses)
        throws IDSException {
        Set<ObjectClassSchema> found = new LinkedHashSet<ObjectClassSchema>();
        try {
            Schema schema = Schema.getDefaultStandardSchema();
            for (String name : objectClasses) {
                ObjectClassDefinition oc = (name == null) ? null : schema.getObjectClass(name);
                if (oc == null) {
                    continue;
                }
                Set<ObjectClassDefinition> classes = new LinkedHashSet<ObjectClassDefinition>();
                classes.add(oc);
                if (withSuperClasses) {
                    classes.addAll(oc.getSuperiorClasses(schema, true));
                }
                for (ObjectClassDefinition c : classes) {
                    Set<String> required = new LinkedHashSet<String>();
                    for (AttributeTypeDefinition attr : c.getRequiredAttributes(schema, false)) {
                        required.add(attr.getNameOrOID());
                    }
                    found.add(new ObjectClassSchema(c.getNameOrOID(), required));
                }
            }
        } catch (LDAPException e) {
            throw new IDSException(e);
        }
        return found;
    }
}
