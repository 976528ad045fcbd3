/*
 * Gives one shared instance that reaches the OVD and IDS configuration MBeans over JMX and invokes
 * their activateChanges operation. getConnection works out on first successful use whether the
 * local domain runtime MBean server is enough or an admin server address must be found, and caches
 * that address, the secure flag, the platform id and the local connection in instance fields.
 * Remote connectors are opened by _getOrCreateConn and cached per current user and address through
 * soft references to wrappers that close the connector when finalized. getPlatformSpecificObjName
 * resolves names by pattern query on WebSphere, and the release methods close cached connectors
 * and drop them from the cache.
 */
package oracle.iam.platform.entitymgr.provider.ids;

import java.io.File;
import java.io.IOException;
import java.lang.ref.Reference;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.management.JMException;
import javax.management.MBeanServerConnection;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

import oracle.as.jmx.framework.PlatformId;
import oracle.as.jmx.framework.PortableMBeanFactory;
import oracle.as.jmx.framework.wls.spi.JMXFrameworkProviderImpl;
import oracle.iam.platform.context.ContextManager;
import oracle.jrf.Port;
import oracle.jrf.PortabilityLayerException;
import oracle.jrf.ServerPlatformSupport;
import oracle.jrf.ServerPlatformSupportFactory;

public class IDSMbeansAccess {
    /**
     * Private, so the instance built in the static initializer and handed out by getInstance is
     * the only one.
     */
    private IDSMbeansAccess() {}

    /**
     Method that triggers activate config changes for OVD using mbean
     */
    public void activateOvdChanges() throws JMException, IOException{
        // On WebSphere this resolves by query, so keys such as process need not be spelled out in
        // the name.
        ObjectName on = getPlatformSpecificObjName("com.oracle:type=OVD,context=ids,name=ServerConfig");
        MBeanServerConnection conn = getConnection();
        // Null parameter and signature arrays invoke the operation with no arguments.
        conn.invoke(on, "activateChanges", null, null);
    }

    /**
     Method that triggers activate config changes for IDS using mbean
     */
    public void activateIdsChanges() throws JMException, IOException{
        ObjectName on = getPlatformSpecificObjName("com.oracle.igf:type=Xml,name=IDSConfig");
        MBeanServerConnection conn = getConnection();
        conn.invoke(on, "activateChanges", null, null);
    }

