package oracle.iam.platform.entitymgr.spi.entity;

import java.util.Map;

/**
 * Interface defining the operations that adds challenge response values for a
 * user
 * 
 */
public interface SetChallengeResponse {

    /**
     * <b>Description</b>
     * <p>
     * Adds the challenge response values for a user.
     * </p>
     * <p>
     * For all challenge response related attributes as defined in simplified
     * user model the specified values are set for the user.
     * </p>
     * 
     * @param userKey
     *            Non-<code>null</code> primary key that identifies as user
     *            whose challenge response values needs to be set.
     * @param values
     *            Non-<code>null</code> challenge response values needs to be set
     *            against the specified user. Both the key and value will contain
     *            plain text values. If the data store mandates the values to be
     *            stored in reversible encryption, then the same will be done by
     *            the data provider.
     * @return Result of the challenge response set value operation. The data
     *         provider may not return <code>null</code>. Values in the result
     *         will not carry any data, value in the result will contain failure
     *         message if any for each challenge question response is present in
     *         the operation parameter <code>values</code>
     */
    DataProviderSetChallengeResponseResult setChallengeValues(String userKey, Map<String, Object> values);

    /**
     * <b>Description</b>
     * <p>
     * Deletes all the challenge response values that are set for a user.
     * </p>
     * 
     * @param userKeys
     *            Non-<code>null</code> primary keys that identify users whose
     *            challenge response values needs to be deleted.
     * @return Result of the challenge response value delete operation. The data
     *         provider may not return <code>null</code>.
     */
    DataProviderSetChallengeResponseResult deleteAllChallengeValues(String[] userKeys);
}
