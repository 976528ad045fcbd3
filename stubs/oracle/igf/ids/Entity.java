/* Stand-in for Oracle Identity Governance Framework IDS API (oracle.igf.ids.Entity): an entity read from the profile's directory; its changes are written through to it. */
package oracle.igf.ids;

import java.security.Principal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import com.unboundid.ldap.sdk.DN;
import com.unboundid.ldap.sdk.LDAPException;
import com.unboundid.ldap.sdk.Modification;
import com.unboundid.ldap.sdk.ModificationType;

import oracle.igf.ids.config.EntityDef;

public class Entity {

    final IdentityDirectory directory;
    final EntityDef entityDef;
    private Principal principal;
    private final Map<String, Attribute> attributes = new TreeMap<String, Attribute>(String.CASE_INSENSITIVE_ORDER);
    private final Map<String, Map<Locale, Attribute>> localeValues =
        new TreeMap<String, Map<Locale, Attribute>>(String.CASE_INSENSITIVE_ORDER);
    private final ArrayList<String> objectClasses = new ArrayList<String>();

    Entity(IdentityDirectory directory, EntityDef entityDef, com.unboundid.ldap.sdk.Entry entry) {
        this.directory = directory;
        this.entityDef = entityDef;
        load(entry);
    }

    private void load(com.unboundid.ldap.sdk.Entry entry) {
        principal = new IDSPrincipal(entry.getDN());
        attributes.clear();
        localeValues.clear();
        objectClasses.clear();
        for (com.unboundid.ldap.sdk.Attribute attr : entry.getAttributes()) {
            Attribute values = new Attribute(attr.getBaseName(), null);
            for (String value : attr.getValues()) {
                values.add(value);
            }
            String language = null;
            for (String option : attr.getOptions()) {
                if (option.toLowerCase().startsWith("lang-")) {
                    language = option.substring(5);
                }
            }
            if (attr.getBaseName().equalsIgnoreCase("objectclass")) {
                objectClasses.addAll(values.getStringValues());
            } else if (language == null) {
                attributes.put(attr.getName(), values);
            } else {
                localeValues.computeIfAbsent(attr.getBaseName(), name -> new HashMap<Locale, Attribute>())
                    .put(Locale.forLanguageTag(language), values);
            }
        }
    }

    /**
     * @return the entity's key, generated when it was created without one
     */
    public String getId() {
        Attribute key = attributes.get(directory.keyAttr(entityDef));
        return (key == null || key.isEmpty()) ? null : String.valueOf(key.get(0));
    }

    /**
     * @return the value of the entity's naming attribute
     */
    public String getName() {
        try {
            return new DN(principal.getName()).getRDN().getAttributeValues()[0];
        } catch (LDAPException e) {
            return principal.getName();
        }
    }

    public Principal getPrincipal() {
        return principal;
    }

    public Attribute getAttribute(String name) {
        return attributes.get(name);
    }

    public Map<String, Attribute> getAllAttributes() {
        return attributes;
    }

    /**
     * @return the values of the attribute by locale (those kept with a language option), or null
     */
    public Map<Locale, Attribute> getAttributeLocaleValues(String name) {
        return localeValues.get(name);
    }

    public List<String> getObjectClasses() {
        return objectClasses;
    }

    public void modify(List<ModAttribute> modAttrs, ModifyOptions options) throws IDSException {
        List<Modification> mods = new ArrayList<Modification>();
        for (ModAttribute mod : modAttrs) {
            List<String> values = new ArrayList<String>();
            for (Object value : mod.getValues()) {
                if (value != null) {
                    values.add(String.valueOf(value));
                }
            }
            ModificationType type = (mod.getModType() == ModAttribute.ModType.ADD_VALUE) ? ModificationType.ADD
                : (mod.getModType() == ModAttribute.ModType.DELETE_VALUE) ? ModificationType.DELETE
                : ModificationType.REPLACE;
            mods.add(new Modification(type, mod.getName(), values.toArray(new String[0])));
        }
        directory.modify(principal.getName(), mods);
        load(directory.entry(principal.getName()));
    }
}