    /**
     * Returns the local runtime server when the cached address is the not-required marker,
     * otherwise a remote connection to the admin address, falling back to the local server when
     * that cannot be had.
     */
    public MBeanServerConnection getConnection() throws IOException{
        final String METHOD_NAME = "getConnection";
        MBeanServerConnection conn = null;

        // Discovery runs only while no address is cached; a failed attempt leaves it null, so the
        // next call tries again.
        if (mAdminServerAddress == null) {

            if(PlatformId.WEBLOGIC.equals(_getCurrentRuntimePlatformId())){
              mRuntimeConn = JMXFrameworkProviderImpl.getDomainRuntimeMBeanServer();
            }

            if(mRuntimeConn != null){
              // The marker makes later calls skip discovery and return the local connection
              // directly.
              mAdminServerAddress = _ADDR_NOT_REQD;
            } else {
                try {

                    // This local server is used to read the admin attributes on WebLogic and as
                    // the read-only fallback.
                    mRuntimeConn = new PortableMBeanFactory().getMBeanServer();
                    String adminHost = null;
                    // If no node yields a port, host stays null and port stays -1, and the address
                    // built below becomes the text null:-1.
                    int adminPort = -1;

                    // Non-WebLogic: look up the deployment manager's IIOP address on the cell's nodes
                    if (!PlatformId.WEBLOGIC.equals(_getCurrentRuntimePlatformId())) {

                        ServerPlatformSupport sps = ServerPlatformSupportFactory.getInstance();
                        String cellName = sps.getDomainName();
                        Port dmgrAddress = null;

                        String domainCfgDir = sps.getDomainConfigDirectory();
                        // The cell directory is taken as the parent of the domain config
                        // directory, and its nodes subdirectory names the nodes to search.
                        File cellCfgDir = new File(domainCfgDir).getParentFile();
                        String[] allNodeNames = (new File(cellCfgDir,"nodes")).list();
                        for (String nodeName : allNodeNames) {
                            LOGGER.logp(Level.FINE, CLASS_NAME, METHOD_NAME, "Checking node {0} for dmgr...", nodeName);
                            StringBuilder serverIdBuilder = new StringBuilder(128);
                            // For cell c1 and node n1 the id is /Cell:c1/Node:n1/Server:dmgr.
                            serverIdBuilder.append("/Cell:").append(cellName).append("/Node:").append(nodeName);
                            serverIdBuilder.append("/Server:dmgr");
                            try {
                                // A node with no dmgr server raises PortabilityLayerException,
                                // which is logged at FINE before the loop moves to the next node.
                                dmgrAddress = sps.getPortConfig(serverIdBuilder.toString()).getServerPort("iiop");
                            } catch (PortabilityLayerException ex) {
                                LOGGER.log(Level.FINE, ex.getMessage(), ex);
                            }
                            // The first node that yields an IIOP port wins and ends the search.
                            if (dmgrAddress != null) {
                                adminHost = dmgrAddress.getHost();
                                adminPort = dmgrAddress.getPort();
                                break;
                            }
                        }
                    } else {
                        // Reached on WebLogic only when the domain runtime server was unavailable;
                        // the admin host, port and secure flag come from the ServerRuntime MBean.
                        ObjectName serverRuntime = (ObjectName)mRuntimeConn.getAttribute(_RT_SERVICE_MBEAN_NAME, "ServerRuntime");
                        adminHost = (String)mRuntimeConn.getAttribute(serverRuntime, "AdminServerHost");
                        adminPort = (Integer)mRuntimeConn.getAttribute(serverRuntime, "AdminServerListenPort");
                        mAdminServerSecure = (Boolean)mRuntimeConn.getAttribute(serverRuntime, "AdminServerListenPortSecure");
                    }

                    // A host with a colon that is not already bracketed is an IPv6 literal:
                    // fe80::1 on port 7001 becomes [fe80::1]:7001, while adminhost becomes
                    // adminhost:7001.
                    if (adminHost != null && adminHost.indexOf(':') >= 0 && adminHost.charAt(0) != '[') {
                        mAdminServerAddress = new StringBuilder(64).append('[').append(adminHost)
                            .append("]:").append(adminPort).toString();
                    } else {
                        mAdminServerAddress = new StringBuilder(64).append(adminHost).append(':')
                            .append(adminPort).toString();
                    }
                } catch (Exception ex) {
                    // The address stays null here even though the local connection may already be
                    // set.
                    LOGGER.log(Level.SEVERE, ex.getMessage());
                }
            }
            LOGGER.logp(Level.FINE, CLASS_NAME, METHOD_NAME, "Runtime mbean server connection domain = {0}, Admin server address = {1}", new Object[]{mRuntimeConn != null ? mRuntimeConn.getDefaultDomain() : null, mAdminServerAddress});
        }

        if(_ADDR_NOT_REQD.equals(mAdminServerAddress)){
            conn = mRuntimeConn;
        } else {
          try {
            if (mAdminServerAddress != null) {
                // No user name or password is passed, and the platform id is the one cached by
                // _getCurrentRuntimePlatformId.
                conn = _getOrCreateConn(mAdminServerAddress, mAdminServerSecure, null, null,
                    mRuntimePlatformId);
            }
          } catch (IOException ex) {
            LOGGER.log(Level.SEVERE, ex.getMessage());
          }
          // Null when discovery failed, when opening the connector threw, or when the platform is
          // neither WebLogic nor WebSphere.
          if (conn == null) {
            // That is, if we were not able to connect to the AdminServer, we will
            // use the local view mbeans
            conn = mRuntimeConn;
            LOGGER.log(Level.WARNING, "Connection is read only");
          }
        }

        return conn;
    }

