package oracle.iam.platform.entitymgr.spi.entity;

/**
 * Result of a remove. Status is either:
 *
 * <ul>
 *  <li>DataProviderResult.SUCCESS</li>
 *  <li>DataProviderResult.FAILURE</li>
 *  <li>DataProviderResult.PENDING</li>
 * </ul>
 *
 */
public class DataProviderRemoveResult extends DataProviderResult
{

  /**
   * Construct an Result. The Status must be FAILED
   *
   * @param status Status.FAILED
   * @param reason the reason for this failure
   */
  public DataProviderRemoveResult(Status status, Throwable reason)
  {
    super(status, reason);
  }

  /**
   * Construct an Result. The Status must be SUCCESS or PENDING
   *
   * @param status the final Status of the operation
   */
  public DataProviderRemoveResult(Status status)
  {
    super(status);
  }
}
