/* Stand-in for Oracle Identity Platform Framework IPF API (oracle.idm.common.ipf.api.vo.UserId): declarations only for now. */
package oracle.idm.common.ipf.api.vo;

public class UserId {

    public UserId() {
    }
}