    /**
     * Reuses the cached connector for the current user and address if it is still reachable and
     * answers; otherwise builds a platform-specific environment and URL, connects, and caches the
     * new connector. An IOException from connecting reaches the caller, and a platform other than
     * WebLogic or WebSphere yields null.
     */
    private MBeanServerConnection _getOrCreateConn(final String address, final boolean secure,
            final String username, final String password, final PlatformId platform)
            throws IOException{

        final String METHOD_NAME = "_getOrCreateConn";
        MBeanServerConnection conn = null;
        String userAndAddress = _prefixCurrentUserToAddress(address);
        // A soft reference may have been cleared by the garbage collector, in which case a new
        // connector is opened below.
        Reference<ConnectorAutoCloser> ref = mConnsByUserAndAddress.get(userAndAddress);
        if(ref != null){
            ConnectorAutoCloser cac = ref.get();
            if(cac != null){
                JMXConnector jc = cac.get();
                try{
                    // A failing cached connector is logged and replaced, since the new one
                    // overwrites the map entry.
                    conn = jc.getMBeanServerConnection();
                } catch (IOException ex) {
                    LOGGER.log(Level.SEVERE, ex.getMessage());
                }
            }
        }

        if(conn == null){
            Map<String,Object> env = new HashMap<String, Object>();
            // Limits waiting on a remote request to 20 seconds, given in milliseconds.
            env.put("jmx.remote.x.request.waiting.timeout", _CONN_WAIT_TIMEOUT);
            String url = null;
            if (PlatformId.WEBLOGIC.equals(platform)) {
               
               StringBuilder urlBuilder = new StringBuilder(128);
               
               // HashMap accepts null values, so these entries are present even when no
               // credentials are given.
               env.put("java.naming.security.principal", username);
               env.put("java.naming.security.credentials", password);
               env.put("jmx.remote.protocol.provider.pkgs", "weblogic.management.remote");
               if (secure) {
                  urlBuilder.append("service:jmx:t3s://");
               } else {
                  urlBuilder.append("service:jmx:t3://");
               }
               urlBuilder.append(address).append("/jndi/weblogic.management.mbeanservers.domainruntime");
               url = urlBuilder.toString();
               LOGGER.logp(Level.FINE, CLASS_NAME, METHOD_NAME, "Connecting to service URL {0}...", url);

            } else if (PlatformId.WEBSPHERE.equals(platform)) {
               String protocol;
               if (secure) {
                  protocol = "iiops:";
               } else {
                  protocol = "iiop:";
               }
               StringBuilder providerUrlBuilder = new StringBuilder(64);
               // For example corbaloc:iiop:dmgrhost:9809/WsnAdminNameService.
               providerUrlBuilder.append("corbaloc:").append(protocol).append(address).append("/WsnAdminNameService");
               env.put("java.naming.provider.url", providerUrlBuilder.toString());
               env.put("java.naming.factory.initial", "com.ibm.websphere.naming.WsnInitialContextFactory");
               // Credentials are added only when a user name is given.
               if (username != null) {
                  env.put("jmx.remote.credentials", new String[]{ username, password });
               }
               url = "service:jmx:rmi:///jndi/JMXConnector";
               LOGGER.logp(Level.FINE, CLASS_NAME, METHOD_NAME, "Connecting using provider {0}...", providerUrlBuilder);
            }


            // No URL means an unsupported platform, and null is returned.
            if(url != null){
                JMXConnector jc = JMXConnectorFactory.connect(new JMXServiceURL(url), env);
                conn = jc.getMBeanServerConnection();
                try{
                  // The connection is returned even if caching fails; it is then just not reused.
                  ConnectorAutoCloser cac = new ConnectorAutoCloser(jc);
                  ref = new SoftReference<ConnectorAutoCloser>(cac);
                  mConnsByUserAndAddress.put(userAndAddress, ref);
                } catch (Exception ex) {
                    LOGGER.log(Level.SEVERE, ex.getMessage());
                }
            }
        }


        return conn;
    }

    /**
     * Cached after the first success; on failure null is returned and the lookup is retried on the
     * next call, and null sends getConnection down the dmgr search path.
     */
    private PlatformId _getCurrentRuntimePlatformId() {
        final String METHOD_NAME = "_getCurrentRuntimePlatformId";
        if (mRuntimePlatformId == null) {
            try {
                //get platform support utility
                mRuntimePlatformId = new PortableMBeanFactory().getPlatformSupport().getPlatformId();
                LOGGER.logp(Level.FINE, CLASS_NAME, METHOD_NAME, "Platform = {0}", mRuntimePlatformId);
            } catch (Exception ex) {
                LOGGER.log(Level.SEVERE, ex.getMessage());
            }
        }
        return mRuntimePlatformId;
    }

    /** Returns an instance of the specified ObjectName.
     * Extra behavior over ObjectName.getInstance(String) method to handle potentially
     * different domains under different environments such as WLS & WAS.
     */
    public ObjectName getPlatformSpecificObjName(String name) throws IOException, MalformedObjectNameException{
        // On WebSphere, for IDSConfig the first pattern is
        // com.oracle.igf:type=Xml,name=IDSConfig,process=dmgr,*, and the broader ,* pattern is
        // tried only if it matches nothing. The first match wins, and null comes back when neither
        // matches.
        PlatformId platform = _getCurrentRuntimePlatformId();
        ObjectName on = null;
        if (PlatformId.WEBSPHERE.equals(platform)) {
            String[] patternSuffixes = new String[]{",process=dmgr,*", ",*"};
            for(String suffix : patternSuffixes){
                ObjectName pattern = ObjectName.getInstance(name + suffix);
                // Each query goes through getConnection, so it may trigger discovery.
                Iterator<ObjectName> it = getConnection().queryNames(pattern, null).iterator();
                if(it.hasNext()){
                    on = it.next();
                    break;
                }
            }
        } else {
            on = ObjectName.getInstance(name);
        }
        return on;
    }

    /** Releases the JMXConnector associated with jmxTransportAddress asynchronously */
    public void releaseConnectionAsync(final String jmxTransportAddress){
        // The single-thread executor runs releases one at a time, in submission order, off the
        // caller's thread.
        EXECUTOR.submit(new Runnable(){
            public void run() {
                // The user prefix is computed on the executor thread when the task runs.
                String userAndAddress = _prefixCurrentUserToAddress(jmxTransportAddress);
                _releaseConnection(userAndAddress);
            }
        });
    }

