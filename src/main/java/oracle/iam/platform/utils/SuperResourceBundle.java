package oracle.iam.platform.utils;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.ListResourceBundle;

/**
 * Resource bundle of the platform's message keys ({@code IAM-…}). A key whose
 * text is not known is returned as it is, followed by its arguments.
 */
public class SuperResourceBundle extends ListResourceBundle {

    @Override
    protected Object[][] getContents() {
        return new Object[0][];
    }

    public String getString(String key, Object[] args) {
        if (containsKey(key)) {
            return MessageFormat.format(getString(key), args);
        }
        return args == null || args.length == 0 ? key : key + " " + Arrays.toString(args);
    }
}
