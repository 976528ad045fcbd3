/* Stand-in for the directory server's management side: the mappings MBean of an OVD application (com.oracle:type=OVD.Mappings,context=<app>,name=Mappings), one MBean per mapping context. */
package oracle.ods.virtualization.mbeans;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.management.JMException;
import javax.management.MBeanServer;
import javax.management.ObjectName;

import oracle.iam.management.ovd.config.mbeans.mapper.MappingsMXBean;

public class Mappings implements MappingsMXBean {

    private final MBeanServer server;
    private final String appName;
    private final ServerConfig serverConfig;
    private final Map<String, ObjectName> contexts = new LinkedHashMap<String, ObjectName>();

    Mappings(MBeanServer server, String appName, ServerConfig serverConfig) {
        this.server = server;
        this.appName = appName;
        this.serverConfig = serverConfig;
    }

    static ObjectName objectName(String appName) throws JMException {
        return ObjectName.getInstance("com.oracle:type=OVD.Mappings,context=" + appName + ",name=Mappings");
    }

    public synchronized String[] getMappingContextIds() {
        return contexts.keySet().toArray(new String[0]);
    }

    public synchronized ObjectName createMappingContext(String mappingContextId) {
        if (contexts.containsKey(mappingContextId)) {
            throw new IllegalArgumentException("Mapping context exists: " + mappingContextId);
        }
        try {
            ObjectName name = ObjectName.getInstance("com.oracle:type=OVD.MappingContext,context=" + appName
                                                     + ",name=" + mappingContextId);
            server.registerMBean(new MappingContext(serverConfig), name);
            contexts.put(mappingContextId, name);
            serverConfig.changed();
            return name;
        } catch (JMException e) {
            throw new IllegalStateException(e);
        }
    }

    public synchronized void deleteMappingContext(String mappingContextId) {
        ObjectName name = contexts.remove(mappingContextId);
        if (name == null) {
            throw new IllegalArgumentException("No mapping context " + mappingContextId);
        }
        try {
            server.unregisterMBean(name);
        } catch (JMException e) {
            throw new IllegalStateException(e);
        }
        serverConfig.changed();
    }
}
