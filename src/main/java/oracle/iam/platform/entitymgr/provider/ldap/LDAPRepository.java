/*
 * Turns the url, binddn and password parameters into a JNDI environment that uses the JDK LDAP
 * context factory with simple authentication. It opens a new directory context from that
 * environment on each request and closes it on return. initialize must run before getConnection,
 * because it builds the shared environment.
 */
package oracle.iam.platform.entitymgr.provider.ldap;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.ldap.InitialLdapContext;

import oracle.iam.platform.entitymgr.spi.entity.Repository;
import oracle.iam.platform.entitymgr.vo.ConnectivityException;
import oracle.iam.platform.entitymgr.vo.Schema;
import oracle.iam.platform.entitymgr.vo.SchemaModification;

/**
 * An implementation of {@link Repository} for an LDAP directory.
 * <p/>
 * The parameters given to initialize() name the directory ("url", such as
 * ldap://host:port) and the account to bind as ("binddn", "password").
 * getConnection() opens an {@link InitialLdapContext} bound so;
 * returnConnection() closes it.
 */
public class LDAPRepository implements Repository {

   protected static final String URL_PARAM = "url";
   protected static final String BINDDN_PARAM = "binddn";
   protected static final String PASSWORD_PARAM = "password";

   /**
    * Built by initialize and reused by every getConnection call; it is null until initialize has
    * run.
    */
   private Hashtable<String, Object> env;

   /**
    * Each call replaces the whole environment. All three parameters must be present, because
    * Hashtable refuses null values and a missing one makes put throw NullPointerException.
    */
   public void initialize(HashMap<String, Object> params) {
      env = new Hashtable<String, Object>();
      env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
      env.put(Context.PROVIDER_URL, params.get(URL_PARAM));
      env.put(Context.SECURITY_AUTHENTICATION, "simple");
      env.put(Context.SECURITY_PRINCIPAL, params.get(BINDDN_PARAM));
      env.put(Context.SECURITY_CREDENTIALS, params.get(PASSWORD_PARAM));
   }

   public Object getConnection() throws ConnectivityException {
      try {
         // Each call binds a fresh context with no pooling, so every connection handed out must be
         // passed back to returnConnection to be closed.
         return new InitialLdapContext(env, null);
      }
      catch (NamingException e) {
         // Bind or connection failures from JNDI reach the caller as ConnectivityException, with
         // the NamingException as the cause.
         throw new ConnectivityException(e);
      }
   }

   /**
    * The connection must be the Context from getConnection, and it is closed whatever
    * isConnectionValid says.
    */
   public void returnConnection(Object connection, boolean isConnectionValid) throws ConnectivityException {
      try {
         ((Context) connection).close();
      }
      catch (NamingException e) {
         throw new ConnectivityException(e);
      }
   }

   public List<String> getEntityTypes() {
      throw new UnsupportedOperationException();
   }

   public Schema getSchema(String entityType) {
      throw new UnsupportedOperationException();
   }

   public void updateSchema(String entityType, SchemaOperation operation, List<SchemaModification> modifications) {
      throw new UnsupportedOperationException();
   }
}
