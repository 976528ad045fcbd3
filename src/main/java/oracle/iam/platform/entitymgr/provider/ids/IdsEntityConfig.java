/*
 * Holds an entity configuration's name and provides static helpers that edit two remote
 * configurations through a JMX MBeanServerConnection. The first is the attribute mapping rule list
 * of the "OIMProfile" mapping context inside the "ids" configuration. The second is the attribute
 * definitions, attribute properties and attribute references held by an entity-configuration
 * MBean. Each mapping helper loads the mapping contexts, edits the rule list in place, then
 * commits and calls activateOvdChanges, rethrowing checked failures from those steps as
 * RuntimeException. Each MBean helper makes one invoke call with an operation name, an argument
 * array and a matching signature array built from the class-name constants. AttributeDef and
 * AttributeRef are serializable value holders with field-by-field clone and equals.
 */
package oracle.iam.platform.entitymgr.provider.ids;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.management.JMException;
import javax.management.MBeanServerConnection;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;

import oracle.iam.management.ovd.config.jaxb.mapper.AttributeDefn;
import oracle.iam.management.ovd.config.jaxb.mapper.AttributeRuleInfo;

public class IdsEntityConfig implements java.io.Serializable {
    /**
     * Redeclares clone as public so both nested value classes, which implement this interface, can
     * be copied by callers without reflection; each implementation builds a new instance rather
     * than calling Object.clone.
     */
    public interface NamedCloneableObject extends Cloneable {
        public String getName();
        public Object clone();
    }

    /**
     * Definition of an attribute in the entity configuration.
     */
    public static class AttributeDef implements java.io.Serializable, NamedCloneableObject {
        public String getName() { return mName; }
        public void setName(String value) { mName = value; }
        public String getType() { return mType; }
        public void setType(String value) { mType = value; }
        public String getDescription() { return mDesc; }
        public void setDescription(String value) { mDesc = value; }
        public boolean isSensitive() { return mSensitive; }
        public void setSensitive(boolean value) { mSensitive = value; }
        public boolean isReadOnly() { return mReadOnly; }
        public void setReadOnly(boolean value) { mReadOnly = value; }
        /**
         * There is no setter because mAttrInUse is final, so the in-use flag is fixed by whichever
         * constructor created the object.
         */
        public boolean isAttrInUse() { return mAttrInUse; }
        public String getPhysicalAttrName() { return mPhysicalAttrName; }
        public void setPhysicalAttrName(String value) { mPhysicalAttrName = value; }
        /**
         * The final mAttrInUse must be assigned here; all other fields keep their defaults of null
         * and false until the setters are called.
         */
        public AttributeDef() { mAttrInUse = false; }

        /**
         * The physical attribute name is not a constructor argument, so instances built here have
         * a null physical name until setPhysicalAttrName is called, which is why clone sets it
         * separately.
         */
        public AttributeDef(String name, String type, String desc,
                            boolean sensitive, boolean readOnly,
                            boolean attrInUse) {
            mName = name;
            mType = type;
            mDesc = desc;
            mSensitive = sensitive;
            mReadOnly = readOnly;
            mAttrInUse = attrInUse;
        }
        /**
         * Copies through the six-argument constructor, the only way to carry the final in-use flag
         * over, then copies the physical name; the String fields are shared, which is harmless
         * because strings are immutable.
         */
        public Object clone() {
            AttributeDef tgt = new AttributeDef(this.getName(),
                                                this.getType(),
                                                this.getDescription(),
                                                this.isSensitive(),
                                                this.isReadOnly(),
                                                this.isAttrInUse());
            tgt.setPhysicalAttrName(this.getPhysicalAttrName());
            return tgt;
        }
        /**
         * Two definitions are equal only when all seven fields match, with each string field
         * compared null-safely so two null names count as equal while a null and a non-null do
         * not.
         */
        public boolean equals(Object o) {
            boolean equals = false;
            if (o instanceof AttributeDef) {
                AttributeDef that = (AttributeDef)o;
                if (_areEqualStrings(this.getName(), that.getName()) &&
                    _areEqualStrings(this.getType(), that.getType()) &&
                    _areEqualStrings(this.getDescription(), that.getDescription()) &&
                    (this.isSensitive() == that.isSensitive()) &&
                    (this.isReadOnly() == that.isReadOnly()) &&
                    (this.isAttrInUse() == that.isAttrInUse()) &&
                    _areEqualStrings(this.getPhysicalAttrName(), that.getPhysicalAttrName())) {
                    equals = true;
                }
            }
            return equals;
        }
        private String mName;
        private String mType;
        private String mDesc;
        private boolean mSensitive;
        private boolean mReadOnly;
        private String mPhysicalAttrName;
        /**
         * Final, so the value chosen at construction can never change for this instance.
         */
        private final boolean mAttrInUse;
        private static final long serialVersionUID = 110101l;
    }

