package oracle.iam.platform.entitymgr.spi.entity;

/**
 * Interface providing an ability to get the row version for a given user.
 * 
 */

public interface UserRowVersionGetable {

    /**
     * Returns the row version of the user with the given user key
     * 
     * @param userKey
     * @return row version as byte array
     */

    public byte[] getUserRowVersion(String userKey);
}
