/*
 * Exception with a message constructor and a no-argument constructor, both passing to
 * SuperException.
 */
package oracle.iam.platform.entitymgr;

import oracle.iam.platform.utils.SuperException;

public class InvalidSearchCriteriaException extends SuperException
{
  public InvalidSearchCriteriaException(String string)
  {
    super(string);
  }

  public InvalidSearchCriteriaException()
  {
    super();
  }
  
}
