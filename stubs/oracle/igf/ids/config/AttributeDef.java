/* Stand-in for Oracle Identity Governance Framework IDS API (oracle.igf.ids.config.AttributeDef): declarations only for now. */
package oracle.igf.ids.config;

import java.util.Map;

public class AttributeDef {

    public enum DataType {
        STRING("string"), INTEGER("integer"), BOOLEAN("boolean"), DATETIME("datetime"), DOUBLE("double"),
        BINARY("binary");

        private final String value;

        DataType(String value) {
            this.value = value;
        }

        public String value() {
            return value;
        }
    }

    public String getDescription() {
        return null;
    }

    public DataType getDataType() {
        return null;
    }

    public Map<String, String> getProperties() {
        return null;
    }
}
