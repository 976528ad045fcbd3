package oracle.iam.platform.entitymgr.spi.entity;

import java.util.Map;

/**
 * Result of a challenge response retrieval. Status is either:
 *
 * <ul>
 *  <li>DataProviderResult.SUCCESS</li>
 *  <li>DataProviderResult.FAILURE</li>
 *  <li>DataProviderResult.PENDING</li>
 * </ul>
 *
 *
 */
public class DataProviderRetrieveChallengeResponseResult extends DataProviderResult
{
   Map<String, Object> challengeValues = null;

   /**
    * Construct an Result. The Status must be SUCCESS
    *
    * @param status the Status of the operation
    * @param challengeValues the challenge questions and answers
    */
   public DataProviderRetrieveChallengeResponseResult(Status status, Map<String, Object> challengeValues)
   {
      super(status);
      this.challengeValues = challengeValues;
   }

   /**
    * Construct an Result. The Status must be SUCCESS
    *
    * @param status the Status of the operation
    */
   public DataProviderRetrieveChallengeResponseResult(Status status)
   {
      super(status);
      this.challengeValues = null;
   }

   /**
    * Construct an Result. The Status must be FAILED
    *
    * @param status the final Status of the operation
    * @param reason the reason for this failure
    */
   public DataProviderRetrieveChallengeResponseResult(Status status, Throwable reason)
   {
      super(status, reason);
   }

   public Map<String, Object> getChallengeQuesAnsMap()
   {
      return this.challengeValues;
   }

}
