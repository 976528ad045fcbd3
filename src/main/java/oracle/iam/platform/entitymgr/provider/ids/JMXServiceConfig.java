/*
 * Keeps one application's mapping contexts in memory, keyed by id, and writes them back to mapping
 * MBeans reached through an MBeanServerConnection. The connection and application name given to
 * the public constructor are shared by load, createMappingContext and commit. load rebuilds the
 * map from the object names that JMXConfigUtility finds. createMappingContext and
 * addMappingContext add entries, and removeMappingContext drops them. commit then brings the
 * server in line with the map: it deletes server contexts missing from memory and commits every
 * in-memory context. Class loader, thread and timer settings are held only for callers to set and
 * read.
 */
package oracle.iam.platform.entitymgr.provider.ids;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.management.AttributeNotFoundException;
import javax.management.InstanceNotFoundException;
import javax.management.JMX;
import javax.management.MBeanException;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.management.ReflectionException;
import javax.management.remote.JMXServiceURL;

import oracle.iam.management.ovd.config.jaxb.mapper.MappingConfig;
import oracle.iam.management.ovd.config.mbeans.mapper.MappingsMXBean;
import oracle.ods.virtualization.config.ThreadImplementationConfig;
import oracle.ods.virtualization.config.TimerImplementationConfig;
import oracle.ods.virtualization.config.impl.jmx.JMXConfigUtility;
import oracle.ods.virtualization.config.impl.jmx.JMXGlobalConfig;
import oracle.ods.virtualization.config.impl.memory.MemoryGlobalConfig;
import oracle.ods.virtualization.config.impl.memory.MemoryServiceConfig;
import oracle.ods.virtualization.engine.ClassLoaderProvider;

public class JMXServiceConfig {

    protected static final String           CLASS_STRING_ARRAY = String[].class.getName();

    protected static final String           CLASS_STRING = String.class.getName();

    protected static final String           CLASS_INT = int.class.getName();

    protected static final String           CLASS_BOOLEAN = boolean.class.getName();

    private String m_appName = null;

    private MemoryGlobalConfig globalConfig = null;

    private ClassLoaderProvider classLoaderProvider;

    private Map<String, JMXMappingConfig> mappingContexts = null;

    private ThreadImplementationConfig threadConfig;

    private TimerImplementationConfig timerConfig;

    private MBeanServerConnection m_mbeanConn = null; 

    /**
     * The map starts empty, so load must run before the server's existing contexts are visible;
     * the initial capacity of 1 only sizes the HashMap.
     */
    public JMXServiceConfig(MBeanServerConnection connection, String applicationName) throws IOException, ReflectionException, InstanceNotFoundException, AttributeNotFoundException, MBeanException {

        m_appName = applicationName;
        m_mbeanConn = connection;
        mappingContexts = new HashMap<String, JMXMappingConfig>(1);
    }

    protected JMXServiceConfig(JMXServiceURL url,
                                       String userName,
                                       char[] password,
                                       String applicationName) throws IOException, ReflectionException, InstanceNotFoundException,
                                                                         AttributeNotFoundException, MBeanException 
    {

    }

    public String getName() {
        return getApplicationName();
    }

    public String getApplicationName() {
        return m_appName;
    }

    public ClassLoaderProvider getClassLoaderProvider()
    {
        return classLoaderProvider;
    }

    public void setClassLoaderProvider(final ClassLoaderProvider provider)
    {
        classLoaderProvider = provider;
    }

    public JMXGlobalConfig getGlobalConfiguration() {
        return null;    
    }


    public Class<? extends MemoryServiceConfig> getConfigurationClass()
    {
        return MemoryServiceConfig.class;
    }

    public ThreadImplementationConfig getThreadImplementationConfig()
    {
        return threadConfig;
    }

    public void setThreadImplementationConfig(final ThreadImplementationConfig config)
    {
        threadConfig = config;
    }

    public TimerImplementationConfig getTimerImplementationConfig()
    {
        return timerConfig;
    }

    public void setTimerImplementationConfig(final TimerImplementationConfig config)
    {
        timerConfig = config;
    }


