/* Stand-in for Oracle Identity Platform Framework (IPF) API (oracle.idm.common.ipf.api.vo.UserId): the id of the user some information is about; the callers leave it empty. */
package oracle.idm.common.ipf.api.vo;

public class UserId {

    public UserId() {
    }
}
