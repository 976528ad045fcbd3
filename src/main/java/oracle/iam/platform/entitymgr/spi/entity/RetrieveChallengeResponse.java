package oracle.iam.platform.entitymgr.spi.entity;

/**
 * Interface defining the operations that retrieve challenge response for a user
 * 
 */
public interface RetrieveChallengeResponse {

    /**
     * <b>Description</b>
     * <p>
     * Retrieves the values of challenge response for a user.
     * </p>
     * <p>
     * Returns the values for all challenge response attributes that are defined
     * in data provider simplified user model.
     * </p>
     * 
     * @param userKey
     *            Non-<code>null</code> primary key identifies a user whose
     *            challenge response values are be retrieved.
     * @return Result of the challenge response get value operation. The data
     *         provider may not return <code>null</code>. Values in the result
     *         mean and attribute value the challenge question response. If the
     *         attribute values are reversibly encrypted, then those are plain
     *         text values.
     */
    DataProviderRetrieveChallengeResponseResult getChallengeValuesForUser(String userKey);
}
