package oracle.iam.platform;

/**
 * A globally unique id, as a string of 32 hexadecimal digits.
 */
public class UUID {

    private final String value = java.util.UUID.randomUUID().toString().replace("-", "").toUpperCase();

    public String getString() {
        return value;
    }
}
