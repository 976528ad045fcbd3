/*
 * Stand-in for Oracle Internet Directory (OID), the directory server the LDAP data provider keeps its
 * entities in: UnboundID's in-memory directory server, started in-process on a free port of this
 * machine, with its changelog (cn=changelog) on. What it adds to UnboundID to answer as OID does:
 * - the orcl* attributes the provider writes (orclguid, orclaccountenabled, orclaccountlocked,
 *   orclpwdchangerequired, orclpwdexpirationdate, orclupdateby), operational so that any entry may
 *   carry them, and the object class orclIDXPerson the provider reserves entries with;
 * - on add, a generated orclguid and the superior classes of the entry's object classes;
 * - changelog entries read back with OID's targetguid (the orclguid of the changed entry) and, for a
 *   rename, OID's changes text (newrdn, deleteoldrdn, newsupdn).
 */
package oracle.ldap.oid;

import java.net.InetAddress;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldap.listener.interceptor.InMemoryInterceptedAddRequest;
import com.unboundid.ldap.listener.interceptor.InMemoryInterceptedAddResult;
import com.unboundid.ldap.listener.interceptor.InMemoryInterceptedDeleteRequest;
import com.unboundid.ldap.listener.interceptor.InMemoryInterceptedDeleteResult;
import com.unboundid.ldap.listener.interceptor.InMemoryInterceptedModifyDNResult;
import com.unboundid.ldap.listener.interceptor.InMemoryInterceptedModifyResult;
import com.unboundid.ldap.listener.interceptor.InMemoryInterceptedSearchEntry;
import com.unboundid.ldap.listener.interceptor.InMemoryOperationInterceptor;
import com.unboundid.ldap.sdk.AddRequest;
import com.unboundid.ldap.sdk.DN;
import com.unboundid.ldap.sdk.Entry;
import com.unboundid.ldap.sdk.LDAPException;
import com.unboundid.ldap.sdk.LDAPResult;
import com.unboundid.ldap.sdk.RDN;
import com.unboundid.ldap.sdk.ReadOnlyModifyDNRequest;
import com.unboundid.ldap.sdk.ResultCode;
import com.unboundid.ldap.sdk.SearchResultEntry;
import com.unboundid.ldap.sdk.schema.ObjectClassDefinition;
import com.unboundid.ldap.sdk.schema.Schema;

public final class InMemoryOID extends InMemoryOperationInterceptor {

    public static final String GUID = "orclguid";

    private static final DN CHANGELOG = new DN(new RDN("cn", "changelog"));

    private static final String STRING = "EQUALITY caseIgnoreMatch SUBSTR caseIgnoreSubstringsMatch"
            + " SYNTAX 1.3.6.1.4.1.1466.115.121.1.15 SINGLE-VALUE USAGE directoryOperation )";

    private final Schema schema;

    private final InMemoryDirectoryServer server;

    /** orclguid and changes text of the changes made through the listener, by change number */
    private final Map<Long, String[]> changes = new ConcurrentHashMap<Long, String[]>();

    /** orclguid of the entries being deleted, by DN */
    private final Map<DN, String> deleting = new ConcurrentHashMap<DN, String>();

