/*
 * Exception declared by every EntityManager relation call that takes a participants map; it can be
 * built with or without a message.
 */
package oracle.iam.platform.entitymgr;

import oracle.iam.platform.utils.SuperException;

public class InvalidRelationParticipantException extends SuperException
{
  public InvalidRelationParticipantException()
  {}
 
  public InvalidRelationParticipantException(String mesg)
  {
    super(mesg);
  }
}
