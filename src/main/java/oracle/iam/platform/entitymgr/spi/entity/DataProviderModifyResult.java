/*
 * Carries the outcome of a modify: the status and optional failure reason go to
 * DataProviderResult, while this class adds an entity id and an attribute map. Constructors
 * without a map start with an empty one, and those taking a map keep a shallow copy of it.
 */
package oracle.iam.platform.entitymgr.spi.entity;

import java.util.HashMap;

/**
 * Result of a modify. Status is either:
 *
 * <ul>
 *  <li>DataProviderResult.SUCCESS</li>
 *  <li>DataProviderResult.FAILURE</li>
 *  <li>DataProviderResult.PENDING</li>
 * </ul>
 *
 *
 */
public class DataProviderModifyResult extends DataProviderResult
{
  private HashMap<String, Object> m_attrs;

  public DataProviderModifyResult(Status status)
  {
    super(status);
    setId(null);
    m_attrs = new HashMap<String, Object>();
  }

  public DataProviderModifyResult(Status status, Throwable reason)
  {
    super(status, reason);
    setId(null);
    m_attrs = new HashMap<String, Object>();
  }

  public DataProviderModifyResult(Status status, String id)
  {
    super(status);
    setId(id);
    m_attrs = new HashMap<String, Object>();
  }

  public DataProviderModifyResult(Status status, String id, Throwable reason)
  {
    super(status, reason);
    setId(id);
    m_attrs = new HashMap<String, Object>();
  }

  public DataProviderModifyResult(Status status, String id, HashMap<String, Object> attrs)
  {
    super(status);
    setId(id);
    // The attrs argument must not be null, or clone throws NullPointerException. The clone is
    // shallow, so the values are shared with the caller.
    m_attrs = (HashMap)attrs.clone();
  }

  public DataProviderModifyResult(Status status, String id, HashMap<String, Object> attrs,
                                  Throwable reason)
  {
    super(status, reason);
    setId(id);
    m_attrs = (HashMap<String, Object>)attrs.clone();
  }

  public HashMap<String, Object> getAttributes()
  {
    // Returns the internal map itself, so changes made by a caller alter this result.
    return m_attrs;
  }
}