    public static class AttributeRef implements java.io.Serializable, NamedCloneableObject {
        public String getName() { return mName; }
        public void setName(String name) { mName = name; }
        public boolean isSearchable() { return mSearchable; }
        public void setSearchable(boolean value) { mSearchable = value; }
        public String getSupportedSearchOp() { return mSupportedSearchOp; }
        public void setSupportedSearchOp(String value) { mSupportedSearchOp = value; }
        public boolean isFetchedInResults() { return mFetchedInResults; }
        public void setFetchedInResults(boolean value) { mFetchedInResults = value; }
        public boolean isUsed() { return mUsed; }
        public void setUsed(boolean used) { mUsed = used; }
        /**
         * Writes the fields of a fresh instance directly, copying all five of them including the
         * used flag.
         */
        public Object clone() {
            AttributeRef tgt = new AttributeRef();
            AttributeRef src = this;
            tgt.mName = src.mName;
            tgt.mUsed = src.mUsed;
            tgt.mSearchable = src.mSearchable;
            tgt.mSupportedSearchOp = src.mSupportedSearchOp;
            tgt.mFetchedInResults = src.mFetchedInResults;
            return tgt;
        }
        /**
         * Compares all five fields; name and supported search operation use the null-safe string
         * comparison, the three flags use ==.
         */
        public boolean equals(Object o) {
            boolean equals = false;
            if (o instanceof AttributeRef) {
                AttributeRef that = (AttributeRef)o;
                if (_areEqualStrings(this.getName(), that.getName()) && 
                    (this.isUsed() == that.isUsed()) &&
                    (this.isSearchable() == that.isSearchable()) &&
                    _areEqualStrings(this.getSupportedSearchOp(), that.getSupportedSearchOp()) &&
                    (this.isFetchedInResults() == that.isFetchedInResults())) {
                    equals = true;
                }
            }
            return equals;
        }
        private String mName;
        private boolean mUsed;
        private boolean mSearchable;
        private String mSupportedSearchOp;
        private boolean mFetchedInResults;
        private static final long serialVersionUID = 110101l;
    }

    public IdsEntityConfig() {
    }

    public void setName(String name) { mName = name; }
    
    public String getName() { return mName; }

