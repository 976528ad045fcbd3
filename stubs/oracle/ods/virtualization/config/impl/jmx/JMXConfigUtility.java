/* Stand-in for Oracle Virtual Directory (oracle.ods.virtualization.config.impl.jmx.JMXConfigUtility): looks up the names of an OVD application's mapping MBeans on an MBean server connection. */
package oracle.ods.virtualization.config.impl.jmx;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.management.MBeanServerConnection;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;

/**
 * The mappings MBean of application <i>app</i> is
 * {@code com.oracle:type=OVD.Mappings,context=app,name=Mappings}, the MBean of its mapping context <i>id</i>
 * {@code com.oracle:type=OVD.MappingContext,context=app,name=id}.
 */
public final class JMXConfigUtility {

    private JMXConfigUtility() {
    }

    /**
     * @return the name of the application's mappings MBean, null if the application has none
     */
    public static ObjectName getMappingsObjectName(MBeanServerConnection conn, String appName)
        throws IOException, MalformedObjectNameException {
        List<ObjectName> names = query(conn, "com.oracle:type=OVD.Mappings,context=" + appName + ",*");
        return names.isEmpty() ? null : names.get(0);
    }

    /**
     * @return the names of the MBeans of the application's mapping contexts
     */
    public static List<ObjectName> getMappingContextObjectNames(MBeanServerConnection conn, String appName)
        throws IOException, MalformedObjectNameException {
        return query(conn, "com.oracle:type=OVD.MappingContext,context=" + appName + ",*");
    }

    /**
     * @return the name of the MBean of the application's mapping context, null if there is none
     */
    public static ObjectName getMappingContextObjectName(MBeanServerConnection conn, String appName,
                                                         String mappingContextId)
        throws IOException, MalformedObjectNameException {
        ObjectName name = ObjectName.getInstance("com.oracle:type=OVD.MappingContext,context=" + appName
                                                 + ",name=" + mappingContextId);
        return conn.isRegistered(name) ? name : null;
    }

    private static List<ObjectName> query(MBeanServerConnection conn, String pattern)
        throws IOException, MalformedObjectNameException {
        Set<ObjectName> found = conn.queryNames(ObjectName.getInstance(pattern), null);
        List<ObjectName> names = new ArrayList<ObjectName>(found);
        Collections.sort(names);
        return names;
    }
}
