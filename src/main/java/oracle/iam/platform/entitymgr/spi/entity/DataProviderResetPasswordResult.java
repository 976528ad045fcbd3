package oracle.iam.platform.entitymgr.spi.entity;

/**
 * Result of a password reset. Status is either:
 *
 * <ul>
 *  <li>DataProviderResult.SUCCESS</li>
 *  <li>DataProviderResult.FAILURE</li>
 *  <li>DataProviderResult.PENDING</li>
 * </ul>
 *
 *
 */
public class DataProviderResetPasswordResult extends DataProviderResult
{

   /**
    * Construct an Result. The Status must be SUCCESS or PENDING
    *
    * @param status the final Status of the operation
    */
   public DataProviderResetPasswordResult(Status status)
   {
      super(status);
   }

   /**
    * Construct an Result. The Status must be FAILED
    *
    * @param status the final Status of the operation
    * @param reason the reason for this failure
    */
   public DataProviderResetPasswordResult(Status status, Throwable reason)
   {
      super(status, reason);
   }
}