    public void releaseAllConnections(){

        Set<String> usersAndAddresses = mConnsByUserAndAddress.keySet();
        // Each pass releases one key, and _releaseConnection removes it, so the loop ends once the
        // live key view is drained.
        while(!mConnsByUserAndAddress.isEmpty()){
            String userAndAddress = usersAndAddresses.iterator().next();
            _releaseConnection(userAndAddress);
        }

    }

    /**
     * The entry is removed even when the wrapper was already collected or closing throws.
     */
    private void _releaseConnection(String userAndAddress){
        Reference<ConnectorAutoCloser> ref = mConnsByUserAndAddress.get(userAndAddress);
        if(ref != null){
            try{
                ConnectorAutoCloser cac = ref.get();
                if(cac != null){
                    cac.release();
                }
            } catch (IOException ex) {
                LOGGER.log(Level.SEVERE, ex.getMessage());
            }
            mConnsByUserAndAddress.remove(userAndAddress);
        }
    }

    /**
     * With current user user1 and address adminhost:7001 the key is user1@adminhost:7001; with no
     * user it is the bare address.
     */
    private String _prefixCurrentUserToAddress(String transportAddress){
        String userAndAddress;
        String currentUser = ContextManager.getOIMUser();
        if(currentUser != null){
            userAndAddress = new StringBuilder(currentUser.length() + 1 + transportAddress.length())
                    .append(currentUser).append('@').append(transportAddress).toString();
        } else {
            userAndAddress = transportAddress;
        }
        return userAndAddress;
    }

    /**
     * A Boolean is unboxed and a String is parsed with Boolean.valueOf; anything else, including
     * null, gives false.
     */
    private boolean _toBoolean(Object o){
        boolean value = false;
        if(o instanceof Boolean){
            value = (Boolean)o;
        } else if(o instanceof String){
            value = Boolean.valueOf((String)o);
        }
        return value;
    }

    /**
     * Set either from the WebLogic domain runtime server or from PortableMBeanFactory.
     */
    private MBeanServerConnection mRuntimeConn;
    /**
     * Null until discovery succeeds, then either the not-required marker or a host:port admin
     * address.
     */
    private String mAdminServerAddress;
    /**
     * Set only on the WebLogic admin path and false otherwise; it chooses the secure URL scheme.
     */
    private boolean mAdminServerSecure;
    private PlatformId mRuntimePlatformId;
    /**
     * A concurrent map, because releases run on the executor thread while other threads read and
     * write entries.
     */
    private Map<String,Reference<ConnectorAutoCloser>> mConnsByUserAndAddress = new ConcurrentHashMap<String, Reference<ConnectorAutoCloser>>();

    /**
     * Holds a connector so that a cleared soft reference still leads to it being closed, through
     * finalize.
     */
    private static class ConnectorAutoCloser{
        private ConnectorAutoCloser(JMXConnector jc){
            mJC = jc;
        }

        private JMXConnector get(){
            return mJC;
        }

        private void release() throws IOException{
            mJC.close();
            // Clearing the field keeps finalize from closing the connector a second time.
            mJC = null;
        }

        @Override
        protected void finalize() throws IOException{
            if(mJC != null) release();
        }
        private JMXConnector mJC;
    }

    private static final IDSMbeansAccess mInstance;
    private static final ExecutorService EXECUTOR;
    private static final String CLASS_NAME = IDSMbeansAccess.class.getName();
    private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);

    /**
     * A marker that cannot be mistaken for a host:port address.
     */
    private static final String _ADDR_NOT_REQD = "/*NOTREQUIRED*/";
    private static final String _ADMIN_HOST_ATTR_NAME = "AdminServerHost";
    private static final String _ADMIN_PORT_ATTR_NAME = "AdminServerListenPort";
    private static final String _ADMIN_SECURE_ATTR_NAME = "AdminServerListenPortSecure";
    private static final String _SERVER_RUNTIME_ATTR_NAME = "ServerRuntime";
    private static ObjectName _RT_SERVICE_MBEAN_NAME;
    private static final long _CONN_WAIT_TIMEOUT = 20000L;

    static {
        mInstance = new IDSMbeansAccess();
        EXECUTOR = Executors.newSingleThreadExecutor();
        try{
            // Only the WebLogic branch of getConnection reads this name.
            _RT_SERVICE_MBEAN_NAME = ObjectName.getInstance("com.bea:Type=weblogic.management.mbeanservers.runtime.RuntimeServiceMBean,Name=RuntimeService");
        } catch (MalformedObjectNameException ex) {
            LOGGER.log(Level.FINE, ex.getMessage());
            _RT_SERVICE_MBEAN_NAME = null;
        }

    }

    public static IDSMbeansAccess getInstance(){
        return mInstance;
    }

}
