package oracle.iam.platform.entitymgr.spi.entity;

import java.util.List;

/**
 * Interface defining the operation that helps in updating password(s) history
 * maintained for an entity.
 * 
 */
public interface PasswordHistoryUpdatable {

    /**
     * <b>Description</b>
     * <p>
     * Updates the password(s) of an entity.
     * </p>
     * <p>
     * If data store mandates password to be reversibly encrypted, then the
     * passwords are specified in the operation as plain text. For non-reversibly
     * encrypted passwords, the same passwords are specified.
     * </p>
     * 
     * @param key
     *            Non-<code>null</code> primary key that identifies the
     *            persisted entity in the repository. The key's structure and
     *            value are both data provider specific.
     * @param passwordList
     *            Non-<code>null</code> (ordered) list of passwords to be
     *            updated. The topmost (highest index in the List/Array)
     *            password is updated the last and must be the new/latest
     *            password to be maintained by the data provider.
     * @return Result of the password history update operation. The data
     *         provider may not return <code>null</code>.
     */
    DataProviderUpdatePasswordHistoryResult updatePasswordHistory(String key, List<String> passwordList);
}
