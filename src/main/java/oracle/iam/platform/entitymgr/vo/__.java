/*
 * Shares this package's SuperLogger logger and a debug flag fixed at false.
 */
package oracle.iam.platform.entitymgr.vo;

import java.util.logging.Logger;

import oracle.iam.platform.utils.logging.SuperLogger;

class __
{
  static final Logger LOGGER = SuperLogger.getLogger();
  static final boolean DEBUG = false;
}
