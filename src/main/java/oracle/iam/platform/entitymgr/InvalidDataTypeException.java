/*
 * Exception declared across EntityManager's create, modify and find calls. It can be built with no
 * message, with a message, or with a message and a cause.
 */
package oracle.iam.platform.entitymgr;

import oracle.iam.platform.utils.SuperException;

public class InvalidDataTypeException extends SuperException
{
  public InvalidDataTypeException()
  {}
 
  public InvalidDataTypeException(String mesg)
  {
    super(mesg);
  }
 
  public InvalidDataTypeException(String mesg, Throwable t)
  {
    super(mesg, t);
  }

}
