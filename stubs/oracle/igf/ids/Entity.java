/* Stand-in for Oracle Identity Governance Framework IDS API (oracle.igf.ids.Entity): declarations only for now. */
package oracle.igf.ids;

import java.security.Principal;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class Entity {

    public String getId() {
        return null;
    }

    public String getName() {
        return null;
    }

    public Principal getPrincipal() {
        return null;
    }

    public Attribute getAttribute(String name) {
        return null;
    }

    public Map<String, Attribute> getAllAttributes() {
        return null;
    }

    public Map<Locale, Attribute> getAttributeLocaleValues(String name) {
        return null;
    }

    public List<String> getObjectClasses() {
        return null;
    }

    public void modify(List<ModAttribute> modAttrs, ModifyOptions options) throws IDSException {
        throw new UnsupportedOperationException();
    }
}
