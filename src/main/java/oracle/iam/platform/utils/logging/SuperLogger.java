package oracle.iam.platform.utils.logging;

import java.util.logging.Logger;

/**
 * Hands out the {@link Logger} of the calling class's package. Its records
 * carry their message key ({@code IAM-…}) with the arguments filled in by the
 * logging resource bundle.
 */
public final class SuperLogger {

    private SuperLogger() {
    }

    public static Logger getLogger() {
        String caller = StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE)
                .getCallerClass().getPackageName();
        Logger logger = Logger.getLogger(caller);
        logger.setFilter(record -> {
            Object[] args = record.getParameters();
            if (args != null && record.getMessage() != null && !record.getMessage().contains("{")) {
                record.setMessage(LoggingResourceBundle.getDefault().getString(record.getMessage(), args));
                record.setParameters(null);
            }
            return true;
        });
        return logger;
    }
}
