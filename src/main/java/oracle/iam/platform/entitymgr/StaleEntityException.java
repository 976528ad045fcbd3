/*
 * Exception with only the implicit no-argument constructor and no state beyond SuperException.
 */
package oracle.iam.platform.entitymgr;

import oracle.iam.platform.utils.SuperException;

public class StaleEntityException extends SuperException {
}