    /**
     * Appends a new inbound and outbound rule pair for the attribute's name and physical name to
     * the mapping context. No check is made for an existing rule with the same name, so calling
     * this twice for one attribute leaves two pairs in the list.
     */
    public static void _addOvdMappingContext(MBeanServerConnection conn,
                                             AttributeDef ad)
        throws JMException, IOException { 
        JMXServiceConfig jsc = _getOvdDefaultConfig(conn);
        try {
            // The mapping contexts must be loaded before getMappingContext is called below; any
            // failure while loading is wrapped in a RuntimeException.
            jsc.loadMappingContexts(conn, _getOvdDefaultContextName());
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
        JMXMappingConfig jmc = (JMXMappingConfig)jsc.getMappingContext(_getOvdMappingContextName());
        // This is the live rule list of the loaded context, so adding to it changes what commit
        // will write.
        List<AttributeRuleInfo> rules = jmc.getAttributeRules().getAttributeRule();
        _addRulesForMapping(ad.getName(), ad.getPhysicalAttrName(), rules);
        try {
            // Commit writes the edited mapping first, then activateOvdChanges is called; the
            // activation happens only if the commit returned without throwing.
            jmc.commit();
            IDSMbeansAccess ima = IDSMbeansAccess.getInstance();
            ima.activateOvdChanges();
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Looks to see if the physical name was changed and if so, modifies
     * the existing mapping in OVD
     */
    public static void _updateOvdMappingContext(MBeanServerConnection conn,
                                                AttributeDef ad)
        throws JMException, IOException { 
        // Renames the physical side of each existing rule whose application-side attribute name
        // matches ad's name. Both rules of a pair are visited, so an inbound rule email to mail
        // and an outbound rule mail to email both become mailAlt when ad has name email and
        // physical name mailAlt.
        JMXServiceConfig jsc = _getOvdDefaultConfig(conn);
        try {
            jsc.loadMappingContexts(conn, _getOvdDefaultContextName());
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
        JMXMappingConfig jmc = (JMXMappingConfig)jsc.getMappingContext(_getOvdMappingContextName());
        List<AttributeRuleInfo> rules = jmc.getAttributeRules().getAttributeRule();
        int ruleCount = rules.size();
        boolean changed = false;
        // The direction string decides which side of a rule holds the application attribute: the
        // source for inbound, the destination for outbound.
        for (int i = ruleCount - 1; i >= 0; i--) {
            AttributeRuleInfo rule = rules.get(i);
            String dir = rule.getDirection();
            AttributeDefn ruleAppAtt = null;
            AttributeDefn rulePhysAtt = null;
            if ("inbound".equals(dir)) {
                ruleAppAtt = rule.getSourceAttribute();
                rulePhysAtt = rule.getDestinationAttribute();
            } else if ("outbound".equals(dir)) {
                rulePhysAtt = rule.getSourceAttribute();
                ruleAppAtt = rule.getDestinationAttribute();
            }
            // There are some rules where neither inbound nor outbound are used

            if (ruleAppAtt != null) {
                String ruleAppAttName = ruleAppAtt.getName();
                if (ruleAppAttName != null &&
                       ruleAppAttName.equals(ad.getName())) {
                    // We found the rule, just change the physical att
                    String newPhys = ad.getPhysicalAttrName();
                    // Requires a non-null physical name on ad, since newPhys.equals is called on
                    // it; a rule with a matching application side is also expected to have a
                    // physical side here.
                    String oldPhys = rulePhysAtt.getName();
                    if (!newPhys.equals(oldPhys)) {
                        changed = true;
                        rulePhysAtt.setName(newPhys);
                    }
                }
            }
        }

        try {
            // Nothing is committed or activated when no physical name differed, so an update with
            // an unchanged name leaves the remote configuration untouched.
            if (changed) {
                jmc.commit();
                IDSMbeansAccess ima = IDSMbeansAccess.getInstance();
                ima.activateOvdChanges();
            }
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Removes every rule whose application-side attribute name equals attrName, covering both the
     * inbound and outbound rule of a pair.
     */
    public static void _deleteOvdMappingContext(MBeanServerConnection conn, 
                                                String attrName)
        throws JMException, IOException { 
        JMXServiceConfig jsc = _getOvdDefaultConfig(conn);
        try {
            jsc.loadMappingContexts(conn, _getOvdDefaultContextName());
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
        JMXMappingConfig jmc = (JMXMappingConfig)jsc.getMappingContext(_getOvdMappingContextName());
        List<AttributeRuleInfo> rules = jmc.getAttributeRules().getAttributeRule();
        int ruleCount = rules.size();
        // Walks from the last index down so that removing index i only shifts entries that have
        // already been visited.
        for (int i = ruleCount - 1; i >= 0; i--) {
            AttributeRuleInfo rule = rules.get(i);
            String dir = rule.getDirection();
            AttributeDefn ruleAppAtt = null;
            AttributeDefn rulePhysAtt = null;
            if ("inbound".equals(dir)) {
                ruleAppAtt = rule.getSourceAttribute();
                rulePhysAtt = rule.getDestinationAttribute();
            } else if ("outbound".equals(dir)) {
                rulePhysAtt = rule.getSourceAttribute();
                ruleAppAtt = rule.getDestinationAttribute();
            }

            if (ruleAppAtt != null) {
                String ruleAppAttName = ruleAppAtt.getName();
                if (ruleAppAttName != null &&
                       ruleAppAttName.equals(attrName)) {
                    // We found the rule, remove it
                    rules.remove(i);
                }
            }
        }

        try {
            // Commit and activation run even when no rule matched and the list was not changed.
            jmc.commit();
            IDSMbeansAccess ima = IDSMbeansAccess.getInstance();
            ima.activateOvdChanges();
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Builds two rules, each with freshly created attribute objects. For appAttr email and
     * physAttr mail, the inbound rule maps source email to destination mail and the outbound rule
     * maps source mail to destination email. The update and delete helpers rely on this direction
     * and side layout when they look up rules.
     */
    private static void _addRulesForMapping(String appAttr,
                                            String physAttr,
                                            List<AttributeRuleInfo> rules) {
        AttributeRuleInfo rule = new AttributeRuleInfo();
        rule.setDirection("inbound");
        AttributeDefn ra = new AttributeDefn();
        ra.setName(appAttr);
        rule.setSourceAttribute(ra);
        ra = new AttributeDefn();
        ra.setName(physAttr);
        rule.setDestinationAttribute(ra);
        rules.add(rule);

        rule = new AttributeRuleInfo();
        rule.setDirection("outbound");
        ra = new AttributeDefn();
        ra.setName(physAttr);
        rule.setSourceAttribute(ra);
        ra = new AttributeDefn();
        ra.setName(appAttr);
        rule.setDestinationAttribute(ra);
        rules.add(rule);
    }

    /**
     * Creates a new JMXServiceConfig on every call, so each mapping helper works on its own
     * freshly loaded copy rather than a shared cached one.
     */
    private static JMXServiceConfig _getOvdDefaultConfig(MBeanServerConnection conn)
                throws JMException, IOException {
        return new JMXServiceConfig(conn, _getOvdDefaultContextName());
    }
    
    private static String _getOvdDefaultContextName() {
        return "ids";
    }

    private static String _getOvdMappingContextName() {
        return "OIMProfile";
    }

    /**
     * Builds the entity MBean name from mName; for mName User the string passed on is
     * com.oracle.igf:type=Xml.EntityConfig,name=User, and a null mName yields name=null.
     */
    private ObjectName _getEntityConfigMbeanObjectName() throws IOException, MalformedObjectNameException {
        return IDSMbeansAccess.getInstance().
            getPlatformSpecificObjName("com.oracle.igf:type=Xml.EntityConfig,name="+mName);
    }

    /**
     * Null-safe equality: both null gives true, exactly one null gives false, otherwise
     * String.equals decides.
     */
    private static boolean _areEqualStrings(String s1, String s2) {
        return (s1 != null) ? s1.equals(s2) : (s2 == null);
    }

    /**
     * Sends five arguments to addAttributeInEntityConfig, with the read-only flag placed before
     * the sensitive flag; the two booleans are autoboxed in the argument array while the signature
     * names the primitive type.
     */
    public static void _addAttributeDefOntoMbean(MBeanServerConnection conn,
                                                 ObjectName on,
                                                 AttributeDef ad)
                throws JMException, IOException {
        conn.invoke(on, "addAttributeInEntityConfig",
                    new Object[] { ad.getName(), ad.getType(),
                                   ad.getDescription(), ad.isReadOnly(),
                                   ad.isSensitive() },
                    new String[] { _STRING_CLASS_NAME,
                                   _STRING_CLASS_NAME,
                                   _STRING_CLASS_NAME,
                                   _BOOLEAN_PRIMITIVE_NAME,
                                   _BOOLEAN_PRIMITIVE_NAME });
    }


    /**
     * propKeys and propValues are parallel arrays; the key at each index pairs with the value at
     * the same index.
     */
    public static void _addAttributePropsOntoMbean(MBeanServerConnection conn,
                                                   ObjectName on,
                                                   String attrName,
                                                   String[] propKeys,
                                                   String[] propValues)
                throws JMException, IOException {
        conn.invoke(on, "addAttributePropsInEntityConfig",
                    new Object[] { attrName, propKeys, propValues },
                    new String[] { _STRING_CLASS_NAME,
                                   _STRING_ARRAY_CLASS_NAME,
                                   _STRING_ARRAY_CLASS_NAME });
    }


    public static void _updateAttributePropsOntoMbean(MBeanServerConnection conn,
                                                      ObjectName on,
                                                      String attrName,
                                                      String[] propKeys,
                                                      String[] propValues)
                throws JMException, IOException {
        conn.invoke(on, "updateAttributePropsInEntityConfig",
                    new Object[] { attrName, propKeys, propValues },
                    new String[] { _STRING_CLASS_NAME,
                                   _STRING_ARRAY_CLASS_NAME,
                                   _STRING_ARRAY_CLASS_NAME });
    }


    /**
     * Sends only the attribute name and the key array to deleteAttributePropsInEntityConfig,
     * matching its two-entry signature.
     */
    public static void _deleteAttributePropsOntoMbean(MBeanServerConnection conn,
                                                      ObjectName on,
                                                      String attrName,
                                                      String[] propKeys,
                                                      String[] propValues)
                throws JMException, IOException {
        conn.invoke(on, "deleteAttributePropsInEntityConfig",
                    new Object[] { attrName, propKeys },
                    new String[] { _STRING_CLASS_NAME,
                                   _STRING_ARRAY_CLASS_NAME });
    }


    /**
     * A non-searchable reference is sent with the search operation none in place of its stored
     * operation, and the fetched-in-results flag is sent as the string true or false, so all four
     * arguments are Strings.
     */
    public static void _addEntityAttRefOntoMbean(MBeanServerConnection conn, 
                                                 ObjectName on,
                                                 String entityName,
                                                 AttributeRef ar)
                throws JMException, IOException {
        conn.invoke(on, "addAttributeRefForEntity",
                    new Object[] { entityName, 
                                   ar.getName(),
                                   ar.isSearchable() ? 
                                   ar.getSupportedSearchOp() : "none",
                                   String.valueOf(ar.isFetchedInResults()) },
                    new String[] { _STRING_CLASS_NAME,
                                   _STRING_CLASS_NAME,
                                   _STRING_CLASS_NAME,
                                   _STRING_CLASS_NAME });
    }


    public static void _removeEntityAttRefFromMbean(MBeanServerConnection conn,
                                                    ObjectName on,
                                                    String entityName,
                                                    String attName)
                throws JMException, IOException {
        // Removes the reference identified by the entity name and attribute name pair.
        conn.invoke(on,"removeAttributeRefForEntity",
                    new Object[] { entityName, attName },
                    new String[] { _STRING_CLASS_NAME,
                                   _STRING_CLASS_NAME });
    }

    public static void deleteAttributeInEntityConfig(MBeanServerConnection conn,
                                                     ObjectName on,
                                                     String attrName)
                throws JMException, IOException {
        // Deletes the attribute definition with the given name from the entity configuration
        // MBean.
        conn.invoke(on, "deleteAttributeInEntityConfig",
                    new Object[] {attrName},
                    new String[] {_STRING_CLASS_NAME});
    }

    /**
     * These names form the JMX signature arrays: java.lang.String, the array form
     * [Ljava.lang.String; and the primitive boolean, which must match the target operation's
     * parameter types exactly for invoke to resolve it.
     */
    private static final String _STRING_CLASS_NAME = String.class.getName();
    private static final String _STRING_ARRAY_CLASS_NAME =
        new String[] {}.getClass().getName();
    private static final String _BOOLEAN_PRIMITIVE_NAME =
        boolean.class.getName();

    private static final String[] _ATTREF_ITEMS =
        new String[] { "name",
                       "filter",
                       "defaultFetch" };

    private static final String[] _ENTITYINFO_ITEMS =
        new String[] { "name", "type",
                       "idAttr",
                       "create",
                       "modify",
                       "delete",
                       "search",
                       "AttrRef",
                       "pwdAttr",
                       "firstnameAttr",
                       "lastnameAttr",
                       "mailAttr",
                       "displaynameAttr",
                       "descriptionAttr",
                       "challengeQnAttr",
                       "challengeAnsAttr",
                       "commonIdAttr",
                       "properties" };
    private static final String[] _ENTITY_INFO_ATTR_NAMES =
        new String[] { "type",
                       "idAttr",
                       "create",
                       "modify",
                       "delete",
                       "search",
                       "pwdAttr",
                       "firstnameAttr",
                       "lastnameAttr",
                       "descriptionAttr",
                       "displaynameAttr",
                       "mailAttr",
                       "challengeQnAttr",
                       "challengeAnsAttr",
                       "commonIdAttr" };

    /**
     * Maps upper-case data type names to their lower-case attribute type form, for example
     * X_500_NAME to x500name; looking up any other key returns null.
     */
    private static final Map<String,String> sCompositeDataToAttDataType =
        new HashMap<String,String>();
    static {
        sCompositeDataToAttDataType.put("STRING", "string");
        sCompositeDataToAttDataType.put("BOOLEAN", "boolean");
        sCompositeDataToAttDataType.put("INTEGER", "integer");
        sCompositeDataToAttDataType.put("DOUBLE", "double");
        sCompositeDataToAttDataType.put("DATETIME", "datetime");
        sCompositeDataToAttDataType.put("BINARY", "binary");
        sCompositeDataToAttDataType.put("X_500_NAME", "x500name");
        sCompositeDataToAttDataType.put("RFC_822_NAME", "rfc822name");
    }

    /**
     * Maps upper-case relation names to their camel-case form, for example MANY_TO_ONE to
     * ManyToOne; keys not listed return null.
     */
    private static final Map<String,String> sCompositeDataToRelationType =
        new HashMap<String,String>();
    static {
        sCompositeDataToRelationType.put("MANY_TO_ONE",
                                         "ManyToOne");
        sCompositeDataToRelationType.put("ONE_TO_MANY",
                                         "OneToMany");
        sCompositeDataToRelationType.put("ONE_TO_ONE", 
                                         "OneToOne");
        sCompositeDataToRelationType.put("MANY_TO_MANY",
                                         "ManyToMany");
    }

    /**
     * Null until setName is called; it is the only per-instance state and is used to build the
     * entity MBean object name.
     */
    private String mName = null;
    private static final long serialVersionUID = 110101l;
}
