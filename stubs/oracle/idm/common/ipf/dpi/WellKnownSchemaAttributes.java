/* Stand-in for Oracle Identity Platform Framework (IPF) API (oracle.idm.common.ipf.dpi.WellKnownSchemaAttributes): the identity store attributes that hold a user's well-known information, and the user state mode. */
package oracle.idm.common.ipf.dpi;

import oracle.idm.common.ipf.api.IpfApi;

public interface WellKnownSchemaAttributes {

    String getCommonIdAttr();

    String getLoginIdAttr();

    String getFirstNameAttr();

    String getLastNameAttr();

    String getEmailAttr();

    String getChallengeQuestionsAttr();

    String getChallengeResponsesAttr();

    IpfApi.Mode getMode();
}
