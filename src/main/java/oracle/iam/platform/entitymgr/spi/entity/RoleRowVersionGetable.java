package oracle.iam.platform.entitymgr.spi.entity;

/**
 * Interface providing an ability to get the row version for a given role or its
 * children such as role grant, role relationship.
 * 
 */

public interface RoleRowVersionGetable {

    /***
     * Returns the row version of the role with the given role key
     * 
     * @param roleKey
     * @return row version as byte array
     */

    public byte[] getRoleRowVersion(String roleKey);

    /**
     * Returns the row version of the role grant with the given role key and role
     * grant key.
     * 
     * @param roleKey
     * @param roleGrantKey
     * @return row version of the role grant as byte array
     */

    public byte[] getRoleGrantRowVersion(String roleKey, String roleGrantKey);

    /**
     * Returns the row version of a role relationship with the given role key
     * and role relationship key
     * 
     * @param roleKey
     * @param roleRelationshipKey
     * @return row version of the role relationship as byte array
     */

    public byte[] getRoleRelationshipRowVersion(String roleKey, String roleRelationshipKey);
}
