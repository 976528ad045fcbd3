/* Stand-in for Oracle Identity Platform Framework (IPF) API: the IpfApi (oracle.idm.common.ipf.api.IdStoreIpfApi) that Platform.getBean gives; the user information is the identity store attributes as they are kept, handed through unchanged. */
package oracle.idm.common.ipf.api;

import java.util.HashMap;
import java.util.Map;

import oracle.idm.common.ipf.api.vo.UserId;
import oracle.idm.common.ipf.api.vo.UserInfo;

public class IdStoreIpfApi implements IpfApi {

    public IdStoreIpfApi() {
    }

    @Override
    public UserInfo getInfoFromIdStoreAttrs(UserId userId, int infoFlags, Map<String, Object> idStoreAttrs, Object arg3,
        Object arg4, Object arg5, Object arg6) {
        return new UserInfo(idStoreAttrs);
    }

    @Override
    public Map<String, Object> getIdStoreAttrsFromInfo(UserInfo info, int attrFlags, boolean arg2, boolean arg3,
        Object arg4) {
        return new HashMap<String, Object>(info.getAttributes());
    }
}
