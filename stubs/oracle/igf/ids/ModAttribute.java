/* Stand-in for Oracle Identity Governance Framework IDS API (oracle.igf.ids.ModAttribute): one change of an entity's attribute. */
package oracle.igf.ids;

import java.util.ArrayList;
import java.util.List;

public class ModAttribute {

    public enum ModType {
        ADD_VALUE, REPLACE_VALUE, DELETE_VALUE
    }

    private final String name;
    private final List<Object> values;
    private final ModType modType;

    /**
     * @param value the value; null with DELETE_VALUE or REPLACE_VALUE removes the attribute
     */
    public ModAttribute(String name, Object value, ModType modType) {
        this(name, new ArrayList<Object>(), modType);
        if (value != null) {
            values.add(value);
        }
    }

    public ModAttribute(String name, List<Object> values, ModType modType) {
        this.name = name;
        this.values = values;
        this.modType = modType;
    }

    String getName() {
        return name;
    }

    List<Object> getValues() {
        return values;
    }

    ModType getModType() {
        return modType;
    }
}
