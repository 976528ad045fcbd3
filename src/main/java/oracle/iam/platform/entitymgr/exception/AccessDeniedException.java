/*
 * Exception with only the implicit no-argument constructor, adding nothing to SuperException.
 */
package oracle.iam.platform.entitymgr.exception;

import oracle.iam.platform.utils.SuperException;

public class AccessDeniedException extends SuperException {
}
