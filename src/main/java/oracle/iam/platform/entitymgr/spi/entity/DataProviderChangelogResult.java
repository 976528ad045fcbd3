package oracle.iam.platform.entitymgr.spi.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * Result of a change log  operation. Status is either
 *
 * <ul>
 *  <li>DataProviderResult.SUCCESS</li>
 *  <li>DataProviderResult.FAILURE</li>
 * </ul>
 *
 */
public class DataProviderChangelogResult extends DataProviderResult
{
   private List<DataProviderChangelog> m_resultSet;

   /**
    * lastChangeLogCookie - Stores the last changeLog number of search in the directory.
    * This cookie information will be used in the next call to the directory to denote the starting searchle scope 
    * of searching in changelog.
    */
   private String lastChangeLogCookie=null;

   /**
    * Construct an Result. The Status must be SUCCESS or PENDING
    *
    * @param status the Status of the operation
    */
   public DataProviderChangelogResult(Status status)
   {
      this(status, new ArrayList<DataProviderChangelog>());
   }

   /**
    * Construct an Result. The Status must be SUCCESS or PENDING
    *
    * @param status the Status of the operation
    * @param resultSet The result set returned by the query
    */
   public DataProviderChangelogResult(Status status, List<DataProviderChangelog> resultSet)
   {
      super(status);
      if (resultSet != null)
      {
         m_resultSet = resultSet;
      }
      else
      {
         m_resultSet = new ArrayList<DataProviderChangelog>();
      }
   }

   /**
    * Construct an Result. The Status must be FAILED
    *
    * @param status the Status of the operation
    * @param resultSet The result set returned by the query
    * @param throwable the reason for this failure
    */
   public DataProviderChangelogResult(Status status, List<DataProviderChangelog> resultSet, Throwable throwable)
   {
      super(status, throwable);
      if (resultSet != null)
      {
         m_resultSet = resultSet;
      }
      else
      {
         m_resultSet = new ArrayList<DataProviderChangelog>();
      }
   }


   /**
    * Adds a result to the set.
    * @param result the result to add
    */
   public void addResult(DataProviderChangelog result)
   {
      m_resultSet.add(result);
   }

   /**
    * Return set of results.
    * @return the change log entries
    */
   public List<DataProviderChangelog> getResultSet()
   {
      return m_resultSet;
   }

   public void setLastChangeLogCookie(String lastChangeLogCookie)
   {
      this.lastChangeLogCookie = lastChangeLogCookie;
   }

   public String getLastChangeLogCookie()
   {
      return lastChangeLogCookie;
   }
}
