/*
 * Shared string constants for LDAP work: attribute names, filter operator characters, user status
 * labels, paging keys and a subtype enum.
 */
package oracle.iam.platform.entitymgr.provider.ldap;

public class LDAPConstants {

  public static final String DN_ATTR = "dn";
  public static final String CN_ATTR = "cn";
  public static final String GUID_ATTR = "orclguid";
  public static final String MANAGER_ATTR = "manager";  
  public static final String OBJECTCLASS_ATTR = "objectclass";
  /**
   * Evaluates to "objectclass=*", a presence filter that matches any entry that has an
   * objectclass.
   */
  public static final String DEFAULT_OBJECTCLASS_FILTER =  OBJECTCLASS_ATTR + "=*";
  public static final String SCOPE_ATTR = "scope";
  public static final String ACT_KEY = "orclorgkey";
  public static final String LDAP_WILD_CARD = "*";
  /**
   * These are the LDAP filter prefix operators, used as in (&(a=1)(!(b=2))).
   */
  public static final String LDAP_AND = "&";
  public static final String LDAP_OR = "|";
  public static final String LDAP_NOT = "!";
  public static final String LDAP_EQUAL = "=";
  public static final String ACCOUNT_ENABLE_ATTR = "orclaccountenabled";
  public static final String ACCOUNT_STARTDATE_ATTR = "orclactivestartdate";
  public static final String ACCOUNT_ACTIVE_VALUE = "1";
  public static final String ACCOUNT_DISABLED_VALUE = "0";
  public static final String USER_STATUS_ACTIVE = "Active";
  public static final String USER_STATUS_DISABLED = "Disabled";
  public static final String ROLE_OWNER_KEY = "Role Owner Key";
  public static final String SUB_TYPE = "subType";
  /**
   * These take their values from the SubType ids, giving "Static" and "Dynamic".
   */
  public static final String SUB_TYPE_STATIC = SubType.STATIC.getId();
  public static final String SUB_TYPE_DYNAMIC = SubType.DYNAMIC.getId();
  public static final String USER_STATUS_DELETED = "Deleted";
  public static final String USER_STATUS_DISABLED_UNTIL_START_DATE = "Disabled Until Start Date";
  public static final String LDAP_LOGIN_ATTEMPTS_CTR = "orclloginattemptsctr";
  public static final String LDAP_MANUALLOCKED = "orclmanuallocked";
  public static final String LDAP_AUTO_DELETE = "orclautodeleteon";
  public static final String PASSWD_ATTR = "userpassword";
  public static final String PWDLOCK_ATTR = "orclaccountlocked";
  public static final String PWDLOCK_VAL = "1";
  public static final String PWDUNLOCK_VAL = "0";
  public static final String PWD_CHANGE_REQRD = "orclpwdchangerequired";
  public static final String PWD_EXPIRY_DATE = "orclPwdExpirationDate";
  public static final String LDAP_LOCKED_ON = "orcluserlockedon";
  public static final String LDAP_PWD_RESET_ATTEMPTS_CTR = " orcluserpwdresetattemptsctr";
  
  public static final String CHGLOG_SUPPORTED_ATTR = "changelogsupported";
  
  public static final String COOKIE = "cookie";  
  public static final String FIRST_PAGE = "firstPage";  
  public static final String PAGE_SIZE = "pageSize";  
  //MLS Support
  public static final String MLS_BASE_ATTR = "base";  
  /**
   * In LDAP attribute descriptions a semicolon separates options from the attribute name, as in
   * cn;lang-fr.
   */
  public static final String LANGUAGE_DELIMITER = ";";
  
  public static final String LDAP_UPDATEBY = "orclupdateby";
  
  /**
   * Each constant carries a display id, which is fixed in the constructor and returned by getId.
   */
  public enum SubType {
    STATIC("Static"), DYNAMIC("Dynamic");
    
    private String id;
    
    private SubType(String id) {
      this.id = id;
    }

    public String getId() {
      return id;
    }
    
  }
  
}
