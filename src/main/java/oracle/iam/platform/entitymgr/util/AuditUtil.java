/*
 * Lazily creates an AuditLogger by loading an implementation class by name through reflection,
 * then keeps it in a static field for later calls.
 */
package oracle.iam.platform.entitymgr.util;

import oracle.iam.platform.entitymgr.plugin.AuditLogger;

class AuditUtil {

    private static AuditLogger _auditLogger = null;
    private static final String AUDIT_PLUGIN_NAME = "AuditEventLogger";
    
    public static AuditLogger getAuditLogger() {
        
        if (_auditLogger == null) {
            try {
                Class clz = Class.forName("oracle.iam.auditevent.impl.AuditEventManagerImpl");
                _auditLogger = (AuditLogger)clz.newInstance();
                
            } catch (Exception e) {
                // On any failure the field stays null, so the caller gets null and the next call
                // tries to load the class again.
                e.printStackTrace();
            }
        }
        return _auditLogger;
    }
}
