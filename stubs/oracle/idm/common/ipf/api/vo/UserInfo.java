/* Stand-in for Oracle Identity Platform Framework IPF API (oracle.idm.common.ipf.api.vo.UserInfo): declarations only for now. */
package oracle.idm.common.ipf.api.vo;

public class UserInfo {
}
