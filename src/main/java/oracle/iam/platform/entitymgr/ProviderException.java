/*
 * Exception that carries a message, a cause or both, each handed unchanged to the matching
 * SuperException constructor.
 */
package oracle.iam.platform.entitymgr;

import oracle.iam.platform.utils.SuperException;

public class ProviderException extends SuperException
{
    public ProviderException(String message)
    {
        super(message);
    }

    public ProviderException(Throwable cause)
    {
        super(cause);
    }

    public ProviderException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
