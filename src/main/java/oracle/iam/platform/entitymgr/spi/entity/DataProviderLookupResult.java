package oracle.iam.platform.entitymgr.spi.entity;

import java.util.Date;
import java.util.HashMap;

/**
 * Result of a lookup operation. Status is either:
 *
 * <ul>
 *  <li>DataProviderResult.SUCCESS</li>
 *  <li>DataProviderResult.FAILURE</li>
 *  <li>DataProviderResult.PENDING</li>
 * </ul>
 *
 *
 */
public class DataProviderLookupResult extends DataProviderResult
{
   private String                  m_id;
   private HashMap<String, Object> m_data;
   private Date                    m_timestamp;

   /**
    * Construct an Result. The Status must be SUCCESS or PENDING
    *
    * @param status the Status of the operation
    * @param data result of the lookup operation in the form of name-value pairs
    * @param timestamp the timestamp on the document
    */
   public DataProviderLookupResult(Status status, HashMap<String, Object> data,
      Date timestamp)
   {
      super(status);
      m_data = data;
      m_timestamp = timestamp;
   }
   
   /**
    * Construct an Result. The Status must be SUCCESS or PENDING
    *
    * @param status the Status of the operation
    * @param id the id of the resource object
    * @param data result of the lookup operation in the form of name-value pairs
    * @param timestamp the timestamp on the document
    */
   public DataProviderLookupResult(Status status, String id, HashMap<String, Object> data,
      Date timestamp)
   {
      super(status);
      m_id = id;
      m_data = data;
      m_timestamp = timestamp;
   }

   /**
    * Construct an Result. The Status must be FAILED
    *
    * @param status the Status of the operation
    * @param id the id of the resource object
    * @param data result of the lookup in the form of name-value pairs
    * @param timestamp the timestamp on the document
    * @param reason the reason for this failure
    */
   public DataProviderLookupResult(Status status, String id, HashMap<String, Object> data,
      Date timestamp, Throwable reason)
   {
      super(status, reason);
      m_id = id;
      m_data = data;
      m_timestamp = timestamp;
   }

   public String getId()
   {
      return m_id;
   }

   public HashMap<String, Object> getResult()
   {
      return m_data;
   }

   public Object get(String attrName)
   {
      return m_data.get(attrName);
   }

   public Date getTimestamp()
   {
      return m_timestamp;
   }
}
