/* Stand-in for Oracle Identity Governance Framework IDS API (oracle.igf.ids.ModAttribute): declarations only for now. */
package oracle.igf.ids;

import java.util.List;

public class ModAttribute {

    public enum ModType {
        ADD_VALUE, REPLACE_VALUE, DELETE_VALUE
    }

    public ModAttribute(String name, Object value, ModType modType) {
    }

    public ModAttribute(String name, List<Object> values, ModType modType) {
    }
}
