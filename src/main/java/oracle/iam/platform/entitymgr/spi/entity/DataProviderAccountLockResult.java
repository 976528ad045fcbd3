package oracle.iam.platform.entitymgr.spi.entity;

/**
 * Result of an account lock or unlock. Status is either:
 *
 * <ul>
 *  <li>DataProviderResult.SUCCESS</li>
 *  <li>DataProviderResult.FAILURE</li>
 *  <li>DataProviderResult.PENDING</li>
 * </ul>
 *
 *
 */
public class DataProviderAccountLockResult extends DataProviderResult
{
   /**
    * Construct an Result. The Status must be SUCCESS or PENDING
    *
    * @param status the final Status of the operation
    */
   public DataProviderAccountLockResult(Status status)
   {
      super(status);
   }

   /**
    * Construct an Result. The Status must be FAILED
    *
    * @param status the final Status of the operation
    * @param reason the reason for this failure
    */
   public DataProviderAccountLockResult(Status status, Throwable reason)
   {
      super(status, reason);
   }
}
