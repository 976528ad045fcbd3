package oracle.iam.platform.utils.logging;

import oracle.iam.platform.utils.SuperResourceBundle;

/**
 * Resource bundle of the log message keys. {@link #getDefault()} is the bundle
 * a component's facade class exposes.
 */
public class LoggingResourceBundle extends SuperResourceBundle {

    private static final SuperResourceBundle DEFAULT_BUNDLE = new LoggingResourceBundle();

    protected static SuperResourceBundle getDefault() {
        return DEFAULT_BUNDLE;
    }
}
