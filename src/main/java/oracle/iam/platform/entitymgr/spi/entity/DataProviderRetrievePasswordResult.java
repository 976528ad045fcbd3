package oracle.iam.platform.entitymgr.spi.entity;

/**
 * Result of a password retrieval. Status is either:
 *
 * <ul>
 *  <li>DataProviderResult.SUCCESS</li>
 *  <li>DataProviderResult.FAILURE</li>
 *  <li>DataProviderResult.PENDING</li>
 * </ul>
 *
 *
 */
public class DataProviderRetrievePasswordResult extends DataProviderResult
{
   String encryptPassword = null;
   /**
    * Construct an Result. The Status must be SUCCESS
    *
    * @param status the Status of the operation
    * @param encryptPass the encrypted password
    */
   public DataProviderRetrievePasswordResult(Status status, String encryptPass)
   {
      super(status);
      this.encryptPassword = encryptPass;
   }

   /**
    * Construct an Result. The Status must be SUCCESS
    *
    * @param status the Status of the operation
    */
   public DataProviderRetrievePasswordResult(Status status)
   {
      super(status);
      this.encryptPassword = null;
   }

   
   public String getEncryptedPassword()
   {
      return encryptPassword;
   }
}