    /**
     * Starts the directory on a free port of this machine.
     *
     * @param bindDN   the administrator the clients bind as
     * @param password the administrator's password
     * @param baseDNs  the naming contexts
     */
    public InMemoryOID(String bindDN, String password, String... baseDNs) throws Exception {
        Entry orcl = new Entry("cn=schema");
        String[] attrs = { GUID, "orclaccountenabled", "orclaccountlocked", "orclpwdchangerequired",
                "orclpwdexpirationdate", "orclupdateby" };
        for (int i = 0; i < attrs.length; i++) {
            // 1.3.6.1.4.1.32473: the enterprise number set aside for examples (RFC 5612)
            orcl.addAttribute("attributeTypes", "( 1.3.6.1.4.1.32473.1.1." + (i + 1) + " NAME '" + attrs[i] + "' "
                    + STRING);
        }
        orcl.addAttribute("objectClasses",
                "( 1.3.6.1.4.1.32473.1.2.1 NAME 'orclIDXPerson' SUP inetOrgPerson STRUCTURAL )");
        schema = Schema.mergeSchemas(Schema.getDefaultStandardSchema(), new Schema(orcl));

        InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig(baseDNs);
        config.addAdditionalBindCredentials(bindDN, password);
        config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap",
                InetAddress.getByName("localhost"), 0, null));
        config.setSchema(schema);
        config.setMaxChangeLogEntries(Integer.MAX_VALUE);
        config.addInMemoryOperationInterceptor(this);
        server = new InMemoryDirectoryServer(config);
        server.startListening();
    }

    public InMemoryDirectoryServer getServer() {
        return server;
    }

    /** @return ldap://localhost:port */
    public String getURL() {
        return "ldap://localhost:" + server.getListenPort();
    }

    public void shutDown() {
        server.shutDown(true);
    }

    @Override
    public void processAddRequest(InMemoryInterceptedAddRequest request) throws LDAPException {
        AddRequest add = request.getRequest().duplicate();
        Entry entry = add.toEntry();
        for (String name : entry.getObjectClassValues()) {
            ObjectClassDefinition oc = schema.getObjectClass(name);
            if (oc != null) {
                for (ObjectClassDefinition sup : oc.getSuperiorClasses(schema, true)) {
                    entry.addAttribute("objectClass", sup.getNameOrOID());
                }
            }
        }
        if (!entry.hasAttribute(GUID)) {
            entry.addAttribute(GUID, UUID.randomUUID().toString().replace("-", "").toUpperCase());
        }
        request.setRequest(new AddRequest(entry, add.getControls()));
    }

    @Override
    public void processAddResult(InMemoryInterceptedAddResult result) {
        logged(result.getResult(), result.getRequest().getAttribute(GUID).getValue(), null);
    }

    @Override
    public void processModifyResult(InMemoryInterceptedModifyResult result) {
        logged(result.getResult(), guidOf(result.getRequest().getDN()), null);
    }

    @Override
    public void processModifyDNResult(InMemoryInterceptedModifyDNResult result) {
        ReadOnlyModifyDNRequest request = result.getRequest();
        try {
            String superior = request.getNewSuperiorDN();
            DN parent = superior != null ? new DN(superior) : new DN(request.getDN()).getParent();
            StringBuilder text = new StringBuilder("newrdn: ").append(request.getNewRDN())
                    .append("\ndeleteoldrdn: ").append(request.deleteOldRDN() ? 1 : 0).append('\n');
            if (superior != null) {
                text.append("newsupdn: ").append(superior).append('\n');
            }
            logged(result.getResult(), guidOf(new DN(new RDN(request.getNewRDN()), parent).toString()),
                    text.toString());
        } catch (LDAPException e) {
            // not a valid DN: the directory refused the rename already
        }
    }

    @Override
    public void processDeleteRequest(InMemoryInterceptedDeleteRequest request) throws LDAPException {
        String guid = guidOf(request.getRequest().getDN());
        if (guid != null) {
            deleting.put(new DN(request.getRequest().getDN()), guid);
        }
    }

    @Override
    public void processDeleteResult(InMemoryInterceptedDeleteResult result) {
        try {
            logged(result.getResult(), deleting.remove(new DN(result.getRequest().getDN())), null);
        } catch (LDAPException e) {
            // not a valid DN: the directory refused the delete already
        }
    }

    @Override
    public void processSearchEntry(InMemoryInterceptedSearchEntry result) {
        SearchResultEntry entry = result.getSearchEntry();
        try {
            DN dn = entry.getParsedDN();
            String[] change = CHANGELOG.equals(dn.getParent())
                    ? changes.get(Long.valueOf(dn.getRDN().getAttributeValues()[0])) : null;
            if (change != null) {
                Entry oid = entry.duplicate();
                if (change[0] != null) {
                    oid.addAttribute("targetguid", change[0]);
                }
                if (change[1] != null) {
                    oid.addAttribute("changes", change[1]);
                }
                result.setSearchEntry(oid);
            }
        } catch (LDAPException e) {
            // the server's own entries have valid DNs
        }
    }

    /** Keeps what OID writes beside UnboundID's last changelog entry: the one of this change. */
    private void logged(LDAPResult result, String guid, String text) {
        if (result.getResultCode() == ResultCode.SUCCESS) {
            try {
                changes.put(server.getRootDSE().getAttributeValueAsLong("lastChangeNumber"),
                        new String[] { guid, text });
            } catch (LDAPException e) {
                // the root DSE is the server's own
            }
        }
    }

    private String guidOf(String dn) {
        try {
            Entry entry = server.getEntry(dn, GUID);
            return entry == null ? null : entry.getAttributeValue(GUID);
        } catch (LDAPException e) {
            return null;
        }
    }
}
