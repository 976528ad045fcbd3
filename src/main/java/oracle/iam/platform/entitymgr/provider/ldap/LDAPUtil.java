/*
 * Static helpers that read and write directory entries over JNDI and turn the directory's text
 * formats into the entity layer's values. The search-based lookups build a filter, run it through
 * the traced search wrappers and close the enumeration in a finally block; where a caller's id
 * goes into a filter, it passes through sanitize first. getSearchFilter turns a SearchCriteria
 * tree into an LDAP filter string. parseChangelog sends one changelog entry's text, by change
 * type, to one of three parsers: the add parser returns plain values or subtype maps, the modify
 * parser returns ModValue operations and the rename parser returns RDN changes. createSubcontext
 * and modifyAttributes work on two copies of their input: in one the userpassword value is masked
 * for the trace line, in the other it is decrypted before the context sees it. Every wrapper
 * traces its call through the shared logger at FINE and passes any NamingException to
 * traceException, which logs it and rethrows it.
 */
package oracle.iam.platform.entitymgr.provider.ldap;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.logging.Level;

import javax.naming.CompositeName;
import javax.naming.Name;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InvalidSearchFilterException;
import javax.naming.directory.ModificationItem;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.Control;
import javax.naming.ldap.LdapContext;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;

import oracle.iam.platform.entitymgr.provider.ldap.vo.LDAPDataProviderSearchResult;
import oracle.iam.platform.entitymgr.resources.LRB;
import oracle.iam.platform.entitymgr.spi.entity.ModValue;
import oracle.iam.platform.entitymgr.spi.relation.RelationshipNavigateResult;
import oracle.iam.platform.entitymgr.vo.ConnectivityException;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.entitymgr.vo.SearchCriteria.Operator;
import oracle.iam.platform.utils.OIMEnv;
import oracle.iam.platform.utils.crypto.CryptoUtil;
import oracle.igf.ids.IDSException;
import oracle.ldap.util.Base64;

/**
 * Holds only static members; the one mutable static field is ENABLE_PRINTLN_DEBUG, which every
 * trace helper reads.
 */
public class LDAPUtil {

    /**
     * Change type names that parseChangelog compares, ignoring case, against its changeType
     * argument to pick a parser.
     */
    public static final String CHGLOG_CHGTYPE_ADD = "ADD";

    public static final String CHGLOG_CHGTYPE_MODIFY = "MODIFY";

    public static final String CHGLOG_CHGTYPE_DELETE = "DELETE";

    public static final String CHGLOG_CHGTYPE_MODRDN = "MODRDN";

    public static final String CHGLOG_CHGTYPE_MODDN = "MODDN";

    /**
     * Matched together with CHGLOG_CHGTYPE_ADD, so both change types go to parseAddChangelog.
     */
    public static final String CHGLOG_CHGTYPE_ADDMODIFY = "ADDRMODIFY";

    /**
     * Attribute id that the object-class lookups request and read back from each result.
     */
    public static final String OBJCLASS_PARAM = "objectclass";

    private static final boolean ENABLE_DN_NORMALIZATION = false;

    private static final String CLASS_NAME = "LDAPUtil";

    private static final String DIV = " - ";
    /**
     * Prefix of every trace line, so each message starts with the class name and the separator.
     */
    private static final String DEBUG_STR = CLASS_NAME + DIV; //$NON-NLS-1$

    /**
     * Reads only the objectclass attribute of the entry at dn and returns its values as strings,
     * in the order the enumeration yields them. An entry without the attribute gives an empty
     * list. A NamingException from getAttributes propagates to the caller.
     */
    public static List<String> getObjectClasses(DirContext ctx, String dn) throws Exception {
        List<String> objectclasses = new ArrayList<String>(1);
        List<String> attrs = new ArrayList<String>(1);
        attrs.add(OBJCLASS_PARAM);

        // Wrapping the DN as a single CompositeName component keeps JNDI from treating a '/'
        // inside it as a composite-name separator.
        Name composite = new CompositeName().add(dn);
        Attributes rAttrs = getAttributes(ctx, composite, attrs.toArray(new String[0]));
        NamingEnumeration<? extends Attribute> attrEnum = rAttrs.getAll();
        while (attrEnum.hasMore()) {
            Attribute attr = attrEnum.next();
            NamingEnumeration<?> attrsNumeration = attr.getAll();
            while (attrsNumeration.hasMore()) {
                objectclasses.add(attrsNumeration.next().toString());
            }
        }
        return objectclasses;
    }

    /**
     * Finds the full DN of the entry whose idField equals id, by a subtree search under base. The
     * id goes through sanitize, so '*' and parentheses match literally: id "a*b" with idField
     * "uid" gives the filter "uid=a\2ab". Only idField is requested, which keeps the result small.
     * With several matches the last one wins, and no match gives null. The enumeration is closed
     * in finally, and a failure to close it is ignored.
     */
    public static String getDNFromID(DirContext ctx, String id, String idField, String base) throws Exception {
        NamingEnumeration en = null;
        SearchResult result = null;
        SearchControls control = null;

        control = new SearchControls();
        control.setSearchScope(SearchControls.SUBTREE_SCOPE);
        String[] attrs = { idField };
        control.setReturningAttributes(attrs);

        String filter = idField + "=" + sanitize(id); //$NON-NLS-1$
        try {
            en = search(ctx, base, filter, control);
            // Drains the enumeration, so result ends up holding the last entry returned.
            while (en.hasMoreElements()) {
                result = (SearchResult) en.nextElement();
            }
            if (result == null) {
                return null;
            }
            // getNameInNamespace gives the absolute DN, not a name relative to base.
            return result.getNameInNamespace();
        } finally {
            try {
                if (en != null) {
                    en.close();
                }
            } catch (NamingException e) {
            }
        }
    }

    /**
     * Defaults the filter to objectclass=*, which matches the entry at dn whatever its classes.
     */
    public static String getIDFromDN(DirContext ctx, String dn, String idField) throws Exception {
        return getIDFromDN(ctx, dn, idField, "objectclass=*");
    }

    /**
     * Reads idField from the entry at dn with a base-object search, so only that one entry is
     * examined and the filter only decides whether it counts. When idField is "dn", the entry's
     * full name is returned instead of an attribute value. Returns null when the entry does not
     * match the filter.
     */
    public static String getIDFromDN(DirContext ctx, String dn, String idField, 
            String objectClassFilter) throws Exception {
        NamingEnumeration en = null;
        SearchResult result = null;
        SearchControls control = null;

        control = new SearchControls();
        control.setSearchScope(SearchControls.OBJECT_SCOPE); // base entry only
        String[] retattrs = { idField };
        control.setReturningAttributes(retattrs);

        String id = null;
        try {
            Name composite = new CompositeName().add(dn);
            en = search(ctx, composite, objectClassFilter, control);
            while (en.hasMoreElements()) {
                result = (SearchResult) en.nextElement();
                if (!idField.equals("dn")) { //$NON-NLS-1$
                    Attributes attrs = result.getAttributes();
                    id = (String) attrs.get(idField).get();
                } else {
                    id = result.getNameInNamespace();
                }
            }
        } finally {
            try {
                if (en != null) {
                    en.close();
                }
            } catch (NamingException e) {
            }
        }
        return id;
    }

    /**
     * Returns the objectclass values of the entry found by id. For idField "dn" the id is itself
     * the DN and a base search reads it; otherwise a sanitized idField=id filter runs over the
     * subtree of base. Any exception, including one from the search, is swallowed and gives null.
     * No match, or a matching entry without objectclass, also gives null.
     */
    public static String[] getObjectClassfromID(DirContext ctx, String id, String idField, String base) {
        NamingEnumeration en = null;
        SearchResult result = null;
        SearchControls control = new SearchControls();
        String[] retattrs = { OBJCLASS_PARAM };
        control.setReturningAttributes(retattrs);

        try {
            if (idField.equals("dn")) { //$NON-NLS-1$
                String dn = id;
                control.setSearchScope(SearchControls.OBJECT_SCOPE); // base entry only
                Name composite = new CompositeName().add(dn);
                en = search(ctx, composite, "objectclass=*", control);
            } else {
                control.setSearchScope(SearchControls.SUBTREE_SCOPE);
                String filter = idField + "=" + sanitize(id); //$NON-NLS-1$
                en = search(ctx, base, filter, control);
            }

            String[] ocs = null;
            while (en.hasMoreElements()) {
                // Reset for each entry, so with several matches the array reflects only the last
                // entry, and is null if that entry lacks objectclass.
                ocs = null;
                result = (SearchResult) en.nextElement();
                Attributes attrs = result.getAttributes();
                Attribute attr = attrs.get(OBJCLASS_PARAM);
                if (attr != null && attr.size() >= 1) {
                    ocs = new String[attr.size()];
                    for (int i = 0; i < attr.size(); i++) {
                        ocs[i] = (String) attr.get(i);
                    }
                }
            }
            return ocs;
        } catch (Exception e) {
            return null;
        } finally {
            try {
                if (en != null) {
                    en.close();
                }
            } catch (NamingException e) {
            }
        }

    }

