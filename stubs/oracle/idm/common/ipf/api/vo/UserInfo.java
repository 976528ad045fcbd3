/* Stand-in for Oracle Identity Platform Framework (IPF) API (oracle.idm.common.ipf.api.vo.UserInfo): a user's information, the identity store attributes it was made from. */
package oracle.idm.common.ipf.api.vo;

import java.util.HashMap;
import java.util.Map;

public class UserInfo {

    private final Map<String, Object> attributes;

    public UserInfo(Map<String, Object> attributes) {
        this.attributes = new HashMap<String, Object>(attributes);
    }

    public Map<String, Object> getAttributes() {
        return attributes;
    }
}
