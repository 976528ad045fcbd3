/* Stand-in for the directory server's management side: deploys its MBeans (OVD application "ids" with mapping context OIMProfile, IDS configuration of profile OIMProfile) into an MBean server. */
package oracle.ods.virtualization.mbeans;

import javax.management.JMException;
import javax.management.MBeanServer;
import javax.management.ObjectName;

public final class DirectoryMBeans {

    private DirectoryMBeans() {
    }

    /**
     * Registers, once per MBean server: the OVD {@code ServerConfig} and mappings of application "ids" with an
     * empty mapping context "OIMProfile"; the IDS {@code IDSConfig} and the entity configuration "OIMProfile"
     * with entities User and Group, no attributes yet.
     */
    public static synchronized void deploy(MBeanServer server) {
        try {
            ObjectName ovdConfigName = ObjectName.getInstance("com.oracle:type=OVD,context=ids,name=ServerConfig");
            if (server.isRegistered(ovdConfigName)) {
                return;
            }
            ServerConfig ovdConfig = new ServerConfig();
            Mappings mappings = new Mappings(server, "ids", ovdConfig);
            server.registerMBean(mappings, Mappings.objectName("ids"));
            mappings.createMappingContext("OIMProfile");
            ovdConfig.activateChanges();
            server.registerMBean(ovdConfig, ovdConfigName);

            ServerConfig idsConfig = new ServerConfig();
            server.registerMBean(new EntityConfig(idsConfig, "User", "Group"),
                                 ObjectName.getInstance("com.oracle.igf:type=Xml.EntityConfig,name=OIMProfile"));
            server.registerMBean(idsConfig, ObjectName.getInstance("com.oracle.igf:type=Xml,name=IDSConfig"));
        } catch (JMException e) {
            throw new IllegalStateException(e);
        }
    }
}
