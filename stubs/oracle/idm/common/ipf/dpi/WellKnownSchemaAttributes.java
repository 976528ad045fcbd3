/* Stand-in for Oracle Identity Platform Framework IPF API (oracle.idm.common.ipf.dpi.WellKnownSchemaAttributes): declarations only for now. */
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