    /**
     * Get the lower-cased objectClasses of the entries matching the given id which are not of
     * excludeObjectClass and, when given, also match includeEntriesFilter.
     * @param ctx
     * @param id
     * @param idField
     * @param base
     * @param includeEntriesFilter - additional filter the entries must match, may be null
     * @param excludeObjectClass - objectclass to exclude from the filter specified
     * @return the set of objectClasses found, or null if an error occurred
     */
    public static Set<String> getOCsForFilterEntries(DirContext ctx, String id, String idField, String base,
            String includeEntriesFilter, String excludeObjectClass) 
    {
        NamingEnumeration en = null;
        SearchResult result = null;
        SearchControls control = new SearchControls();
        Set resultSet = new HashSet();
        String sfilter = null;
        String[] retattrs = { OBJCLASS_PARAM };
        control.setReturningAttributes(retattrs);
        
        // includeEntriesFilter is given without its outer parentheses because it is wrapped here.
        // For example, exclude "groupOfNames" with include "objectclass=person" gives
        // "(&(!(objectclass=groupOfNames))(objectclass=person))".
        if (includeEntriesFilter != null) {
            sfilter = "(&(!(objectclass=" + excludeObjectClass + "))(" + includeEntriesFilter + "))";
        }

        try {
            if (idField.equals("dn")) { //$NON-NLS-1$
                String dn = id;

                control.setSearchScope(SearchControls.OBJECT_SCOPE); // base entry only
                Name composite = new CompositeName().add(dn);
                // For a DN the entry itself is tested, against sfilter or, without an include
                // filter, against the exclusion alone.
                if (includeEntriesFilter!=null)
                    en = search(ctx, composite, sfilter, control);
                else
                    en = search(ctx, composite, "(!(objectclass="+excludeObjectClass+"))", control);
            } else {
                control.setSearchScope(SearchControls.SUBTREE_SCOPE);
                String filter = idField + "=" + sanitize(id); //$NON-NLS-1$

                // Adds the sanitized id match to the same conditions. Continuing the example with
                // idField "uid" and id "jdoe", the filter becomes
                // "(&(&(!(objectclass=groupOfNames))(objectclass=person))(uid=jdoe))".
                if (includeEntriesFilter!=null)
                    en = search(ctx, base, "(&" + sfilter + "(" + filter + "))", control);
                else
                    en = search(ctx, base, "(&(!(objectclass=" + excludeObjectClass+ "))" + "(" + filter + "))", control);
            }
            
            // Collects the union of the object classes of every matching entry, lowercased so
            // values differing only in case count once. With no match the set is empty rather than
            // null.
            while (en.hasMoreElements())
            {
                result = (SearchResult) en.nextElement();
                Attributes attrs = result.getAttributes();
                Attribute OCattr = attrs.get(OBJCLASS_PARAM);
                if ((OCattr != null) &&  (OCattr.size() >= 1) ) 
                {
                    for (int i = 0; i < OCattr.size(); i++) {
                        resultSet.add(((String) OCattr.get(i)).toLowerCase());
                    }
                }
            }
            return resultSet;

        } catch (Exception e) {
            // Any failure is logged at INFO with the lookup arguments and turns into null, which
            // callers can tell apart from an empty set.
            __.LOGGER.log(Level.INFO, "LDAPUtil.java::getOCsForFilterEntries-Exception occurred." +
            	"DEBUG Data-" +
            	" Guid: " + id +
            	" DN: " + idField +
            	" Search Base: " + base);
            return null;
           
        } finally {
            try {
                if (en != null) {
                    en.close();
                }
            } catch (NamingException e) {
            }
        }
    }

    /**
     * Renders each byte as a backslash followed by two lowercase hex digits, the escaped form a
     * filter uses for binary values: bytes {0x01, -1} give "\01\ff". The high nibble is masked
     * before the shift, so a negative byte widened with sign bits still yields 0 to 15. An empty
     * array gives "".
     */
    public static String convertToString(byte[] byteArr) {
        String str = "";
        int len = byteArr.length;
        for (int i = 0; i < len; i++) {
            int val = (int) ((byteArr[i] & 0x00f0) >> 4);
            String comp = Integer.toString(val, 16);
            comp += Integer.toString(byteArr[i] & 0x000f, 16);
            str += "\\" + comp;
        }
        return str;
    }

