package oracle.iam.platform.entitymgr.spi.entity;

import java.util.HashMap;

/**
 * Result of a create. Status is either:
 *
 * <ul>
 *  <li>DataProviderResult.SUCCESS</li>
 *  <li>DataProviderResult.FAILURE</li>
 *  <li>DataProviderResult.PENDING</li>
 * </ul>
 *
 *
 */
public class DataProviderCreateResult extends DataProviderResult
{
  private String m_id;
  
  private HashMap<String, Object> m_attrs;

  /**
   * Construct an Result. The Status must be SUCCESS or PENDING
   *
   * @param status the final Status of the operation
   */
  public DataProviderCreateResult(Status status)
  {
    super(status);
  }
  /**
   * Construct an Result. The Status must be SUCCESS or PENDING
   *
   * @param status the final Status of the operation
   * @param id the ID of the created object
   */
  public DataProviderCreateResult(Status status, String id)
  {
    super(status);
    m_id = id;
    m_attrs = new HashMap<String, Object>();
  }

  /**
   * Construct an Result. The Status must be FAILED
   *
   * @param status the final Status of the operation
   * @param id the ID of the created object
   * @param reason the reason for this failure
   */
  public DataProviderCreateResult(Status status, String id, Throwable reason)
  {
    super(status, reason);
    m_id = id;
    m_attrs = new HashMap<String, Object>();
  }

  public DataProviderCreateResult(Status status, String id, HashMap<String, Object> attrs)
  {
    super(status);
    m_id = id;
    m_attrs = (HashMap<String, Object>)attrs.clone();
  }

  public DataProviderCreateResult(Status status, String id, HashMap<String, Object> attrs, Throwable reason)
  {
    super(status, reason);
    m_id = id;
    m_attrs = (HashMap<String, Object>)attrs.clone();
  }
  @Override
public String getId()
  {
    return m_id;
  }

  public HashMap<String, Object> getAttributes()
  {
    return m_attrs;
  }
}
