/*
 * Holds this package's logger from SuperLogger and a DEBUG flag fixed at false, for package use.
 */
package oracle.iam.platform.entitymgr.util;

import java.util.logging.Logger;

import oracle.iam.platform.utils.logging.SuperLogger;

class EntityLogs {
    static final Logger LOGGER = SuperLogger.getLogger();
    static final boolean DEBUG = false;
        
}