    /**
     * Looks up the attribute's syntax in the server schema and returns true only when its
     * numericoid equals the one fixed syntax OID. An attribute without schema, a syntax entry
     * without numericoid, or any other failure gives false.
     */
    public static boolean isDateTimeAttribute(Attribute attr) {
        try {
            DirContext attrSyntaxDef = attr.getAttributeSyntaxDefinition();
            Attributes schemaAttributes = attrSyntaxDef.getAttributes(""); //$NON-NLS-1$
            if (!schemaAttributes.get("numericoid").get().equals("1.3.6.1.4.1.1466.115.121.1.24")) { //$NON-NLS-1$ //$NON-NLS-2$
                return false;
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Builds an LDAP filter string from a SearchCriteria tree, recursing whenever an argument is
     * itself a criterion. Otherwise the first argument becomes the attribute name as is, and the
     * second is escaped by escapeFilterValue unless it is a Date. For example, EQUAL with "cn" and
     * "a(b" gives "(cn=a\28b)". An operator not handled below leaves the builder empty, so the
     * result is "".
     */
    public static String getSearchFilter(SearchCriteria criteria, Set<String> mlAttrs,
            SimpleDateFormat df) {

        StringBuilder sb = new StringBuilder();

        Object arg1 = criteria.getFirstArgument();
        Object arg2 = criteria.getSecondArgument();
        Operator op = criteria.getOperator();

        String arg1Str = null;
        String arg2Str = null;

        if (arg1 instanceof SearchCriteria) {
            arg1Str = getSearchFilter((SearchCriteria) arg1, mlAttrs, df);
        } else {
            // Used verbatim, without escaping.
            arg1Str = arg1.toString();
        }

        if (arg2 instanceof SearchCriteria) {
            arg2Str = getSearchFilter((SearchCriteria) arg2, mlAttrs, df);
        } else if (arg2 instanceof Date) {
            // A Date is formatted with df and given a lowercase "z" suffix; it is not escaped.
            arg2Str = df.format((Date) arg2) + "z";
        } else {
            arg2Str = arg2.toString();
            arg2Str = escapeFilterValue(arg2Str);
        }

        if (op == Operator.AND) {
            sb.append("(&" + arg1Str + arg2Str + ")");
        }

        else if (op == Operator.OR) {
            sb.append("(|" + arg1Str + arg2Str + ")");
        }

        else if (op == Operator.NOT) {
            // Both parts go inside one negation: a nested criterion "(cn=a)" with an empty second
            // string gives "(!(cn=a))".
            sb.append("(!" + arg1Str + arg2Str + ")");
        }

        else if (op == Operator.EQUAL) {
            sb.append("(" + arg1Str + "=" + arg2Str + ")");
        }

        else if (op == Operator.GREATER_EQUAL) {
            sb.append("(" + arg1Str + ">=" + arg2Str + ")");
        }

        else if (op == Operator.GREATER_THAN) {
            // Filters have no strict '>', so this is written as not-equal AND greater-or-equal:
            // "age" and "5" give "(&(!(age=5))(age>=5))".
            sb.append("(&(!(" + arg1Str + "=" + arg2Str + "))" + "(" + arg1Str + ">=" + arg2Str
                    + "))");
        }

        else if (op == Operator.LESS_EQUAL) {
            sb.append("(" + arg1Str + "<=" + arg2Str + ")");
        }

        else if (op == Operator.LESS_THAN) {
            // Strict less-than, built the same way as GREATER_THAN: "age" and "5" give
            // "(&(!(age=5))(age<=5))".
            sb.append("(&(!(" + arg1Str + "=" + arg2Str + "))" + "(" + arg1Str + "<=" + arg2Str
                    + "))");
        }

        else if (op == Operator.NOT_EQUAL) {
            sb.append("(!(" + arg1Str + "=" + arg2Str + "))");
        }

        return sb.toString();

    }

    /**
     * The backslash is replaced first, so the backslashes added for the parentheses are not
     * escaped again: "a\(b" becomes "a\5c\28b", whereas escaping the parentheses first would turn
     * "\28" into "\5c28". '*' is left alone, so it still acts as a wildcard.
     */
    public static String escapeFilterValue(String value) // escapes \, ( and )
    {
        String es  = value.replace("\\", "\\5c");
        es  = es.replace("(", "\\28");
        es  = es.replace(")", "\\29");
        return es;
    }

    /*
     * Trims erroneous LDAP error messages down and returns only the substance of 
     * what the LDAP server returned. This method may not work properly for all LDAP servers.
     */
    public static String parseLDAPError(Exception e) {
        // Example: for "[LDAP: error code 32 - No Such Object]" the marker is at the start. The
        // first '-' after it begins " No Such Object]", and the ']' there has no '[' before it, so
        // the text is cut there and trimmed to "No Such Object".
        String errorMsg = e.getMessage();

        // A null message gives null without looking further.
        if (errorMsg == null)
            return null;
        // lastIndexOf picks the last marker when the message repeats it.
        int pos1 = errorMsg.lastIndexOf("[LDAP:");
        // if not found in the message, look in the additional info of an IDSException
        if ((pos1 < 0) && (e instanceof oracle.igf.ids.IDSException)) {
            IDSException idsE = (IDSException) e;
            // errorMsg is replaced even when this additional info has no marker, so that info,
            // possibly null, is what gets returned below.
            errorMsg = idsE.getAdditionalInfo();

            if (errorMsg != null)
                pos1 = errorMsg.lastIndexOf("[LDAP:");
        }

        if (pos1 < 0) {
            // A ConnectivityException without a marker is wrapped in the localized IAM-0042021
            // text. The text carries the cause's message when there is a cause, and the
            // exception's own message otherwise.
            if (e instanceof ConnectivityException) {
                if (e.getCause() != null) {
                    // use lrb
                    errorMsg = LRB.DEFAULT.getString("IAM-0042021",
                            new Object[] { e.getCause().getMessage() });
                } else {
                    errorMsg = LRB.DEFAULT.getString("IAM-0042021",
                            new Object[] { e.getMessage() });
                }
                return errorMsg;
            } else {
                return errorMsg;
            }
        }

        String msg = errorMsg;

        // Text up to the first '-' after the marker, such as the error code, is dropped. Without a
        // '-' the whole message is only trimmed.
        if ((pos1 = errorMsg.indexOf("-", pos1 + 1)) >= 0) {
            msg = errorMsg.substring(pos1 + 1);
            // Strip trailing text starting at the first ']' without a matching '['
            pos1 = msg.indexOf(']');
            int pos2 = 0;
            // Walks the ']' positions left to right and pairs each with the next '[' found after
            // the previous pair; the first ']' that has no '[' before it ends the kept text. For "
            // a [b] c]" the first ']' closes "[b]", the next has no '[' left, and the result is "a
            // [b] c".
            while (pos1 >= 0) {
                if (((pos2 = msg.indexOf('[', pos2)) < 0) || (pos2 > pos1)) {
                    msg = msg.substring(0, pos1);
                    break;
                }
                pos2 = pos1 + 1;
                pos1 = msg.indexOf(']', pos1 + 1);
            }
        }

        return msg.trim();
    }

    /**
     * Linear scan over the keys with a case-insensitive compare, so each lookup costs one pass
     * over the map instead of a hash lookup. A null key throws once the map has any entry.
     */
    public static boolean containsIgnoreCase(Map<String, ?> map, String key) {
        Iterator iter = map.keySet().iterator();
        while (iter.hasNext()) {
            String k = (String) iter.next();
            if (key.equalsIgnoreCase(k)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the value of the first key, in the map's iteration order, that equals key ignoring
     * case. If the map holds both "CN" and "cn", which one wins depends on that order. Returns
     * null both when nothing matches and when the match maps to null.
     */
    public static Object getIgnoreCase(Map<String, ?> map, String key) {
        Iterator iter = map.keySet().iterator();
        while (iter.hasNext()) {
            String k = (String) iter.next();
            if (key.equalsIgnoreCase(k)) {
                return map.get(k);
            }
        }
        return null;
    }

    /**
     * Removes only the first case-insensitive match. The break right after map.remove matters:
     * going on with the key iterator after the map changed would throw
     * ConcurrentModificationException for the standard map types.
     */
    public static void removeIgnoreCase(Map<String, ?> map, String key) {
        Iterator iter = map.keySet().iterator();
        while (iter.hasNext()) {
            String k = (String) iter.next();
            if (key.equalsIgnoreCase(k)) {
                map.remove(k);
                break;
            }
        }
    }

    /**
     * The same case-insensitive linear check over a set, for when the set's own contains would
     * miss an entry cased differently.
     */
    public static boolean containsIgnoreCase(Set<String> set, String key) {
        Iterator iter = set.iterator();
        while (iter.hasNext()) {
            String k = (String) iter.next();
            if (key.equalsIgnoreCase(k)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Parses the text of one changelog entry into a map keyed by attribute name, choosing the
     * parser by changeType regardless of case. DELETE, a null or empty change text and an unknown
     * change type all yield null. A non-null reqAttrs limits the attributes kept. subTypeAttrs and
     * datetimeAttrs are matched against lowercased names, so they must hold lowercase entries. df
     * parses the datetime values.
     */
    public static HashMap<String, Object> parseChangelog(String changes, String changeType,
            String targetDn, Set<String> reqAttrs, Set<String> subTypeAttrs,
            Set<String> datetimeAttrs, SimpleDateFormat df) throws Exception {

        HashMap<String, Object> retmap = null;

        if ((changeType.equalsIgnoreCase(CHGLOG_CHGTYPE_DELETE)) || (changes == null)
                || (changes.length() == 0)) {
            return retmap;
        }

        if (changeType.equalsIgnoreCase(CHGLOG_CHGTYPE_ADD) || changeType.equalsIgnoreCase(CHGLOG_CHGTYPE_ADDMODIFY)) {
            retmap = parseAddChangelog(changes, reqAttrs, subTypeAttrs, datetimeAttrs, df);
        }

        else if (changeType.equalsIgnoreCase(CHGLOG_CHGTYPE_MODIFY)) {
            retmap = parseModifyChangelog(changes, reqAttrs, subTypeAttrs, datetimeAttrs, df);
        }

        else if (changeType.equalsIgnoreCase(CHGLOG_CHGTYPE_MODRDN) 
                || changeType.equalsIgnoreCase(CHGLOG_CHGTYPE_MODDN)) {
            __.LOGGER.log(Level.INFO, "LDAPUtil found MODRDN or MODDN " + changes +
                    " targetDn = " + targetDn);
            // Rename entries need targetDn to recover the old RDN value; subtype and datetime
            // handling do not apply to them.
            retmap = parseModDnChangelog(changes, targetDn, reqAttrs);
        }

        return retmap;

    }

    // This function handles both the ADD change type and the ADDRMODIFY change type
    private static HashMap<String, Object> parseAddChangelog(String changes, Set<String> reqAttrs,
            Set<String> subTypeAttrs, Set<String> datetimeAttrs, SimpleDateFormat df)
            throws Exception {

        // Parses "name: value" lines into a map from attribute name to values. A value is stored
        // only once the next accepted name line, or the end of input, shows it is complete.
        // curAttrName and curSubType describe the pending value in strValue; prevAttrName and
        // prevSubType describe the ModValue being filled in value and values. Each run of one
        // subtype of one attribute becomes one ModValue, and data maps the attribute to its list
        // of them. data stays null until the first accepted line, so input without one returns
        // null.
        HashMap<String, Object> data = null;

        // Each character of the platform line separator is a delimiter and empty tokens are
        // skipped, so blank lines never reach the loop.
        StringTokenizer st = new StringTokenizer(changes, System.getProperty("line.separator"));

        String line = "";
        String attrName = null;
        String subType = "";
        String curAttrName = null;
        String curSubType = "";
        String prevAttrName = "";
        String prevSubType = "";

        int pos1 = 0;
        int pos2 = 0;

        List<ModValue> values = null;
        ModValue value = null;
        Object objVal = null;
        String strValue = "";
        do {
            line = st.nextToken();

            // pos1 is reset so that a continuation line, which skips the search for ':', reaches
            // the continuation branch.
            pos1 = 0;
            // A line starting with a space continues the previous value.
            if (line.charAt(0) != ' ') {

                // Join following lines until the attr name separator is found.
                while ((pos1 = line.indexOf(':')) <= 0) {
                    // A name line with no ':' after its first character is joined with the
                    // following lines until one appears. If input runs out, the line becomes a
                    // single space and goes to the continuation branch, where it appends nothing.
                    if (st.hasMoreTokens())
                        line = line + st.nextToken();
                    else {
                        line = " ";
                        break;
                    }
                }

            }

            if (pos1 > 0) {

                // The name part may carry a subtype after ';': "description;lang-fr" gives
                // attribute "description" and, through getLocaleFromLDAPSubType, subtype "fr".
                attrName = line.substring(0, pos1).trim();
                subType = "";
                if ((pos2 = attrName.indexOf(';')) > 0) {
                    subType = attrName.substring(pos2 + 1);
                    subType = getLocaleFromLDAPSubType(subType);
                    attrName = attrName.substring(0, pos2);
                }
                // A line is kept when reqAttrs is null or names it in any case, and also when it
                // has no subtype, subTypeAttrs is null, or subTypeAttrs lists the lowercased name.
                // A skipped line leaves curAttrName and strValue untouched, so the pending value
                // is still stored on the next accepted line.
                if (((reqAttrs == null) || containsIgnoreCase(reqAttrs, attrName))
                        && ((subTypeAttrs == null) || subType.equals("") || subTypeAttrs.contains(attrName.toLowerCase()))) {
                    // The first accepted line only creates data; there is no pending value yet.
                    if (curAttrName == null) {
                        data = new HashMap<String, Object>();
                    }

                    // Convert string value to appropriate data type
                    else {
                        // Converts the pending value. For a name in datetimeAttrs it is parsed
                        // with df and kept as text when parsing fails. A value starting with ':'
                        // comes from the "name:: value" form, whose second colon remains after the
                        // split, and is passed to Base64.utfDecode without that colon. Anything
                        // else, including an empty value, stays a String.
                        objVal = strValue;
                        if (!strValue.equals("")) {
                            if (datetimeAttrs.contains(curAttrName.toLowerCase())) {
                                try {
                                    objVal = df.parse(strValue);
                                } catch (ParseException pe) {
                                    objVal = strValue;
                                }
                            } else if (strValue.startsWith(":")) {
                                objVal = Base64.utfDecode(strValue.substring(1));
                            } else {
                                objVal = strValue;
                            }
                        }

                        // Same attribute as the ModValue being filled: a value with the same
                        // subtype joins it, while a new subtype closes it into values and opens a
                        // new ModValue. "cn: a" followed by "cn: b" thus give one ModValue holding
                        // a and b.
                        if (curAttrName.equals(prevAttrName)) {
                            if (curSubType.equals(prevSubType)) {
                                value.addValue(objVal);
                            } else {
                                values.add(value);
                                value = new ModValue(null, curSubType, objVal);
                                prevSubType = curSubType;
                            }
                        } else {
                            // A new attribute: the finished ModValue and its list are stored under
                            // the previous name, which is skipped while prevAttrName is still "",
                            // and then a fresh list starts.
                            if (!prevAttrName.equals("")) {
                                values.add(value);
                                data.put(prevAttrName, values);
                            }

                            values = new ArrayList<ModValue>();
                            value = new ModValue(null, curSubType, objVal);
                            prevAttrName = curAttrName;
                            prevSubType = curSubType;
                        }

                    }

                    curAttrName = attrName;
                    curSubType = subType;

                    // When the line ends in a space the value is kept untrimmed, including the
                    // space after ':', so a value split across lines keeps the space at the break.
                    // Otherwise it is trimmed, so "sn: Doe" gives "Doe".
                    if (line.substring(line.length() - 1).equals(" ")) {
                        strValue = line.substring(pos1 + 1);
                    } else {
                        strValue = line.substring(pos1 + 1).trim();
                    }
                }

            }

            //It is a multi line value
            else {

                // A continuation line is appended without its leading space, but only when the
                // last name line was accepted; attrName and subType still describe that line even
                // when it was skipped.
                if (((reqAttrs == null) || containsIgnoreCase(reqAttrs, attrName))
                        && ((subTypeAttrs == null) || subType.equals("") || subTypeAttrs.contains(attrName.toLowerCase()))) {
                    //Get rid of space
                    strValue = strValue + line.substring(1);
                }

            }

        } while (st.hasMoreTokens());

        // Convert string value to appropriate data type
        objVal = strValue;
        // The last value has no following name line, so it is converted here, the same way as
        // inside the loop.
        if (!strValue.equals("")) {
            if (datetimeAttrs.contains(curAttrName.toLowerCase())) {
                try {
                    objVal = df.parse(strValue);
                } catch (ParseException pe) {
                    objVal = strValue;
                }
            } else if (strValue.startsWith(":")) {
                objVal = Base64.utfDecode(strValue.substring(1));
            } else {
                objVal = strValue;
            }
        }

        // curAttrName is null only when no line was accepted; then nothing is stored and the
        // still-null data makes the method return null.
        if (curAttrName != null) {

            if (curAttrName.equals(prevAttrName)) {
                if (curSubType.equals(prevSubType)) {
                    value.addValue(objVal);
                } else {
                    values.add(value);
                    value = new ModValue(null, curSubType, objVal);
                }

            } else {
                if (!prevAttrName.equals("")) {
                    values.add(value);
                    data.put(prevAttrName, values);
                }

                values = new ArrayList<ModValue>();
                value = new ModValue(null, curSubType, objVal);
            }

            // The list of the last attribute is stored here, since no later attribute change will
            // store it.
            values.add(value);
            data.put(curAttrName, values);

        }

        /*
         * The data HashMap is keyed by attr name (w/o subtype) with a List<ModValue>
         * holding one ModValue per subtype.  The returned map holds the plain values
         * of the attr, or a map of subtype to values for subtype attrs and for attrs
         * which carry a subtype.
         */
        HashMap<String, Object> retData = null;
        // Example: "cn: a", "cn: b" and "description;lang-fr: x", with null reqAttrs and
        // subTypeAttrs, map cn to the values a and b of its single ModValue. description maps to a
        // map from "fr" to x's values, because its only ModValue has a non-empty type.
        if (data != null) {
            retData = new HashMap<String, Object>();
            Iterator iter = data.keySet().iterator();

            while (iter.hasNext()) {
                String key = (String) iter.next();
                List<ModValue> mvals = (List<ModValue>) data.get(key);

                Object val = null;

                // More than one ModValue also forces the map form. The map's keys are the ModValue
                // types, with "" standing for values without a subtype.
                if (((subTypeAttrs != null) && subTypeAttrs.contains(key.toLowerCase())) || mvals.size() > 1
                        || ((mvals.size() == 1) && !mvals.get(0).getType().equals("")) // Need this as subtype attr could have just one value(this wouldn't be caught in 1st condition)
                        ) {
                    HashMap<String, Object> subtypeVals = new HashMap<String, Object>();
                    for (int i = 0; i < mvals.size(); i++) {
                        subtypeVals.put(mvals.get(i).getType(), mvals.get(i).getValues());
                    }
                    val = subtypeVals;
                }

                else {
                    val = mvals.get(0).getValues();
                }

                retData.put(key, val);
            }

        }

        return retData;

    }

    // This function handles MODIFY operations
    private static HashMap<String, Object> parseModifyChangelog(String changes, 
            Set<String> reqAttrs, Set<String> subTypeAttrs, Set<String> datetimeAttrs, SimpleDateFormat df) throws Exception {

        // Parses the MODIFY form. An operation line ("add", "replace" or "delete", then ':' and
        // the attribute name) is followed by value lines "name: value", and a line starting with
        // '-' closes each operation. As in the add parser, a value is stored only once the next
        // line shows it is complete. Each attribute in data gets a list of ModValue, one per
        // operation and subtype run.
        HashMap<String, Object> data = new HashMap<String, Object>();

        StringTokenizer st = new StringTokenizer(changes, System.getProperty("line.separator"));

        String line = "";
        String attrName = null;
        String subType = "";
        String curAttrName = null;
        String curSubType = "";
        String prevSubType = "";

        int pos1 = 0;
        int pos2 = 0;

        List<ModValue> values = null;
        ModValue value = null;
        String opStr = "";
        ModValue.Operation op = null;
        // True while the next name line is an operation line; each '-' line sets it back to true.
        Boolean opExpected = true;
        // Counts the accepted name lines after the operation line. The first one only starts the
        // list, because the pending text at that point is the attribute name taken from the
        // operation line.
        int attrCount = 0;
        Object objVal = null;
        String strValue = "";

        do {
            line = st.nextToken();

            // pos1 is reset so continuation lines and '-' lines reach the branch below without a
            // name.
            pos1 = 0;
            // A line starting with a space continues the previous value, a '-' separates operations.
            if (line.charAt(0) != ' ' && line.charAt(0) != '-') {
                // Join following lines until the attr name separator is found.
                while ((pos1 = line.indexOf(':')) <= 0) {
                    // As in the add parser, a name line without ':' is joined with the following
                    // lines; at the end of input it becomes a space and appends nothing.
                    if (st.hasMoreTokens())
                        line = line + st.nextToken();
                    else {
                        line = " ";
                        break;
                    }
                }

            }

            if (pos1 > 0) {

                // An operation line: its name selects the operation, and the strValue set at the
                // end of this branch makes the pending text the attribute name. An unrecognised
                // name leaves op as it was.
                if (opExpected) {
                    // Get operation
                    opStr = line.substring(0, pos1).trim().toLowerCase();

                    if (opStr.equals("replace"))
                        op = ModValue.Operation.REPLACE;
                    else if (opStr.equals("add"))
                        op = ModValue.Operation.ADD;
                    else if (opStr.equals("delete"))
                        op = ModValue.Operation.DELETE;

                    // Resets the per-operation state so the first value line reads the attribute
                    // name from strValue.
                    opExpected = false;
                    curAttrName = null;
                    curSubType = "";
                    prevSubType = "";
                    attrCount = 0;
                }

                else {
                    // Get the main attr name from the line which indicated a change to the attr
                    // Using the first attrName we get for the attr
                    if (curAttrName == null) {
                        // On the first value line of an operation, the attribute name comes from
                        // the operation line's text: anything from a '^' on is dropped and a ';'
                        // subtype is split off as is. "replace: mail" gives curAttrName "mail".
                        curAttrName = strValue;
                        if ((pos2 = strValue.indexOf('^')) > 0)
                            curAttrName = strValue.substring(0, pos2);
                        curAttrName = curAttrName.trim();
                        if ((pos2 = curAttrName.indexOf(';')) > 0) {
                            curSubType = curAttrName.substring(pos2 + 1);
                            curAttrName = curAttrName.substring(0, pos2);
                        }
                    }

                    attrName = line.substring(0, pos1).trim();
                    subType = "";
                    if ((pos2 = attrName.indexOf(';')) > 0) {
                        subType = attrName.substring(pos2 + 1);
                        subType = getLocaleFromLDAPSubType(subType);
                        attrName = attrName.substring(0, pos2);
                    }
                    // Skipped lines leave the current value untouched
                    if (!((reqAttrs == null) || containsIgnoreCase(reqAttrs, attrName))) {
                        // continue also skips the strValue update at the end of the branch, so
                        // this line's value is dropped and attrCount does not count it.
                        continue;
                    }
                    // Subtype of an attr without subtype support
                    if ((subTypeAttrs != null) && (!subType.equals("")) && (!subTypeAttrs.contains(attrName.toLowerCase()))) {
                        // A delete may have been seen earlier for the main attr name that now
                        // needs to be removed since this is a delete for a subtype
                        Object val = data.get(attrName);
                        if ((val != null) && (val instanceof ArrayList) && (((ArrayList) val).size() > 0)) {
                            Object mod = ((ArrayList) val).get(0);
                            if ((mod instanceof ModValue) && (((ModValue) mod)).getValues() == null) {
                                // Remove the delete operation
                                ((ArrayList) val).remove(0);
                            }

                        }
                        // After this continue, the subtype line's value is dropped like that of
                        // any skipped line.
                        continue;
                    }

                    // Convert string value to appropriate data type
                    objVal = null; // Reset so an empty value does not keep a previous one
                    if (!strValue.equals("")) {
                        // Converts the pending text the same way as the add parser. At attrCount 0
                        // that text is the attribute name and is discarded.
                        if (datetimeAttrs.contains(curAttrName.toLowerCase())) {
                            try {
                                objVal = df.parse(strValue);
                            } catch (ParseException pe) {
                                objVal = strValue;
                            }
                        } else if (strValue.startsWith(":")) {
                            objVal = Base64.utfDecode(strValue.substring(1));
                        } else {
                            objVal = strValue;
                        }
                    }

                    // At attrCount 0 only a new list begins. At 1 the first value opens a ModValue
                    // carrying the operation. Above 1, a value with the same subtype joins that
                    // ModValue, while a new subtype stores it and opens another.
                    if (attrCount == 0) {
                        values = new ArrayList<ModValue>();
                    } else if (attrCount == 1) {
                        value = new ModValue(op, curSubType, objVal);
                        prevSubType = curSubType;
                    } else if (attrCount > 1) {
                        if (curSubType.equals(prevSubType)) {
                            value.addValue(objVal);
                        } else {
                            values.add(value);
                            value = new ModValue(op, curSubType, objVal);
                            prevSubType = curSubType;
                        }
                    }

                    // The line just read becomes the pending one; its value is taken below.
                    curAttrName = attrName;
                    curSubType = subType;
                    attrCount++;
                }

                // This also runs for operation lines, which is how the attribute name becomes the
                // pending text.
                if (line.substring(line.length() - 1).equals(" ")) {
                    strValue = line.substring(pos1 + 1);
                } else {
                    strValue = line.substring(pos1 + 1).trim();
                }

                // A value that is a single space, as for "description: ", becomes empty, so it
                // converts to null rather than to " ".
                if (strValue.length() == 1 && strValue.equals(" ")) {
                    strValue = strValue.trim();
                }
            }

            else {

                //It is a MODSEPRATOR.  This signals that there should be another operation due to MODOPTS
                if (line.charAt(0) == '-') {
                    // A '-' line ends the operation. If no value line was seen, curAttrName is
                    // still null and is taken from the operation line's text, as above.
                    if (curAttrName == null) {
                        curAttrName = strValue;
                        if ((pos2 = strValue.indexOf('^')) > 0) {
                            curAttrName = strValue.substring(0, pos2);
                        }
                        curAttrName = curAttrName.trim();
                        if ((pos2 = curAttrName.indexOf(';')) > 0) {
                            curSubType = curAttrName.substring(pos2 + 1);
                            curAttrName = curAttrName.substring(0, pos2);
                        }
                    }
                    // Values stored for this attribute by an earlier operation are kept: the new
                    // list is appended to the stored one and replaces it, so several operations on
                    // one attribute share one list.
                    List<ModValue> tmpValues = (List<ModValue>) data.get(curAttrName);
                    if (tmpValues != null) {
                        tmpValues.addAll(values);
                        values = tmpValues;
                    }

                    // Convert string value to appropriate data type
                    objVal = null; // Reset so an empty value does not keep a previous one
                    if (!strValue.equals("")) {
                        if (datetimeAttrs.contains(curAttrName.toLowerCase())) {
                            try {
                                objVal = df.parse(strValue);
                            } catch (ParseException pe) {
                                objVal = strValue;
                            }
                        } else if (strValue.startsWith(":")) {
                            objVal = Base64.utfDecode(strValue.substring(1));
                        } else {
                            objVal = strValue;
                        }
                    }

                    // Stores the last pending value. A single value under DELETE becomes a
                    // ModValue with null values in a new list; under ADD or REPLACE, a ModValue
                    // with that value is appended.
                    if (attrCount == 1) {
                        if (op == ModValue.Operation.DELETE) {
                            values = new ArrayList<ModValue>();
                            values.add(new ModValue(op, curSubType, null));
                            data.put(curAttrName, values);
                        } else {
                            values.add(new ModValue(op, curSubType, objVal));
                            data.put(curAttrName, values);
                        }
                    } else if (attrCount > 1) {
                        // With several values, the open ModValue takes the last one or, for a new
                        // subtype, is stored and a new one opened; the open ModValue is then
                        // appended.
                        if (curSubType.equals(prevSubType)) {
                            value.addValue(objVal);
                        } else {
                            values.add(value);
                            value = new ModValue(op, curSubType, objVal);
                        }
                        values.add(value);
                        data.put(curAttrName, values);
                    } else if (attrCount == 0 && op == ModValue.Operation.DELETE) {
                        // A delete with no value lines removes the whole attribute. Since no value
                        // line checked the filters, reqAttrs and subTypeAttrs are checked here
                        // before a ModValue with null values is recorded.
                        if (((reqAttrs == null) || containsIgnoreCase(reqAttrs, curAttrName))
                                && ((subTypeAttrs == null) || curSubType.equals("") || subTypeAttrs.contains(curAttrName.toLowerCase()))) {
                            values = new ArrayList<ModValue>();
                            values.add(new ModValue(op, curSubType, null));
                            data.put(curAttrName, values);
                        }
                    }

                    // The next name line is again an operation line.
                    opExpected = true;
                }

                // Get rid of space
                else {
                    // Appends a continuation line to the pending text without its leading space.
                    strValue = strValue + line.substring(1);
                }

            }

        } while (st.hasMoreTokens());

        // Add last attr made into ModValue to data map
        if (curAttrName == null) {
            // As at a '-' line, a missing attribute name is taken from the operation line's text.
            curAttrName = strValue;
            if ((pos2 = strValue.indexOf('^')) > 0) {
                curAttrName = strValue.substring(0, pos2);
            }
            curAttrName = curAttrName.trim();
            if ((pos2 = curAttrName.indexOf(';')) > 0) {
                curSubType = curAttrName.substring(pos2 + 1);
                curAttrName = curAttrName.substring(0, pos2);
            }
        }
        List<ModValue> tmpValues = (List<ModValue>) data.get(curAttrName);
        // The merge and the storing below run only when the input did not end with '-', so an
        // operation already stored at that line is not appended twice.
        if (tmpValues != null && !opExpected) {
            tmpValues.addAll(values);
            values = tmpValues;
        }

        // Convert string value to appropriate data type
        objVal = null; // Reset so an empty value does not keep a previous one
        if (!strValue.equals("")) {
            if (datetimeAttrs.contains(curAttrName.toLowerCase())) {
                try {
                    objVal = df.parse(strValue);
                } catch (ParseException pe) {
                    objVal = strValue;
                }
            } else if (strValue.startsWith(":")) {
                objVal = Base64.utfDecode(strValue.substring(1));
            } else {
                objVal = strValue;
            }
        }

        if (attrCount == 1 && !opExpected) {
            values.add(new ModValue(op, curSubType, objVal));
            data.put(curAttrName, values);
        } else if (attrCount > 1 && !opExpected) {
            if (curSubType.equals(prevSubType)) {
                value.addValue(objVal);
            } else {
                values.add(value);
                value = new ModValue(op, curSubType, objVal);
            }
            values.add(value);
            data.put(curAttrName, values);
        }

        else if (attrCount == 0 && op == ModValue.Operation.DELETE) {
            if (((reqAttrs == null) || containsIgnoreCase(reqAttrs, curAttrName))
                    && ((subTypeAttrs == null) || curSubType.equals("") || subTypeAttrs.contains(curAttrName.toLowerCase()))) {
                values = new ArrayList<ModValue>();
                values.add(new ModValue(op, curSubType, null));
                data.put(curAttrName, values);
            }
        }

        /*
         * The data HashMap is keyed by attr name (w/o subtype) with a List<ModValue>.
         * The returned map holds a single ModValue if only 1 operation applies to the
         * attr, otherwise an array of ModValue.
         */

        HashMap<String, Object> retData = null;
        // Example: "replace: mail", "mail: a@x" and "-" set op to REPLACE with "mail" pending. The
        // value line starts the list and leaves "a@x" pending, and the '-' line appends
        // ModValue(REPLACE, "", a@x) under "mail", so the result maps "mail" to that one ModValue.
        // data is never null here, so the result is at worst an empty map.
        if (data != null) {
            retData = new HashMap<String, Object>();
            Iterator iter = data.keySet().iterator();

            while (iter.hasNext()) {
                String key = (String) iter.next();
                List<ModValue> mvals = (List<ModValue>) data.get(key);

                // If attr involves more than 1 operation
                if (mvals.size() > 1) {
                    // More than one ModValue gives an array in list order; an empty list adds no
                    // key.
                    ModValue[] mvalArray = mvals.toArray(new ModValue[mvals.size()]);
                    retData.put(key, mvalArray);
                } else if (mvals.size() == 1) {
                    retData.put(key, mvals.get(0));
                }

            }
        }

        return retData;

    }

    // This function handles both MODRDN and MODDN operations
    private static HashMap<String, Object> parseModDnChangelog(String changes, String targetDn,
            Set<String> reqAttrs) throws Exception {

        // Reads the newrdn, deleteoldrdn and newsupdn lines of a rename entry and ignores any
        // other name. As in the other parsers, a value is taken once the next name line, or the
        // end of input, completes it. reqAttrs is not consulted. The result always exists and is
        // empty when the entry names none of the three.
        HashMap<String, Object> data = new HashMap<String, Object>();

        StringTokenizer st = new StringTokenizer(changes, System.getProperty("line.separator"));

        String line = "";
        String lValue = null;
        String curLValue = null;
        Rdn newRdn = null;
        int deleteOldRdn = 0;
        String newContainer = null;
        int pos1 = 0;

        String strValue = "";

        do {
            line = st.nextToken();

            pos1 = 0;
            // A line starting with a space continues the previous value.
            if (line.charAt(0) != ' ') {
                // Join following lines until the name separator is found.
                while ((pos1 = line.indexOf(':')) <= 0) {
                    if (st.hasMoreTokens())
                        line = line + st.nextToken();
                    else {
                        line = " ";
                        break;
                    }
                }

            }

            if (pos1 > 0) {

                // Names are lowercased, so "newRDN" and "newrdn" are read alike.
                lValue = line.substring(0, pos1).trim().toLowerCase();

                if (curLValue != null) {
                    if (curLValue.equals("newrdn")) {
                        // Parses the value as an RDN: "cn=new" gives type "cn" and value "new". A
                        // malformed value throws InvalidNameException out of the method.
                        newRdn = new Rdn(strValue);
                    } else if (curLValue.equals("deleteoldrdn")) {
                        // Any value other than "0" turns deleteOldRdn on.
                        if (!strValue.trim().equals("0")) {
                            deleteOldRdn = 1;
                        }
                    } else if (curLValue.equals("newsupdn")) {
                        newContainer = strValue;
                    }

                }

                curLValue = lValue;
                // Values are always trimmed here, and continuation lines are appended without
                // their leading space.
                strValue = line.substring(pos1 + 1).trim();

            }

            //It is a multi line value
            else {
                //Get rid of space
                strValue = strValue + line.substring(1);
            }

        } while (st.hasMoreTokens());

        // The last pending value has no following name line, so it is stored after the loop in the
        // same way.
        if (curLValue != null) {
            if (curLValue.equals("newrdn")) {
                newRdn = new Rdn(strValue);
            } else if (curLValue.equals("deleteoldrdn")) {
                if (!strValue.trim().equals("0")) {
                    deleteOldRdn = 1;
                }
            } else if (curLValue.equals("newsupdn")) {
                newContainer = strValue;
            }

        }

        // The key is the new RDN's type, spelled as in the entry.
        if (newRdn != null) {

            // The add of the new RDN value and the delete of the old one are returned together
            if (deleteOldRdn == 1) {

                ModValue[] mvals = new ModValue[2];
                mvals[0] = new ModValue(ModValue.Operation.ADD, "", newRdn.getValue());

                // LdapName numbers RDNs from the right, so index size()-1 is the leftmost RDN, the
                // entry's own. targetDn "cn=old,ou=people", newrdn "cn=new" and deleteoldrdn 1 map
                // "cn" to [ADD new, DELETE old].
                LdapName dn = new LdapName(targetDn);
                mvals[1] = new ModValue(ModValue.Operation.DELETE, "",
                        dn.getRdn(dn.size() - 1).getValue());

                data.put(newRdn.getType(), mvals);
            } else {
                // Without deletion only the ADD is recorded, as a single ModValue rather than an
                // array.
                data.put(newRdn.getType(), new ModValue(ModValue.Operation.ADD, "",
                        newRdn.getValue()));
            }

        }

        if (newContainer != null) {
            // The new parent DN goes under the fixed key "newcontainer" as a String.
            data.put("newcontainer", newContainer);

        }

        return data;

    }

    // Language subtypes use the format: lang-en-us
    public static String getLDAPSubTypeFromLocale(String locale) {
        // Prefixes the locale, so "en-us" gives "lang-en-us"; getLocaleFromLDAPSubType reverses
        // it.
        return "lang-" + locale;
    }

    /**
     * Returns the text after the first "lang-", wherever it occurs: "lang-fr" and "x;lang-fr" both
     * give "fr". A subtype without "lang-", such as "binary", is returned unchanged.
     */
    public static String getLocaleFromLDAPSubType(String subType) {
        if (subType.indexOf("lang-") != -1) {
            String locale = subType.substring(subType.indexOf("lang-") + "lang-".length());
            return locale;
        }
        return subType;
    }

    public static String OIMNormalizeDN(String dn) {
        // DN normalization is not applied; the dn passed in is returned unchanged.
        return dn;
    }

    /**
     * Level of all trace output; nothing is traced unless the logger is enabled for FINE.
     */
    private static final Level LOG_LEVEL = Level.FINE;
    /**
     * Switch checked by every trace helper before it logs or prints.
     */
    private static final boolean ENABLE_LOG_TRACING = true;
    /**
     * When true, the trace helpers also print each message to System.out; it is the only non-final
     * static field.
     */
    private static boolean ENABLE_PRINTLN_DEBUG = false;

    /**
     * Traces the arguments, runs the search and traces whether any entry came back. A
     * NamingException goes to traceException, which logs and rethrows it, so traceReturn is
     * reached only after a successful search.
     */
    public static NamingEnumeration<SearchResult> search(DirContext context, Name name,
            String filter, SearchControls cons) throws NamingException {
        String METHOD_NAME = "search";
        traceCall(METHOD_NAME, new Object[] { name, filter, cons });
        NamingEnumeration<SearchResult> ret = null;
        try {
            ret = context.search(name, filter, cons);
        } catch (NamingException e) {
            traceException(METHOD_NAME, e);
        }
        traceReturn(METHOD_NAME, ret);

        return ret;
    }

    /**
     * Same as the Name overload, but the base is a plain string, which the context parses as a
     * composite name.
     */
    public static NamingEnumeration<SearchResult> search(DirContext context, String base,
            String filter, SearchControls cons) throws NamingException {
        String METHOD_NAME = "search";
        traceCall(METHOD_NAME, new Object[] { base, filter, cons });
        NamingEnumeration<SearchResult> ret = null;
        
        try {
            ret = context.search(base, filter, cons);
        } catch (NamingException e) {
            // traceException rethrows e, so the exception reaches the caller from this point.
            traceException(METHOD_NAME, e);            
            String errMsg = LDAPUtil.parseLDAPError(e);
            if (errMsg.indexOf("LDAP response read timed out") > 0) {
                throw e;
            }
            if (e instanceof InvalidSearchFilterException) {
                throw e;
            }
        }
        traceReturn(METHOD_NAME, ret);
        return ret;
    }

    /**
     * Creates the entry at name from two copies of attrs: the copy for the trace line has
     * userpassword's value masked, and the copy sent to the context has it decrypted with
     * CryptoUtil. Returns the context of the new entry. A NamingException is logged and rethrown;
     * a decryption failure surfaces as IllegalStateException, which the NamingException handler
     * does not catch.
     */
    public static DirContext createSubcontext(DirContext context, Name name, Attributes attrs)
            throws NamingException {
        String METHOD_NAME = "createSubcontext";
        // This first trace line shows only the name; the second, after masking, adds the
        // attributes.
        traceCall(METHOD_NAME, new Object[] { name });
        DirContext ret = null;
        
        try {
            // first clone the BasicAttribute for trace logging and remove the password    
            Attributes clonedBasicAttributeForLogging = cloneBasicAttribute(attrs, METHOD_NAME);
            
            basicAttibutePasswordDecryption(clonedBasicAttributeForLogging,
                    METHOD_NAME, true);
            
            // include the TRACE logging to display parameter content
            traceCall(METHOD_NAME, new Object[] { name, clonedBasicAttributeForLogging });
            clonedBasicAttributeForLogging = null;
            
            // for createSubcontext clone the BasicAttribute and decrypt the password;
            // the original attributes are left unchanged
            Attributes clonedBasicAttribute = cloneBasicAttribute(attrs, METHOD_NAME);
            
            basicAttibutePasswordDecryption(clonedBasicAttribute, METHOD_NAME, false);
            
            ret = context.createSubcontext(name, clonedBasicAttribute);
                        
            clonedBasicAttribute = null;
            
        } catch (NamingException e) {
            traceException(METHOD_NAME, e);
        }
        
        return ret;
    } 
        
    /**
     * Copies each attribute into a new BasicAttributes through clone; every attribute must be a
     * BasicAttribute because of the cast. Any exception is logged and whatever was copied up to
     * then is returned. A null input gives an empty set.
     */
    private static Attributes cloneBasicAttribute(Attributes attribute,
            String methodName) {
        Attributes ldapAttrs = new BasicAttributes();

        try {
            BasicAttribute clonedBasicAttr = null;

            if (attribute != null) {
                NamingEnumeration allBasicAttribute = attribute.getAll();
                while (allBasicAttribute.hasMore()) {
                    Attribute basicAttributeItem = (Attribute) allBasicAttribute
                            .next();
                    clonedBasicAttr = (BasicAttribute) basicAttributeItem
                            .clone();
                    ldapAttrs.put(clonedBasicAttr);
                }
            }
        } catch (Exception e) {
            __.LOGGER.log(LOG_LEVEL, DEBUG_STR + "{0}", new StringBuilder().append(
                    methodName).append(DIV).append("Exception")
                    .append(DIV).append(e).toString());
        }
        return ldapAttrs;
    }
    
    /**
     * Finds the first attribute whose id is userpassword in any case and replaces its first value.
     * With isPasswordRemoved the value becomes a fixed mask; otherwise it is decrypted with
     * CryptoUtil and stored as a String. The method returns right after, so any other values of
     * that attribute stay. Errors are only logged when masking, but are rethrown as
     * IllegalStateException when decrypting.
     */
    private static void basicAttibutePasswordDecryption(Attributes basicAttribute,
            String methodName, boolean isPasswordRemoved) {
        try {
            if (basicAttribute != null) {
                NamingEnumeration nm = basicAttribute.getAll();
                while (nm.hasMore()) {
                    Attribute basicAttributeItem = (Attribute) nm.next();

                    if (basicAttributeItem != null && basicAttributeItem
                            .getID().equalsIgnoreCase("userpassword")) {
                        // get() takes the first value; an attribute with no values makes it throw,
                        // which ends in the catch below.
                        String encryptedPassword = basicAttributeItem.get()
                                .toString();

                        // remove the old password from the basicAttributeItem, then set a mask or the decrypted password
                        basicAttributeItem.remove(basicAttributeItem.get());

                        if (isPasswordRemoved) {
                            basicAttributeItem.add("*********");
                            return;
                        }else {
                            char[] decryptedPassword = CryptoUtil.
                                    getDecryptedPassword(encryptedPassword,
                                    null);
                            basicAttributeItem.add(String.valueOf(
                                    decryptedPassword));
                            return;
                        }
                    }
                }
            }
        } catch (Exception e) {
            __.LOGGER.log(LOG_LEVEL, DEBUG_STR + "{0}", new StringBuilder().append(
                    methodName).append(DIV).append("Exception")
                    .append(DIV).append(e).toString());
            if (!isPasswordRemoved) {
                throw new IllegalStateException(e);
            }
        }
    }
    
    /**
     * Deletes the entry at name; a NamingException is logged and rethrown.
     */
    public static void destroySubcontext(DirContext context, Name name) throws NamingException {
        String METHOD_NAME = "destroySubcontext";
        traceCall(METHOD_NAME, new Object[] { name });
        try {
            context.destroySubcontext(name);
        } catch (NamingException e) {
            traceException(METHOD_NAME, e);
        }
    }

    /**
     * Applies mods to the entry at name with the same two-copy scheme as createSubcontext: one
     * copy has userpassword masked for the trace line, and the other, sent to the context, has it
     * decrypted. A decryption failure surfaces as IllegalStateException, not as NamingException.
     */
    public static void modifyAttributes(DirContext context, Name name, ModificationItem[] mods)
            throws NamingException {
        String METHOD_NAME = "modifyAttributes";
        traceCall(METHOD_NAME, new Object[] { name });
        
        try {
        	// first clone the ModificationItems for trace logging and remove the password    
            ModificationItem[] clonedModItemsForLogging = cloneModificationItem(mods);
            
            // remove the password from the cloned modification item
            passwordDecryption(clonedModItemsForLogging, METHOD_NAME, true);
            
            // include the TRACE logging to display parameter content
            traceCall(METHOD_NAME, new Object[] { name, clonedModItemsForLogging });
            clonedModItemsForLogging = null;
            
            // clone the ModificationItems and decrypt the password;
            // the original ModificationItems are left unchanged
            ModificationItem[] clonedModItems = cloneModificationItem(mods);
            passwordDecryption(clonedModItems, METHOD_NAME, false);
            context.modifyAttributes(name, clonedModItems);
            clonedModItems = null;
        } catch (NamingException e) {
            traceException(METHOD_NAME, e);
        }
    }
    
    /**
     * Builds a new array of ModificationItem with the same operation and a clone of each
     * attribute. Each attribute must be a BasicAttribute for the cast, and origModItems must not
     * be null.
     */
    private static ModificationItem[] cloneModificationItem(
            ModificationItem[] origModItems) {
        ModificationItem[] clonedModItems = 
                          new ModificationItem[origModItems.length];
        for (int i = 0; i < origModItems.length; i++) {
            ModificationItem origModItem = origModItems[i];
            BasicAttribute clonedBasicAttr = (BasicAttribute) (BasicAttribute) 
                    origModItem.getAttribute().clone();
            ModificationItem clonedModItem = 
                    new ModificationItem(origModItem.getModificationOp(), 
                            clonedBasicAttr);
            clonedModItems[i] = clonedModItem;
        }
        return clonedModItems;
    }
    
    /**
     * Handles the first modification whose attribute id is userpassword in any case and that has
     * at least one value. Its first value is replaced with a mask or with the CryptoUtil-decrypted
     * text, and the method returns. A userpassword modification without values, such as removing
     * the whole attribute, is passed over. Errors are logged when masking and rethrown as
     * IllegalStateException when decrypting.
     */
    private static void passwordDecryption(ModificationItem[] clonedModItems,
            String methodName, boolean isPasswordRemoved) {
        try {
            for (ModificationItem modsItem : clonedModItems) {
                Attribute modItemAttribute = modsItem.getAttribute();
                if (modItemAttribute != null && modItemAttribute.size() > 0 && modItemAttribute.getID()
                        .equalsIgnoreCase("userpassword")) {
                    String password = modItemAttribute.get().toString();
                    
                    // remove the old password from the modItemAttribute 
                    //and set a mask or the decrypted password
                    modItemAttribute.remove(modItemAttribute.get());
                    if (isPasswordRemoved) {
                        modItemAttribute.add("******");
                        return ;
                    }else {
                        char[] decryptedPassword = CryptoUtil.
                                getDecryptedPassword(password, null);
                        modItemAttribute.add(String.valueOf(decryptedPassword));
                        return ;
                    }
                }
            }
        } catch (Exception e) {
            __.LOGGER.log(LOG_LEVEL, DEBUG_STR + "{0}", new StringBuilder().append(
                    methodName).append(DIV).append("Exception")
                    .append(DIV).append(e).toString());
            if (!isPasswordRemoved) {
                throw new IllegalStateException(e);
            }
        }
    }    

    /**
     * String-name overload with the same masking and decryption steps.
     */
    public static void modifyAttributes(DirContext context, String name, ModificationItem[] mods)
            throws NamingException {
        String METHOD_NAME = "modifyAttributes";
        traceCall(METHOD_NAME, new Object[] { name });
        try {
        	// first clone the ModificationItems for trace logging and remove the password    
            ModificationItem[] clonedModItemsForLogging = cloneModificationItem(mods);
            
            // remove the password from the cloned modification item
            passwordDecryption(clonedModItemsForLogging, METHOD_NAME, true);
            
            // include the TRACE logging to display parameter content
            traceCall(METHOD_NAME, new Object[] { name, clonedModItemsForLogging });
            clonedModItemsForLogging = null;
            
            // clone the ModificationItems and decrypt the password;
            // the original ModificationItems are left unchanged
            ModificationItem[] clonedModItems = cloneModificationItem(mods);
            
            passwordDecryption(clonedModItems, METHOD_NAME, false);
            
            context.modifyAttributes(name, clonedModItems);
            clonedModItems = null;
        } catch (NamingException e) {
            traceException(METHOD_NAME, e);
        }
    }
        
    /**
     * Renames oldName to newName; a NamingException is logged and rethrown.
     */
    public static void rename(DirContext context, Name oldName, Name newName) throws NamingException {
        String METHOD_NAME = "rename";
        traceCall(METHOD_NAME, new Object[] { oldName, newName });
        try {
            context.rename(oldName, newName);
        } catch (NamingException e) {
            traceException(METHOD_NAME, e);
        }
    }

    /**
     * String overload; the context parses both names.
     */
    public static void rename(DirContext context, String oldName, String newName)
            throws NamingException {
        String METHOD_NAME = "rename";
        traceCall(METHOD_NAME, new Object[] { oldName, newName });
        try {
            context.rename(oldName, newName);
        } catch (NamingException e) {
            traceException(METHOD_NAME, e);
        }
    }

    /**
     * Reads the attrIds of the entry at name; per JNDI, a null attrIds asks for all attributes.
     * The result is traced with any userpassword value masked in a copy.
     */
    public static Attributes getAttributes(DirContext context, Name name, String[] attrIds)
            throws NamingException {
        String METHOD_NAME = "getAttributes";
        traceCall(METHOD_NAME, new Object[] { name, attrIds });
        Attributes ret = null;
        try {
            ret = context.getAttributes(name, attrIds);
        } catch (NamingException e) {
            traceException(METHOD_NAME, e);
        }
        traceReturn(METHOD_NAME, ret);
        return ret;
    }

    /**
     * Sets the controls the context sends with its later requests; traced and rethrown like the
     * other wrappers.
     */
    public static void setRequestControls(LdapContext context, Control[] requestControls)
            throws NamingException {
        String METHOD_NAME = "setRequestControls";
        traceCall(METHOD_NAME, new Object[] { requestControls });
        try {
            context.setRequestControls(requestControls);
        } catch (NamingException e) {
            traceException(METHOD_NAME, e);
        }
    }

    /**
     * Returns the controls of the context's last response, which JNDI allows to be null, and
     * traces them.
     */
    public static Control[] getResponseControls(LdapContext context) throws NamingException {
        String METHOD_NAME = "getResponseControls";
        traceCall(METHOD_NAME);
        Control[] ret = null;
        try {
            ret = context.getResponseControls();
        } catch (NamingException e) {
            traceException(METHOD_NAME, e);
        }
        traceReturn(METHOD_NAME, ret);
        return ret;
    }

    /**
     * Logs the exception at LOG_LEVEL when that level is enabled, prints it if
     * ENABLE_PRINTLN_DEBUG is set, and then always rethrows e. Because of this, each wrapper's
     * catch block passes the error on instead of swallowing it.
     */
    private static void traceException(String methodName, NamingException e) throws NamingException {
        if (ENABLE_LOG_TRACING) {
            if (__.LOGGER.isLoggable(LOG_LEVEL)) {
                __.LOGGER.log(LOG_LEVEL, DEBUG_STR + "{0}", new StringBuilder().append(
                        methodName).append(DIV).append("Exception")
                        .append(DIV).append(e).toString());
            }
            if (ENABLE_PRINTLN_DEBUG) {
                StringBuffer str = new StringBuffer(DEBUG_STR);
                str.append(methodName).append(DIV);
                str.append("Exception").append(DIV).append(e);
                System.out.println(str);
            }
        }
        throw e;
    }

    /**
     * Logs the size of the result set and the value of getCookie; results and its result set must
     * be non-null whenever the message is built.
     */
    public static void traceResults(String methodName, LDAPDataProviderSearchResult results) {
        if (ENABLE_LOG_TRACING) {
            if (__.LOGGER.isLoggable(LOG_LEVEL)) {
                __.LOGGER.log(LOG_LEVEL, DEBUG_STR + "{0}", new StringBuilder().append(
                        methodName).append(DIV).append("Results").append(DIV)
                        .append(results.getResultSet().size()).append(DIV).append(
                        results.getCookie()).toString());
            }
            if (ENABLE_PRINTLN_DEBUG) {
                StringBuffer str = new StringBuffer(DEBUG_STR);
                str.append(methodName).append(DIV);
                str.append(results.getResultSet().size()).append(DIV);
                str.append("Results").append(DIV).append(results.getCookie());
                System.out.println(str);
            }
        }
    }

    /**
     * Logs the number of relations in a navigation result.
     */
    public static void traceResults(String methodName, RelationshipNavigateResult results) {
        if (ENABLE_LOG_TRACING) {
            if (__.LOGGER.isLoggable(LOG_LEVEL)) {
                __.LOGGER.log(LOG_LEVEL, DEBUG_STR + "{0}", new StringBuilder().append(
                        methodName).append(DIV).append("Results").append(DIV).append(
                        results.getRelationList().size()).toString());
            }
            if (ENABLE_PRINTLN_DEBUG) {
                StringBuffer str = new StringBuffer(DEBUG_STR);
                str.append(methodName).append(DIV);
                str.append("Results").append(DIV).append(results.getRelationList().size());
                System.out.println(str);
            }
        }
    }

    /**
     * Logs whether the search returned any entry by calling hasMoreElements on results, which must
     * be non-null whenever logging or printing is on.
     */
    public static void traceReturn(String methodName, NamingEnumeration<SearchResult> results) {
        if (ENABLE_LOG_TRACING) {
            if (__.LOGGER.isLoggable(LOG_LEVEL)) {
                __.LOGGER.log(LOG_LEVEL, DEBUG_STR + "{0}", new StringBuilder().append(
                        methodName).append(DIV).append("Return").append(DIV).append(
                        results.hasMoreElements()).toString());
            }
            if (ENABLE_PRINTLN_DEBUG) {
                StringBuffer str = new StringBuffer(DEBUG_STR);
                str.append(methodName).append(DIV);
                str.append("Return").append(DIV).append(results.hasMoreElements());
                System.out.println(str);
            }
        }
    }

    /**
     * Masks userpassword in a copy before logging, so the logged attributes show the mask. The
     * copying and masking run before the level check.
     */
    public static void traceReturn(String methodName, Attributes attrs) {
    	// first clone the BasicAttribute and remove the password    	
        Attributes clonedBasicAttribute = cloneBasicAttribute(attrs, methodName);
    	basicAttibutePasswordDecryption(clonedBasicAttribute, methodName, true);
        if (ENABLE_LOG_TRACING) {
            if (__.LOGGER.isLoggable(LOG_LEVEL)) {
                __.LOGGER.log(LOG_LEVEL, DEBUG_STR + "{0}", new StringBuilder().append(
                        methodName).append(DIV).append("Return").append(DIV).append(
                        clonedBasicAttribute).toString());
            }
            if (ENABLE_PRINTLN_DEBUG) {
                StringBuffer str = new StringBuffer(DEBUG_STR);
                str.append(methodName).append(DIV);
                str.append("Return").append(DIV).append(clonedBasicAttribute);
                System.out.println(str);
            }
        }
        clonedBasicAttribute = null;
    }

    /**
     * Logs the control array returned by getResponseControls.
     */
    public static void traceReturn(String methodName, Control[] controls) {
        if (ENABLE_LOG_TRACING) {
            if (__.LOGGER.isLoggable(LOG_LEVEL)) {
                __.LOGGER.log(LOG_LEVEL, DEBUG_STR + "{0}", new StringBuilder().append(
                        methodName).append(DIV).append("Return").append(DIV).append(
                        controls).toString());
            }
            if (ENABLE_PRINTLN_DEBUG) {
                StringBuffer str = new StringBuffer(DEBUG_STR);
                str.append(methodName).append(DIV);
                str.append("Return").append(DIV).append(controls);
                System.out.println(str);
            }
        }
    }

    /**
     * Logs the bare method name, for calls without arguments.
     */
    private static void traceCall(String methodName) {
        if (ENABLE_LOG_TRACING) {
            if (__.LOGGER.isLoggable(LOG_LEVEL)) {
                __.LOGGER.log(LOG_LEVEL, DEBUG_STR + "{0}", methodName);
            }
            if (ENABLE_PRINTLN_DEBUG) {
                StringBuffer str = new StringBuffer(DEBUG_STR);
                str.append(methodName);
                System.out.println(str);
            }
        }
    }

    /**
     * Logs the method name with its formatted arguments; processParameters runs only when the
     * message will be logged or printed.
     */
    private static void traceCall(String methodName, Object[] parameters) {
        if (ENABLE_LOG_TRACING) {
            if (__.LOGGER.isLoggable(LOG_LEVEL)) {
                __.LOGGER.log(LOG_LEVEL, DEBUG_STR + "{0}", processParameters(methodName,
                        parameters));
            }
            if (ENABLE_PRINTLN_DEBUG) {
                System.out.println(processParameters(DEBUG_STR + methodName, parameters));
            }
        }
    }

    /**
     * Formats the arguments as a parenthesised, comma-separated list. Strings and other objects
     * appear in double quotes, SearchControls and Control through toString without quotes, arrays
     * through processArray, and null as null. A Name for cn=a, the String "(cn=x)" and a
     * SearchControls give search("cn=a", "(cn=x)", ...) . An empty array gives the bare prefix.
     */
    private static StringBuffer processParameters(String preMessage, Object[] parameters) {
        StringBuffer str = new StringBuffer(preMessage);
        if (parameters.length >= 1)
            str.append("(");
        for (int i = 0; i < parameters.length; i++) {
            Object param = parameters[i];
            if (param == null) {
                str.append("null");
            } else if (param instanceof String) {
                str.append('\"').append((String) param).append('\"');
            } else if (param instanceof Object[]) {
                str.append(processArray((Object[]) param));
            } else if (param instanceof SearchControls) {
                str.append(param.toString());
            } else if (param instanceof Control) {
                str.append(param.toString());
            } else {
                str.append('\"').append(param.toString()).append('\"');
            }
            if (i != parameters.length - 1)
                str.append(", ");
        }
        if (parameters.length >= 1)
            str.append(")");
        return str;
    }

    /**
     * Quotes each element and follows every element, the last included, with a space: {"cn",
     * "mail"} gives "cn" "mail" with a trailing space.
     */
    private static StringBuffer processArray(Object[] param) {
        StringBuffer str = new StringBuffer();
        for (int i = 0; i < param.length; i++) {
            Object object = param[i];
            if (object == null) {
                str.append("null");
            } else {
                str.append('\"').append(object.toString()).append('\"');
            }
            if (param.length >= 1)
                str.append(" ");
        }

        return str;
    }

    /**
     * True only when OIMEnv reports the data provider mode exactly as "LDAP", case included.
     */
    public static boolean isSSILDAPMode() {
        return OIMEnv.getDataProviderMode().equals("LDAP");
    }
    
    /**
     * Escapes a value for use inside a filter. '*', '(', ')', '\' and NUL become a backslash and
     * two hex digits, and every other character below 0x80 is copied unchanged. Each character
     * from 0x80 up is written as its UTF-8 bytes in the same escaped form, so "é" becomes "\c3\a9"
     * and "a*" becomes "a\2a".
     */
    public static String sanitize(String input) {
        String s = "";
        for (int i = 0; i < input.length(); i++) {
            char c = input.charAt(i);
            if (c == '*') {
                s += "\\2a";
            } else if (c == '(') {
                s += "\\28";
            } else if (c == ')') {
                s += "\\29";
            } else if (c == '\\') {
                s += "\\5c";
            } else if (c == '\000') {
                s += "\\00";
            } else if (c <= '\177') {
                s += String.valueOf(c);
            } else if (c >= '\200') {
                try {
                    byte[] utf8bytes = String.valueOf(c).getBytes("UTF8");
                    // %02x applied to a Byte prints a negative byte as its unsigned value, so 0xC3
                    // comes out as "c3" and not with a minus sign.
                    for (byte b : utf8bytes)
                        s += String.format("\\%02x", new Object[] {Byte.valueOf(b)});
                } catch (Exception ex) {
                }
            }
        }
        return s;
    }
}
