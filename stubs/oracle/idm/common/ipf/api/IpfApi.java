/* Stand-in for Oracle Identity Platform Framework (IPF) API (oracle.idm.common.ipf.api.IpfApi): turns identity store attributes into user information and back; the implementation is looked up with Platform.getBean (META-INF/services). */
package oracle.idm.common.ipf.api;

import java.util.Map;

import oracle.idm.common.ipf.api.exception.PasswordManagementException;
import oracle.idm.common.ipf.api.vo.UserId;
import oracle.idm.common.ipf.api.vo.UserInfo;

public interface IpfApi {

    enum Mode {
        ORACLE, OBLIX, NONE
    }

    UserInfo getInfoFromIdStoreAttrs(UserId userId, int infoFlags, Map<String, Object> idStoreAttrs, Object arg3,
        Object arg4, Object arg5, Object arg6) throws PasswordManagementException;

    Map<String, Object> getIdStoreAttrsFromInfo(UserInfo info, int attrFlags, boolean arg2, boolean arg3,
        Object arg4) throws PasswordManagementException;
}
