package oracle.iam.platform.entitymgr.provider.rdbms;

import java.util.logging.Logger;

import oracle.iam.platform.utils.logging.SuperLogger;

/**
 * Utility class to assist with logging.
 * 
 */
class __ {
	static final Logger LOGGER = SuperLogger.getLogger();
	static final boolean DEBUG = false;
}
