/*
 * Exception declared by EntityManagerConfig.createEntityMetadata; both constructors pass to
 * SuperException, one of them with a message.
 */
package oracle.iam.platform.entitymgr;

import oracle.iam.platform.utils.SuperException;

public class DuplicateEntityMetadataException extends SuperException
{
  private static final long serialVersionUID = 1L;

  public DuplicateEntityMetadataException()
  {}
 
  public DuplicateEntityMetadataException(String s)
  {
    super(s);
  }
  
}
