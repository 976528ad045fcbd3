/*
 * Lists the codes of the locales the Java runtime offers, with hyphens in place of underscores.
 */
package oracle.iam.platform.utils;

import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

/**
 * The locales of the platform, as codes like "en-US".
 */
public final class LocaleUtil {

    private LocaleUtil() {
    }

    public static Set<String> getAvailableLocaleCodes() throws LocaleOperationException {
        // TreeSet sorts the codes and drops duplicates, so "en_US" becomes "en-US" once.
        Set<String> codes = new TreeSet<String>();
        for (Locale locale : Locale.getAvailableLocales()) {
            codes.add(locale.toString().replace('_', '-'));
        }
        return codes;
    }
}
