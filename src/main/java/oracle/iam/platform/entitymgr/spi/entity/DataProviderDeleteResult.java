package oracle.iam.platform.entitymgr.spi.entity;

/**
 * Result of a delete. Status is either:
 *
 * <ul>
 *  <li>DataProviderResult.SUCCESS</li>
 *  <li>DataProviderResult.FAILURE</li>
 *  <li>DataProviderResult.PENDING</li>
 * </ul>
 *
 *
 */
public class DataProviderDeleteResult extends DataProviderResult
{

  /**
   * Construct an Result. The Status must be FAILED
   *
   * @param status Status.FAILED
   * @param reason the reason for this failure
   */
  public DataProviderDeleteResult(Status status, Throwable reason)
  {
    super(status, reason);
  }

  /**
   * Construct an Result. The Status must be SUCCESS or PENDING
   *
   * @param status the final Status of the operation
   */
  public DataProviderDeleteResult(Status status)
  {
    super(status);
  }
}
