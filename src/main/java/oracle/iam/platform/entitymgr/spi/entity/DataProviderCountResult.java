package oracle.iam.platform.entitymgr.spi.entity;

/**
 * Result of a count. Status is either:
 *
 * <ul>
 *  <li>DataProviderResult.SUCCESS</li>
 *  <li>DataProviderResult.FAILURE</li>
 *  <li>DataProviderResult.PENDING</li>
 * </ul>
 *
 *
 */
public class DataProviderCountResult extends DataProviderResult
{
   private long m_count;

   /**
    *
    * @return m_count
    */
   public long getCount()
   {
      return m_count;
   }


   /**
    * Construct an Result. The Status must be FAILED
    *
    * @param status Status.FAILED
    * @param reason the reason for this failure
    */
   public DataProviderCountResult(Status status, Throwable reason)
   {
      super(status, reason);
   }
  /**
    * Construct an Result. The Status must be SUCCESS or PENDING
    *
    * @param status the Status of the operation
    * @param count the number of items returned by the query
    */
   public DataProviderCountResult(Status status, long count)
   {
      super(status);
      m_count = count;
   }
}
