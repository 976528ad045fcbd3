/*
 * Exception declared across the entity lookup and CRUD contracts; the String constructor passes
 * entityType on as the message.
 */
package oracle.iam.platform.entitymgr;

import oracle.iam.platform.utils.SuperException;

public class NoSuchEntityException extends SuperException
{
    public NoSuchEntityException()
    {}

    public NoSuchEntityException(String entityType)
    {
        super(entityType);
    }
}
