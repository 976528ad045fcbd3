/* Stand-in for Oracle Identity Governance Framework IDS API (oracle.igf.ids.config.AttributeDef): a logical attribute of the profile (data type and properties), read from the profile's data file. */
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

    private final String description;
    private final DataType dataType;
    private final Map<String, String> properties;

    public AttributeDef(String description, DataType dataType, Map<String, String> properties) {
        this.description = description;
        this.dataType = dataType;
        this.properties = properties;
    }

    public String getDescription() {
        return description;
    }

    public DataType getDataType() {
        return dataType;
    }

    public Map<String, String> getProperties() {
        return properties;
    }
}
