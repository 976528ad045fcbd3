/*
 * Exception declared by EntityManagerConfig's addEntityAttributeDefinition and
 * addChildEntityAttributeDefinition; it can be built with or without a message.
 */
package oracle.iam.platform.entitymgr;

import oracle.iam.platform.utils.SuperException;

public class DuplicateAttributeDefinitionException extends SuperException
{
  private static final long serialVersionUID = 1L;

  public DuplicateAttributeDefinitionException()
  {}
 
  public DuplicateAttributeDefinitionException(String s)
  {
    super(s);
  }
  
}
