/*
 * Stores one string per user attribute (common id, login id, first and last name, email, challenge
 * questions and responses) through plain setter and getter pairs. It also stores a user state mode
 * as given by the identity store configuration, and getMode converts that mode to the IpfApi form
 * when it is read.
 */
package oracle.iam.platform.entitymgr.ids;

import oracle.idm.common.ipf.api.IpfApi;
import oracle.idm.common.ipf.dpi.WellKnownSchemaAttributes;
import oracle.igf.ids.config.IdentityStoreConfig;

/**
 * A placeholder implementation of the {@code WellKnownSchemaAttributes} interface.
 * Implements methods to set and return user attributes.
 * 
 * @see IpfApi
 * @see WellKnownSchemaAttributes
 */
public class WellKnownSchemaAttributesDefn
    implements WellKnownSchemaAttributes
{
  private String commonId;
  private String loginId;
  private String firstName;
  private String lastName;
  private String email;
  private String challengeQues;
  private String challengeAns;
  /**
   * Kept in the configuration enum's form; it is converted only when read through getMode.
   */
  private IdentityStoreConfig.UserStateMode mode;

  public void setCommonIdAttr(String commonId)
  {
    this.commonId = commonId;
  }

  public String getCommonIdAttr()
  {
    return commonId;
  }

  public void setLoginIdAttr(String loginId)
  {
    this.loginId = loginId;
  }

  public String getLoginIdAttr()
  {
    return loginId;
  }

  public void setFirstNameAttr(String firstName)
  {
    this.firstName = firstName;
  }

  public String getFirstNameAttr()
  {
    return firstName;
  }

  public void setLastNameAttr(String lastName)
  {
    this.lastName = lastName;
  }

  public String getLastNameAttr()
  {
    return lastName;
  }

  public void setEmailAttr(String email)
  {
    this.email = email;
  }

  public String getEmailAttr()
  {
    return email;
  }

  public void setChallengeQuestionsAttr(String challengeQues)
  {
    this.challengeQues = challengeQues;
  }

  public String getChallengeQuestionsAttr()
  {
    return challengeQues;
  }

  public void setChallengeResponsesAttr(String challengeAns)
  {
    this.challengeAns = challengeAns;
  }

  public String getChallengeResponsesAttr()
  {
    return challengeAns;
  }

  /**
   * The setter takes IdentityStoreConfig.UserStateMode, but getMode returns IpfApi.Mode, so the
   * two are not a symmetric pair.
   */
  public void setMode(IdentityStoreConfig.UserStateMode mode)
  {
    this.mode = mode;
  }

  /**
   * Maps ORACLE, OBLIX and NONE to the same-named IpfApi constants, calling equals on the constant
   * so that a null mode cannot throw.
   */
  public IpfApi.Mode getMode()
  {
    if (IdentityStoreConfig.UserStateMode.ORACLE.equals(this.mode)) {
      return IpfApi.Mode.ORACLE;
    }
    if (IdentityStoreConfig.UserStateMode.OBLIX.equals(this.mode)) {
      return IpfApi.Mode.OBLIX;
    }
    if (IdentityStoreConfig.UserStateMode.NONE.equals(this.mode)) {
      return IpfApi.Mode.NONE;
    }
    // Reached when mode was never set (null) or holds any other constant, so a fresh instance
    // reports ORACLE.
    return IpfApi.Mode.ORACLE;
  }
}
