package oracle.iam.platform.entitymgr.spi.entity;

import java.util.List;

/**
 * Result of a password history retrieval. Status is either:
 *
 * <ul>
 *  <li>DataProviderResult.SUCCESS</li>
 *  <li>DataProviderResult.FAILURE</li>
 *  <li>DataProviderResult.PENDING</li>
 * </ul>
 *
 *
 */
public class DataProviderRetrievePasswordHistoryResult extends DataProviderResult
{
   List<String> passwordHistory = null;
   /**
    * Construct an Result. The Status must be SUCCESS
    *
    * @param status the Status of the operation
    * @param encryptPass the password history
    */
   public DataProviderRetrievePasswordHistoryResult(Status status, List<String> encryptPass)
   {
      super(status);
      this.passwordHistory = encryptPass;
   }

   /**
    * Construct an Result. The Status must be SUCCESS
    *
    * @param status the Status of the operation
    */
   public DataProviderRetrievePasswordHistoryResult(Status status)
   {
      super(status);
      this.passwordHistory = null;
   }

   
   public List<String> getPasswordHistory()
   {
      return passwordHistory;
   }
}
