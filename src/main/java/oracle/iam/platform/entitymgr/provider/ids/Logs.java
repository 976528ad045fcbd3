/*
 * Holds this package's logger from SuperLogger and a DEBUG flag fixed at false.
 */
package oracle.iam.platform.entitymgr.provider.ids;

import java.util.logging.Logger;

import oracle.iam.platform.utils.logging.SuperLogger;

class Logs
{
  final static Logger LOGGER = SuperLogger.getLogger();
  final static boolean DEBUG = false;
}
