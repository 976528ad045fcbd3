package oracle.iam.platform.entitymgr.resources;

import oracle.iam.platform.utils.SuperResourceBundle;
import oracle.iam.platform.utils.logging.LoggingResourceBundle;

/**
 * The Entity Manager Resource Bundle for localizable resources. This is a
 * facade class for the Logging resource bundle.
 *
 */
public final class LRB extends LoggingResourceBundle
{

   public static final SuperResourceBundle DEFAULT = getDefault();


}