    /**
     * Returns a new array of the map's keys, in HashMap order, which has no defined sequence; an
     * empty map yields an empty array.
     */
    public String[] getMappingContexts() {
        return mappingContexts.keySet().toArray(new String[0]);
    }

    public MappingConfig getMappingContext(final String mappingContextName) {
        return mappingContexts.get(mappingContextName);
    }

    /**
     * A second context with an id already present throws IllegalArgumentException and leaves the
     * map unchanged. The cast means any MappingConfig that is not a JMXMappingConfig fails with
     * ClassCastException before it is stored.
     */
    public void addMappingContext(final MappingConfig mappingConfig) {
        if (mappingContexts.get(mappingConfig.getId()) != null) {
            throw new IllegalArgumentException("Mapping context Already Exists");
        }
        
        mappingContexts.put(mappingConfig.getId(), (JMXMappingConfig) mappingConfig);
    }

    public void removeMappingContext(final String mappingContextName)
    {
        mappingContexts.remove(mappingContextName);
    }

    /**
     * The new context is bound to this instance's connection and application name, and nothing
     * reaches the server until commit; an id already in the map throws.
     */
    public void createMappingContext(final String mapCtxId)
    {
        JMXMappingConfig jmxMapCfg = new JMXMappingConfig(m_mbeanConn, m_appName, mapCtxId);
        addMappingContext(jmxMapCfg);
    }

    public void commit() throws Exception {

        commitMappingContext();
    }

    public void load() throws Exception {
        loadMappingContexts(m_mbeanConn, m_appName); 
    }

    /**
     * Clearing first discards contexts created in memory but never committed. If two object names
     * give the same id, addMappingContext throws partway through and leaves the map partly filled.
     */
    public void loadMappingContexts(MBeanServerConnection connection, String applicationName) throws Exception {

        mappingContexts.clear();
        List<ObjectName> mappingObjNames = JMXConfigUtility.getMappingContextObjectNames(connection, applicationName);
        for (ObjectName objName : mappingObjNames) {
            JMXMappingConfig jmxMappingConfig= new JMXMappingConfig(connection, objName);
            addMappingContext(jmxMappingConfig);
        }
    }

    /**
     * Compares ignoring case and returns false for a null array.
     */
    private boolean contains(String[] strArr, String strToBeChecked) {

        if (strArr == null) {
            return false;
        }

        for (String str : strArr) {
            if (str.equalsIgnoreCase(strToBeChecked)) {
                return true;
            }
        }

        return false;
    }
    
    /**
     * Example: the server holds A and B, and memory holds B and C. The first loop deletes A and
     * commits B, and the second loop commits C.
     */
    public void commitMappingContext() throws Exception {

        ObjectName mappingsObjName  = JMXConfigUtility.getMappingsObjectName(m_mbeanConn, m_appName);
        MappingsMXBean mappingsMBean = JMX.newMBeanProxy(m_mbeanConn, mappingsObjName, MappingsMXBean.class);
        String[] existingMappingCtxts = mappingsMBean.getMappingContextIds();
        // Wrapped in an ArrayList because the list returned by Arrays.asList has a fixed size and
        // cannot support the remove below.
        List<String> memMapCtxts = new ArrayList<String>(Arrays.asList(getMappingContexts()));

        for (String existingMapCtxt : existingMappingCtxts) {
            // Matching here is case-sensitive, so a server id that differs from a memory id only
            // in case is deleted, and the memory context is committed separately.
            if (!memMapCtxts.contains(existingMapCtxt)) {
                mappingsMBean.deleteMappingContext(existingMapCtxt);
            } else {
                JMXMappingConfig jmxMappingCfg = mappingContexts.get(existingMapCtxt);
                jmxMappingCfg.commit();
                // Removing ids already committed leaves only contexts unknown to the server for
                // the second loop, so no context is committed twice.
                memMapCtxts.remove(existingMapCtxt);
            }
        }

        for (String mapCtxt : memMapCtxts) {
            JMXMappingConfig jmxMappingCfg = mappingContexts.get(mapCtxt);
            jmxMappingCfg.commit();
        }
    }

}
