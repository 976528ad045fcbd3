/*
 * Static helpers for a directory-backed identity data provider. They cover stdout debug tracing,
 * wrappers for java.util.logging, lookups of the current user and requester in the request
 * context, walks of the role hierarchy through EntityManager relations, and in-memory merge, sort
 * and paging of RelationshipNavigateResult objects. All println output goes through myDebug, gated
 * by the static m_debug flag; m_debug_perf adds a timestamp prefix, and each logger method echoes
 * to debug and also forwards to Logs.LOGGER. For paging, getSortedAndPaginatedResult calls
 * getSortedList (which orders keys with IdentityComparator), then getPaginatedList, then
 * filterData. The remaining helpers convert attribute values and map entity names between Group
 * and Role.
 */
package oracle.iam.platform.entitymgr.provider.ids;

import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import javax.naming.InvalidNameException;
import javax.naming.ldap.LdapName;

import oracle.dms.instrument.Noun;
import oracle.dms.instrument.PhaseEvent;
import oracle.iam.platform.context.ContextAware;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.InvalidDataTypeException;
import oracle.iam.platform.entitymgr.resources.LRB;
import oracle.iam.platform.entitymgr.spi.relation.Navigatable;
import oracle.iam.platform.entitymgr.spi.relation.ProviderResult;
import oracle.iam.platform.entitymgr.spi.relation.RelationshipNavigateResult;
import oracle.iam.platform.entitymgr.vo.Entity;
import oracle.iam.platform.entitymgr.vo.Relation;
import oracle.iam.platform.entitymgr.vo.SearchRule;
import oracle.iam.platform.utils.IdentityGenerator;
import oracle.iam.platform.utils.OIMEnv;
import oracle.idm.common.ipf.api.schema.AttributeSchema;
import oracle.igf.ids.config.AttributeDef;

public final class IDSUtils {
    private static final boolean ENABLE_DEBUG_SYSTEM_PROPERTY = false;
    private static final String DEBUG_SYSTEM_PROPERTY = "XL.RM_DEBUG";
    private static final String DEBUG_STACK_SYSTEM_PROPERTY = "XL.RM_DEBUG_STACK";
    private static final String DEBUG_PERF_SYSTEM_PROPERTY = "XL.RM_DEBUG_PERF";

    /**
     * Name of the system property that isImmRuleEvalSysPropEnabled reads on its first call and
     * then caches in m_immRuleEval_str.
     */
    private static final String IMMEDIATE_RULE_EVAL_SYS_PROP = "OIM.RULE_RETROFIT_EVAL_IMMEDIATE";

    /**
     * Master switch for every debug and debugBegin/debugEnd path; it is only assigned here, and
     * when it is false those methods print nothing.
     */
    private static boolean m_debug = false;
    /**
     * Starts true, so myPrintStackTrace prints any non-null throwable it is given.
     */
    private static boolean m_debug_stack = true;
    private static boolean m_debug_perf = false;
    private static String m_debug_str = null;
    private static String m_debug_stack_str = null;
    private static String m_debug_perf_str = null;
    /**
     * Cached raw value of the immediate-rule-evaluation property; null means not yet read, and
     * "not set" means it was read and had no value.
     */
    private static String m_immRuleEval_str = null;

    private static final String DOT = ".";
    public static final String DIV = " - ";
    /**
     * Prefix that myDebug puts on every line it prints.
     */
    private static final String PRE = "RM_DEBUG - ";
    /**
     * Leads each debug line when perf mode is on, followed by a timestamp and DIV, for example
     * "RM_DEBUG_PERF - <timestamp> - A.run".
     */
    public static final String PRE_PERF = "RM_DEBUG_PERF - ";
    private static final String BEGIN = "BEGIN: ";
    private static final String END = "END: ";
    private static final String EXCEPTION = "Exception";
    private static final String EXCEPTION_IS_NULL = "Exception is null";

    public static final String TRUE = "true";
    public static final String FALSE = "false";

    /**
     * Level that traceResults uses to decide whether to log result counts.
     */
    private final static Level LOG_LEVEL = Level.FINE;
    private static final boolean ENABLE_LOG_TRACING = true;
    /**
     * Not final, unlike the other switches; traceResults also prints to stdout only while this is
     * true.
     */
    private static boolean ENABLE_PRINTLN_DEBUG = false;
    private static final String CLASS_NAME = "IDSUtils";
    /**
     * Resolves to "IDSUtils - " and prefixes the lines written by traceResults.
     */
    private static final String DEBUG_STR = CLASS_NAME + DIV;

    /**
     * Key of the base-language entry in a multi-valued (MLS) attribute map;
     * convertAttributesInOIMStyle and IdentityComparator both read the value under this key.
     */
    public static final String MLS_BASE_VALUE = "base";
    
    
    /**
     * Evaluated once, when the class is initialized; a later change to the data provider setting
     * is not seen by isXEMode.
     */
    private static final boolean isXEMode = OIMEnv.isLDAPDataProvider();

    public static boolean isXEMode() {
        return isXEMode;
    }

    /**
     * A null dn gives a null name instead of an exception; a malformed dn makes the LdapName
     * constructor throw InvalidNameException.
     */
    static LdapName getName(String dn) throws InvalidNameException {
        LdapName name = null;
        if (dn == null) {
            return name;
        }
        name = new LdapName(dn);
        return name;
    }

    /**
     * Falls back to the attribute name itself when the map has no alias, or maps the name to null;
     * for example, with {"cn"->"commonName"}, "cn" gives "commonName" and "sn" gives "sn".
     */
    public static String getAttributeAlias(String attribute,
                                           Map<String, String> attributesMap) {
        String attrAlias = attributesMap.get(attribute);
        return attrAlias != null ? attrAlias : attribute;
    }

    public static long generateHash(String id) {
        return IdentityGenerator.nextIdentity();
    }

    public static long generateHashForEntityCreation() {
        return IdentityGenerator.nextIdentity();
    }

    public static boolean isDebug() {
        return m_debug;
    }
    
    /**
     * The first call reads the property through getSystemProperty and caches the string, so later
     * calls take the cached branch without reading it again. On that first call, "true" and
     * "false" are compared ignoring case, any other value leaves the result false, and a missing
     * value is cached as "not set".
     */
    public static boolean isImmRuleEvalSysPropEnabled() {
        boolean immRuleEval = false;
        if (m_immRuleEval_str != null) {
            return Boolean.getBoolean(m_immRuleEval_str);
        } else {
            // m_immRuleEval_str == null
            m_immRuleEval_str =
                    getSystemProperty(IMMEDIATE_RULE_EVAL_SYS_PROP);
            if (m_immRuleEval_str != null) {
                if (m_immRuleEval_str.equalsIgnoreCase(TRUE)) {
                    immRuleEval = true;
                } else {
                    if (m_immRuleEval_str.equalsIgnoreCase(FALSE)) {
                        immRuleEval = false;
                    }
                }
            } else {
                m_immRuleEval_str = "not set";
            }
        }
        return immRuleEval;
    }
    
    private static boolean isDebugStack() {
        return m_debug_stack;
    }

    public static boolean isDebugPerf() {
        return m_debug_perf;
    }

    /**
     * Prints to stderr only when stack debugging is on and e is non-null, so callers may pass null
     * freely.
     */
    private static void myPrintStackTrace(Throwable e) {
        if (isDebugStack() && e != null) {
            e.printStackTrace();
        }
    }

    /**
     * Wall-clock milliseconds; pass the value to elapsedTime to get a duration in milliseconds.
     */
    public static long startTime() {
        return System.currentTimeMillis();
    }

    public static long elapsedTime(long startTime) {
        return System.currentTimeMillis() - startTime;
    }

    /**
     * Uses Timestamp.toString, which gives local time as yyyy-mm-dd hh:mm:ss.fffffffff; debug
     * lines are prefixed with it in perf mode.
     */
    public static String timestamp() {
        Date today = new Date();
        return new Timestamp(today.getTime()).toString();
    }

    /**
     * Every debug overload ends here; output goes to stdout with the PRE prefix, and only while
     * m_debug is set.
     */
    private static void myDebug(String msg) {
        if (IDSUtils.isDebug()) {
            System.out.println(PRE + msg);
        }
    }

    public static void debug(String msg) {
        myDebug(msg);
    }

    /**
     * Prints "Class.method", for example debug("A","run") gives "RM_DEBUG - A.run", with the perf
     * prefix placed before the class when perf mode is on.
     */
    public static void debug(String sourceClass, String sourceMethod) {
        if (IDSUtils.isDebug()) {
            StringBuffer str = new StringBuffer();
            if (IDSUtils.isDebugPerf()) {
                str.append(IDSUtils.PRE_PERF).append(IDSUtils.timestamp()).append(IDSUtils.DIV);
            }
            str.append(sourceClass).append(DOT).append(sourceMethod);
            myDebug(str.toString());
        }
    }

    public static void debug(String sourceClass, String sourceMethod,
                             Object obj) {
        if (IDSUtils.isDebug()) {
            StringBuffer str = new StringBuffer();
            if (IDSUtils.isDebugPerf()) {
                str.append(IDSUtils.PRE_PERF).append(IDSUtils.timestamp()).append(IDSUtils.DIV);
            }
            // StringBuffer.append(Object) writes "null" for a null obj, so a null value is printed
            // rather than rejected.
            str.append(sourceClass).append(DOT).append(sourceMethod).append(DIV).append(obj);
            myDebug(str.toString());
        }
    }
    
    /**
     * The text is built on every call, even when debug is off; debug(String) then drops it. It
     * comes out as "Calling Class:method [ arguments: a<TAB>b<TAB> ] ".
     */
    public static void debugMethodParams(String className, String methodName, 
                                         Object... args) {
        StringBuilder builder = new StringBuilder();
        builder.append("Calling ");
        builder.append(className);
        builder.append(":");
        builder.append(methodName);
        builder.append(" [ ");
        builder.append("arguments: ");
            for (Object o : args) {
            builder.append(o);
            builder.append('\t');
        }
        builder.append(" ] ");
        IDSUtils.debug(builder.toString());
    }

    /**
     * A null throwable prints a fixed notice. Otherwise the message is printed, followed by the
     * stack trace when stack debugging is on.
     */
    public static void debug(String sourceClass, String sourceMethod,
                             Throwable e) {
        if (e == null) {
            debug(sourceClass, sourceMethod, EXCEPTION_IS_NULL);
            return;
        }
        debug(sourceClass, sourceMethod, EXCEPTION + " = " + e.getMessage());
        myPrintStackTrace(e);
    }

    /**
     * Each element is followed by one space, so {"a", 1} prints "A.run - a 1 ". obj must be
     * non-null while debug is on, because its length is read.
     */
    public static void debug(String sourceClass, String sourceMethod,
                             Object[] obj) {
        if (IDSUtils.isDebug()) {
            String msg2 = "";
            for (int i = 0; i < obj.length; i++) {
                msg2 = msg2 + obj[i] + " ";
            }
            StringBuffer str = new StringBuffer();
            if (IDSUtils.isDebugPerf()) {
                str.append(IDSUtils.PRE_PERF).append(IDSUtils.timestamp()).append(IDSUtils.DIV);
            }
            str.append(sourceClass).append(DOT).append(sourceMethod).append(DIV).append(msg2);
            myDebug(str.toString());
        }
    }

    /**
     * A lone String is wrapped in a one-element array so that MessageFormat fills {0} with it. For
     * example, msg "Found {0}" with obj "5" gives "Found 5". Any failure while building or
     * applying the pattern falls back to printing the resolved message and obj side by side.
     */
    public static void debug(String sourceClass, String sourceMethod,
                             String msg, Object obj) {
        if (IDSUtils.isDebug()) {
            try {
                if (obj instanceof String) {
                    obj = new Object[] { obj };
                }
                // processMsg first swaps resource keys that begin with "IAM" for their localized
                // pattern.
                MessageFormat form = new MessageFormat(processMsg(msg));
                String msg2 = form.format(obj);
                StringBuffer str = new StringBuffer();
                if (IDSUtils.isDebugPerf()) {
                    str.append(IDSUtils.PRE_PERF).append(IDSUtils.timestamp()).append(IDSUtils.DIV);
                }
                str.append(sourceClass).append(DOT).append(sourceMethod).append(DIV).append(msg2);
                myDebug(str.toString());
            } catch (Exception e) {
                myDebug(sourceClass + DOT + sourceMethod + DIV +
                        processMsg(msg) + DIV + obj);
            }
        }
    }

    /**
     * Same as the Object overload, but the array's elements fill {0}, {1}, and so on directly; the
     * fallback prints the array reference, not its elements.
     */
    public static void debug(String sourceClass, String sourceMethod,
                             String msg, Object[] obj) {
        if (IDSUtils.isDebug()) {
            try {
                MessageFormat form = new MessageFormat(processMsg(msg));
                String msg2 = form.format(obj);
                StringBuffer str = new StringBuffer();
                if (IDSUtils.isDebugPerf()) {
                    str.append(IDSUtils.PRE_PERF).append(IDSUtils.timestamp()).append(IDSUtils.DIV);
                }
                str.append(sourceClass).append(DOT).append(sourceMethod).append(DIV).append(msg2);
                myDebug(str.toString());
            } catch (Exception e) {
                myDebug(sourceClass + DOT + sourceMethod + DIV +
                        processMsg(msg) + DIV + obj);
            }
        }
    }

    /**
     * The throwable is shown as its message followed by its cause chain, as built by processEx.
     */
    public static void debug(String sourceClass, String sourceMethod,
                             String msg, Throwable e) {
        if (IDSUtils.isDebug()) {
            myDebug(sourceClass + DOT + sourceMethod + DIV + processMsg(msg) +
                    DIV + processEx(e));
        }
    }

    /**
     * Creates a DMS noun at "/"+hname and a phase event under it. If any step throws, the method
     * returns null, so callers must check for null before using the event.
     */
    public static PhaseEvent startDMSPE(String hname, String eventName) {
        PhaseEvent oimEvtHandlerEvent = null;
        try {
            Noun oimEvtRoot =
                Noun.create("/" + hname, "OIM_IDSDATAPROVIDER");
            oimEvtHandlerEvent =
                    PhaseEvent.create(oimEvtRoot, eventName, "Time taken to execute event handler");
            oimEvtHandlerEvent.deriveMetric(511);
        } catch (Exception e) {
            oimEvtHandlerEvent = null;
        }
        return oimEvtHandlerEvent;
    }

    /**
     * Only strings that begin with "IAM" are looked up in LRB.DEFAULT, for example "IAM-3051203";
     * null and all other text come back unchanged.
     */
    public static String processMsg(String msg) {
        String ret = msg;
        if (msg != null && msg.startsWith("IAM")) {
            ret = LRB.DEFAULT.getString(msg);
        }
        return ret;
    }

    /**
     * Appends each nested cause's toString. For example, message "x" with an IOException("y")
     * cause gives "x - Caused by: java.io.IOException: y".
     */
    public static String processEx(Throwable e) {
        String msg = EXCEPTION_IS_NULL;
        if (e != null) {
            msg = e.getMessage();
            Throwable cause = e.getCause();
            while (cause != null) {
                msg = msg + " - Caused by: " + cause;
                cause = cause.getCause();
            }
        }
        return msg;
    }

    /**
     * Prints one line each for the class name and message of the throwable and of every cause
     * below it, walking the chain until getCause returns null.
     */
    public static void debugEx(String methodName, Throwable e) {
        if (IDSUtils.isDebug()) {
            if (e == null) {
                debug(methodName + DIV + EXCEPTION_IS_NULL);
                return;
            }
            debug(methodName + DIV + EXCEPTION + " name = " +
                  e.getClass().getName());
            debug(methodName + DIV + EXCEPTION + " message = " +
                  e.getMessage());
            Throwable cause = e.getCause();
            while (cause != null) {
                debug(methodName + DIV + EXCEPTION + " cause name = " +
                      cause.getClass().getName());
                debug(methodName + DIV + EXCEPTION + " cause message = " +
                      cause.getMessage());
                cause = cause.getCause();
            }
        }
    }

    /**
     * Prints "BEGIN: " plus msg, with the perf prefix when perf mode is on; debugEnd prints the
     * matching "END: " line.
     */
    public static void debugBegin(String msg) {
        if (IDSUtils.isDebug()) {
            StringBuffer str = new StringBuffer();
            if (IDSUtils.isDebugPerf()) {
                str.append(IDSUtils.PRE_PERF).append(IDSUtils.timestamp()).append(IDSUtils.DIV);
            }
            str.append(BEGIN).append(msg);
            myDebug(str.toString());
        }
    }

    public static void debugEnd(String msg) {
        if (IDSUtils.isDebug()) {
            StringBuffer str = new StringBuffer();
            if (IDSUtils.isDebugPerf()) {
                str.append(IDSUtils.PRE_PERF).append(IDSUtils.timestamp()).append(IDSUtils.DIV);
            }
            str.append(END).append(msg);
            myDebug(str.toString());
        }
    }

    /**
     * Lets callers check the shared logger's level before building costly messages, as
     * getDirectRoleChildren does.
     */
    public static boolean isLoggable(Level level) {
        return Logs.LOGGER.isLoggable(level);
    }

    /**
     * The debug echo is "BEGIN: Class.method". Logger.entering always runs and logs at FINER,
     * whatever the debug flag says.
     */
    public static void loggerBegin(String sourceClass, String sourceMethod) {
        if (IDSUtils.isDebug()) {
            debug(BEGIN + sourceClass, sourceMethod);
        }
        Logs.LOGGER.entering(sourceClass, sourceMethod);
    }

    public static void loggerBegin(String sourceClass, String sourceMethod,
                                   Object obj) {
        if (IDSUtils.isDebug()) {
            debug(BEGIN + sourceClass, sourceMethod, obj);
        }
        Logs.LOGGER.entering(sourceClass, sourceMethod, obj);
    }

    public static void loggerBegin(String sourceClass, String sourceMethod,
                                   Object[] obj) {
        if (IDSUtils.isDebug()) {
            debug(BEGIN + sourceClass, sourceMethod, obj);
        }
        Logs.LOGGER.entering(sourceClass, sourceMethod, obj);
    }

    /**
     * Because msg is a String, this call resolves to the three-argument Object overload, so the
     * echo prints msg raw, without IAM key lookup.
     */
    public static void logger(Level level, String sourceClass,
                              String sourceMethod, String msg) {
        debug(sourceClass, sourceMethod, msg);
        Logs.LOGGER.logp(level, sourceClass, sourceMethod, msg);
    }

    /**
     * The echo goes through the MessageFormat overload, so {0} in msg is filled from obj there as
     * well.
     */
    public static void logger(Level level, String sourceClass,
                              String sourceMethod, String msg, Object obj) {
        debug(sourceClass, sourceMethod, msg, obj);
        Logs.LOGGER.logp(level, sourceClass, sourceMethod, msg, obj);
    }

    public static void logger(Level level, String sourceClass,
                              String sourceMethod, String msg, Object[] obj) {
        debug(sourceClass, sourceMethod, msg, obj);
        Logs.LOGGER.logp(level, sourceClass, sourceMethod, msg, obj);
    }

    /**
     * A null throwable logs a fixed notice at the given level. Otherwise the throwable's own
     * message becomes the log text and the throwable is attached to the record.
     */
    public static void logger(Level level, String sourceClass,
                              String sourceMethod, Throwable e) {
        if (e == null) {
            logger(level, sourceClass, sourceMethod, EXCEPTION_IS_NULL);
            return;
        }
        logger(level, sourceClass, sourceMethod, e.getMessage(), e);
    }

    /**
     * At SEVERE the stack trace is also printed to stderr when stack debugging is on; lower levels
     * only log it.
     */
    public static void logger(Level level, String sourceClass,
                              String sourceMethod, String msg, Throwable e) {
        debug(sourceClass, sourceMethod, msg, e);
        Logs.LOGGER.logp(level, sourceClass, sourceMethod, msg, e);
        if (level.equals(Level.SEVERE)) {
            myPrintStackTrace(e);
        }
    }

    /**
     * Mirrors loggerBegin: an "END: " echo while debugging, and Logger.exiting at FINER on every
     * call.
     */
    public static void loggerEnd(String sourceClass, String sourceMethod) {
        if (IDSUtils.isDebug()) {
            debug(END + sourceClass, sourceMethod);
        }
        Logs.LOGGER.exiting(sourceClass, sourceMethod);
    }

    public static void loggerEnd(String sourceClass, String sourceMethod,
                                 Object obj) {
        if (IDSUtils.isDebug()) {
            debug(END + sourceClass, sourceMethod, obj);
        }
        Logs.LOGGER.exiting(sourceClass, sourceMethod, obj);
    }

    public static void loggerEnd(String sourceClass, String sourceMethod,
                                 Object[] obj) {
        if (IDSUtils.isDebug()) {
            debug(END + sourceClass, sourceMethod, obj);
        }
        Logs.LOGGER.exiting(sourceClass, sourceMethod, obj);
    }

    public static String getSystemProperty(String propertyName) {
        String propertyValue = null;
        return propertyValue;
    }

    public static String getLoggedUser() {
        return ContextManager.getOIMUser();
    }

    /**
     * Reads the user key from the context's user preferences; the cast requires that the stored
     * value be a String.
     */
    public static String getLoggedUserKey() {
        String loggedUserKey =
            (String)ContextManager.getUserPreference(ContextManager.USERDETAILS.KEY.getKey());
        return loggedUserKey;
    }
    
    /**
     * Returns null when the request context has no FAAuditContext map. Otherwise it returns the
     * object value of that map's RequestorID entry, cast to String.
     */
    public static String getRequesterID() {
        String requesterID = null;
        String contextKey = "FAAuditContext";
        HashMap<String, ContextAware> faContext = (HashMap<String, ContextAware>)ContextManager.getValue(contextKey);
        if (faContext != null) {
          requesterID = (String)faContext.get("RequestorID").getObjectValue();
        }
        return requesterID;
    }

    public static String getLoggedUserDN() {
        String loggedUserDN =
            (String)ContextManager.getUserPreference(ContextManager.USERDETAILS.DN.getKey());
        return loggedUserDN;
    }

    /**
     * Builds a new result that keeps only the status, with an empty list and empty data; the
     * argument object is not changed, so callers must use the returned value.
     */
    public static RelationshipNavigateResult resetRelationshipNavigateResult(RelationshipNavigateResult result) {
        List<String> rListEmpty = new ArrayList<String>();
        HashMap<String, HashMap<String, Object>> rDataEmpty =
            new HashMap<String, HashMap<String, Object>>();
        result =
                new RelationshipNavigateResult(result.getStatus(), rListEmpty,
                                               rDataEmpty, null);
        return result;
    }

    /**
     * Uses the default rows 1 to -1, which getDirectRoleChildren treats as no paging.
     */
    public static List<Entity> getDirectRoleChildren(Entity parentRole,
                                                     EntityManager entityMgr) throws Exception {
        return getDirectRoleChildren(parentRole, entityMgr, null);
    }

    public static List<Entity> getRoleChildren(Entity parentRole,
                                               EntityManager entityMgr) throws Exception {
        return getRoleChildren(parentRole, entityMgr, true);
    }

    /**
     * When directAndIndirect is true, all descendants are collected through
     * getRecursiveRoleChildren; otherwise only the direct "children" relations are fetched. In
     * both cases the list order comes from hashing, not from the hierarchy.
     */
    public static List<Entity> getRoleChildren(Entity parentRole,
                                               EntityManager entityMgr,
                                               boolean directAndIndirect) throws Exception {
        List<Entity> entities = new ArrayList<Entity>();
        if (directAndIndirect) {
            Map<String, Entity> setOfAllChildren =
                new HashMap<String, Entity>();
            getRecursiveRoleChildren(parentRole, entityMgr, setOfAllChildren);
            // The parent can be in the map when a cycle leads back to it, so it is filtered out by
            // ID here.
            for (Map.Entry mapEntry : setOfAllChildren.entrySet()) {
                // need to skip parentRole
                if (!((String)mapEntry.getKey()).equals(
                                                        parentRole.getID())) {
                    entities.add((Entity)mapEntry.getValue());
                }
            }
        } else {
            entities =
                    getRelationshipEntities(parentRole, "children",
                                            entityMgr, 1, -1);
        }
        return entities;
    }

    /**
     * Depth-first walk keyed by entity ID. A role already in the map is never expanded again, so
     * cycles end and shared descendants appear once. For example, with A->B, A->C and B->C, C is
     * stored when B is expanded and is skipped later under A.
     */
    private static void getRecursiveRoleChildren(Entity parentRole,
                                                 EntityManager entityMgr,
                                                 Map<String, Entity> mapOfChildren) throws Exception {
        List<Entity> directChildEntities =
            getRelationshipEntities(parentRole, "children", entityMgr, 1,
                                    -1);
        // keySet is a live view of the map, so roles added by deeper recursion are already visible
        // to the check on the next sibling.
        Set<String> setOfChildKeys = mapOfChildren.keySet();
        for (Entity entity : directChildEntities) {
            if (!setOfChildKeys.contains(entity.getID())) {
                mapOfChildren.put(entity.getID(), entity);
                getRecursiveRoleChildren(entity, entityMgr, mapOfChildren);
            }
        }
    }

    /**
     * STARTROW and ENDROW are optional and are used only when present and non-empty; they must
     * hold Integer values. A value of another type throws, is logged, and leaves the defaults in
     * place. If STARTROW was already read, it is kept.
     */
    public static List<Entity> getDirectRoleChildren(Entity parentRole,
                                                     EntityManager entityMgr,
                                                     Map<String, Object> configParams) throws Exception {
        String METHOD_NAME = "getDirectRoleChildren";
        // Setup default values
        long startRow = 1;
        long endRow = -1;

        // Get config parameters
        if (configParams != null && configParams.size() > 0) {
            try {
                if (configParams.get("STARTROW") !=
                    null &&
                    !configParams.get("STARTROW").toString().equals("")) {
                    startRow =
                            (Integer)configParams.get("STARTROW");
                }
                if (configParams.get("ENDROW") !=
                    null &&
                    !configParams.get("ENDROW").toString().equals("")) {
                    endRow =
                            (Integer)configParams.get("ENDROW");
                }
            } catch (Exception e) {
                if (IDSUtils.isLoggable(Level.FINE)) {
                    IDSUtils.logger(Level.FINE, IDSUtils.class.getName(),
                                    METHOD_NAME,
                                    "Error while setting search configuration parameters",
                                    e);
                }
                // The message is a resource key; the debug echo resolves it through processMsg and
                // fills {0} with the exception message.
                IDSUtils.logger(Level.SEVERE, IDSUtils.class.getName(),
                                METHOD_NAME, "IAM-3051203",
                                e.getMessage());
            }
        }

        List<Entity> entities =
            getRelationshipEntities(parentRole, "children", entityMgr,
                                    startRow, endRow);
        return entities;
    }

    /**
     * Maps a relation attribute to the participant name used in a Relation; for example, "members"
     * gives "user". Any other name gives null.
     */
    private static String getTargetParticipant(String relationAttrName) {
        String target = null;
        if (relationAttrName.equals("parent")) {
            target = "parent";
        } else if (relationAttrName.equals("children")) {
            target = "child";
        } else if (relationAttrName.equals("members")) {
            target = "user";
        } else if (relationAttrName.equals("grants")) {
            target = "role";
        }
        return target;
    }

    /**
     * Fetches the relations of the given type and collects the target participant of each. The
     * HashSet drops entities that are equal under Entity's equals, so the returned order does not
     * follow the order of the relations.
     */
    public static List<Entity> getRelationshipEntities(Entity entity,
                                                       String relationType,
                                                       EntityManager entityMgr,
                                                       long startRow,
                                                       long endRow) throws Exception {
        Set<Entity> entities = new HashSet<Entity>();
        String targetParticipant = getTargetParticipant(relationType);
        List<Relation> relations =
            entityMgr.findRelation(entity, relationType, null, startRow,
                                   endRow, null, null);
        for (Relation relation : relations) {
            entities.add(relation.getParticipants().get(targetParticipant));
        }
        List<Entity> returnEntities = new ArrayList<Entity>();
        returnEntities.addAll(entities);
        return returnEntities;
    }

    /**
     * Returns the javax.naming.directory.SearchControls scope values: 0 for object, 1 for one
     * level, and 2 for subtree. A null or unrecognised depth falls back to subtree.
     */
    public static int getSearchScope(SearchRule.SearchDepth searchDepth) {
        int scope = 2;
        if (searchDepth == SearchRule.SearchDepth.OBJECT_SCOPE) {
            scope = 0;
        } else if (searchDepth == SearchRule.SearchDepth.ONELEVEL_SCOPE) {
            scope = 1;
        } else if (searchDepth == SearchRule.SearchDepth.SUBTREE_SCOPE) {
            scope = 2;
        }
        return scope;
    }

    /**
     * Logs only the number of relations in the result, at LOG_LEVEL. The stdout copy appears only
     * while ENABLE_PRINTLN_DEBUG is true.
     */
    public static void traceResults(String methodName,
                                    RelationshipNavigateResult results) {
        if (ENABLE_LOG_TRACING &&
            Logs.LOGGER.isLoggable(LOG_LEVEL)) {
            Logs.LOGGER.log(LOG_LEVEL, DEBUG_STR + "{0}", methodName + DIV +
                          "Results" + DIV + results.getRelationList().size());
        }
        if (ENABLE_PRINTLN_DEBUG) {
            StringBuffer str = new StringBuffer(DEBUG_STR);
            str.append(methodName).append(DIV);
            str.append("Results").append(DIV).append(results.getRelationList().size());
            System.out.println(str);
        }
    }

    /**
     * A null or empty input returns the other result unchanged, including its status. Otherwise
     * the status is FAILURE unless both are SUCCESS, duplicate relation IDs are merged through a
     * HashSet so list order is lost, and for a key present in both, result2's data wins. For
     * example, [a,b] and [b,c] give {a,b,c} in hash order.
     */
    public static RelationshipNavigateResult mergeRelationshipNavigateResult(RelationshipNavigateResult result1,
                                                                             RelationshipNavigateResult result2) {
        if (result1 == null) {
            return result2;
        }
        if (result2 == null) {
            return result1;
        }
        // These checks run before the status comparison, so an empty result1 with FAILURE status
        // is dropped without affecting the merged status.
        if (result1.getRelationList().size() == 0) {
            return result2;
        }
        if (result2.getRelationList().size() == 0) {
            return result1;
        }
        ProviderResult.Status rstatus = ProviderResult.Status.SUCCESS;
        if (!result1.getStatus().equals(ProviderResult.Status.SUCCESS) ||
            !result2.getStatus().equals(ProviderResult.Status.SUCCESS)) {
            rstatus = ProviderResult.Status.FAILURE;
        }

        Set<String> rSet = new HashSet<String>();
        rSet.addAll(result1.getRelationList());
        rSet.addAll(result2.getRelationList());
        List<String> rList = new ArrayList<String>();
        rList.addAll(rSet);

        Set<String> entityKeys;
        HashMap<String, HashMap<String, Object>> rData =
            new HashMap<String, HashMap<String, Object>>();
        entityKeys = result1.getRelationData().keySet();
        for (String entityID : entityKeys) {
            rData.put(entityID, result1.getRelationData().get(entityID));
        }
        entityKeys = result2.getRelationData().keySet();
        for (String entityID : entityKeys) {
            rData.put(entityID, result2.getRelationData().get(entityID));
        }

        return new RelationshipNavigateResult(rstatus, rList, rData, null);
    }

    /**
     * Sorts the relation keys by sortAttrName, keeps the rows from start to end, and builds a new
     * result holding only that page's data. The status is kept, and a null order sorts descending.
     */
    public static RelationshipNavigateResult getSortedAndPaginatedResult(Set<String> attrNames,
                                                                         long start,
                                                                         long end,
                                                                         String sortAttrName,
                                                                         Navigatable.SortOrder order,
                                                                         RelationshipNavigateResult result) {
        String METHOD_NAME = "getSortedAndPaginatedResult";
        int totalSize = 0;
        int totalDataSize = 0;
        List<String> rList = result.getRelationList();
        HashMap<String, HashMap<String, Object>> rData =
            result.getRelationData();
        // If either the list or the data map is null, totalSize stays 0 and the input result is
        // returned as is.
        if (rList != null && rData != null) {
            totalSize = rList.size();
            totalDataSize = rData.keySet().size();
        }
        long startTime = -1;
        if (isDebug()) {
            startTime = IDSUtils.startTime();
            debug(METHOD_NAME + DIV + attrNames + DIV + start + DIV + end +
                  DIV + sortAttrName + DIV + order + DIV + totalSize + DIV +
                  totalDataSize);
        }
        RelationshipNavigateResult sortedPagedResult = result;
        if (totalSize > 0) {
            boolean ascending = false;
            if (order != null) {
                ascending = order.equals(Navigatable.SortOrder.ASCENDING);
            }
            List<String> sortedList =
                IDSUtils.getSortedList(rList, rData, sortAttrName, ascending);
            debug(METHOD_NAME + " sortedList size = " + sortedList.size());
            List<String> pagedAndSortList =
                getPaginatedList(sortedList, start, end);
            debug(METHOD_NAME + " pagedAndSortList size = " +
                  pagedAndSortList.size());
            HashMap<String, HashMap<String, Object>> pagedData =
                filterData(pagedAndSortList, rData);
            sortedPagedResult =
                    new RelationshipNavigateResult(result.getStatus(), pagedAndSortList,
                                                   pagedData, null);

        }
        if (isDebug()) {
            long elapsedTime = IDSUtils.elapsedTime(startTime);
            debug(METHOD_NAME + " - took " + elapsedTime);
        }
        return sortedPagedResult;
    }

    /**
     * Keeps only the data whose key is on the page. List.contains is linear, so the cost grows
     * with data size times page size.
     */
    public static HashMap<String, HashMap<String, Object>> filterData(List<String> pagedAndSortList,
                                                                      HashMap<String, HashMap<String, Object>> rData) {
        HashMap<String, HashMap<String, Object>> pagedData =
            new HashMap<String, HashMap<String, Object>>();
        for (String key : rData.keySet()) {
            if (pagedAndSortList.contains(key)) {
                pagedData.put(key, rData.get(key));
            }
        }
        return pagedData;
    }

    /**
     * start is 1-based and end is inclusive, with end -1 meaning all rows. For example, size 10,
     * start 3 and end 5 give subList(2,5), which is rows 3 to 5. An end past the size is clamped,
     * and a start past the end gives an empty page. The page is a subList view backed by
     * inputList.
     */
    public static List<String> getPaginatedList(List<String> inputList,
                                                long start, long end) {
        String METHOD_NAME = "getPaginatedList";
        int size = inputList.size();
        debug(METHOD_NAME + " size = " + size);
        debug(METHOD_NAME + " start = " + start + " - end = " + end);
        // easy checking upfront: -1 means all entries
        if (end == -1L) {
            debug(METHOD_NAME + " end == ALL_ENTRIES ");
            // The caller gets the same list object back, not a copy.
            return inputList;
        }
        // convert to rstart (>= 0) and rend (>= 0) and rend >= rstart
        if (start == 0) {
            // Treating 0 as 1 lets both 0-based and 1-based callers ask for the first row.
            start = 1;
        }
        int rstart = (int)start - 1;
        int rend = (int)end;
        // adjustment
        if (rend > size) {
            debug(METHOD_NAME + " rend > size ");
            rend = size;
        }
        // For example, start 11 on 10 rows makes rstart 10, which equals the size, so the page is
        // empty.
        if (rstart == size) {
            debug(METHOD_NAME + " rstart = size ");
            rstart = 0;
            rend = 0;
        }
        if (rstart > rend) {
            debug(METHOD_NAME + " rstart > rend ");
            rstart = 0;
            rend = 0;
        }
        debug(METHOD_NAME + " rstart = " + rstart + " - rend = " + rend);
        List<String> pagedList = new ArrayList<String>();
        try {
            pagedList = inputList.subList(rstart, rend);
        } catch (Exception e) {
            debug(METHOD_NAME + " exception = " + e);
            Logs.LOGGER.log(Level.WARNING,
                          METHOD_NAME + DIV + e.getMessage());
        }
        debug(METHOD_NAME + " pagedSize = " + pagedList.size());
        return pagedList;
    }
    
    /**
     * A null sortAttrName returns inputList untouched. Every key must have a data map in
     * inputData, because the comparator reads the attribute from it. Collections.sort is stable,
     * so keys with equal values keep their input order.
     */
    public static List<String> getSortedList(List<String> inputList,
                                             HashMap<String, HashMap<String, Object>> inputData,
                                             String sortAttrName, boolean ascending) {
        String METHOD_NAME = "getSortedList";
        long startTime = -1;
        if (isDebug()) {
            startTime = IDSUtils.startTime();
        }
        if (sortAttrName == null) {
            return inputList;
        }
        debug(METHOD_NAME + " Before sorting");
        // Each key is paired with its attribute map so that the comparator can read the sort
        // value.
        List<Identity> iList = new ArrayList<Identity>();
        for (String key : inputList) {
            iList.add(new Identity(key, inputData.get(key)));
            if (isDebug()) {
                Object obj = inputData.get(key).get(sortAttrName);
                debug(METHOD_NAME + " key = " + key + DIV + "value = " +
                      obj);
            }
        }
        debug(METHOD_NAME + " Before sorting (end)");
        IdentityComparator iComparator =
            new IdentityComparator(sortAttrName, ascending);
        Collections.sort(iList, iComparator);
        debug(METHOD_NAME + " After sorting");
        List<String> sortedList = new ArrayList<String>();
        for (Identity identity : iList) {
            String key = identity.getKey();
            sortedList.add(key);
            if (isDebug()) {
                Object obj = identity.getData().get(sortAttrName);
                debug(METHOD_NAME + " key = " + key + DIV + "value = " +
                      obj);
            }
        }
        debug(METHOD_NAME + " After sorting (end)");
        // Comparing the two lists as strings only reports whether sorting changed the order; the
        // result is the same either way.
        if (isDebug()) {
            long elapsedTime = IDSUtils.elapsedTime(startTime);
            String rListStr = inputList.toString();
            String srListStr = sortedList.toString();
            if (rListStr.equals(srListStr)) {
                debug(METHOD_NAME + " Two lists are the same - took " +
                      elapsedTime);
            } else {
                debug(METHOD_NAME + " Two lists are different - took " +
                      elapsedTime);
            }
        }
        return sortedList;
    }

    /**
     * Rewrites values in place: a Boolean becomes "1" or "0", a LockedReason becomes its string
     * form, and an MLS map becomes its "base" entry when onlyMLSBase is set (null if the map lacks
     * one). Only existing keys are replaced, so the map is not structurally changed during
     * iteration.
     */
    public static void convertAttributesInOIMStyle(Map<String, Object> attributes,
                                                   boolean onlyMLSBase) {
        for (Map.Entry<String, Object> entry : attributes.entrySet()) {
            Object value = entry.getValue();
            if (value instanceof Boolean) {
                if ((Boolean)value)
                    attributes.put(entry.getKey(), "1");
                else
                    attributes.put(entry.getKey(), "0");
            } else if (value instanceof AttributeSchema.LockedReason) {
                attributes.put(entry.getKey(),
                               ((AttributeSchema.LockedReason)value).toString());
            } else if (value instanceof Map) {
                // Assuming MLS attribute
                if (onlyMLSBase) {
                    Map mlsMap = (Map)value;
                    attributes.put(entry.getKey(),
                                   mlsMap.get(IDSUtils.MLS_BASE_VALUE));
                }
            }
        }
    }

    /**
     * Maps "Group" in any case to "Role"; every other name, including null, is returned unchanged.
     * getIDSEntityName does the reverse.
     */
    public static String getInternalEntityName(String entityName) {
        String name = entityName;
        if (entityName != null && entityName.equalsIgnoreCase("Group")) {
            name = "Role";
        }
        return name;
    }

    public static String getIDSEntityName(final String entityName) {
        String name = entityName;
        if (entityName != null && entityName.equalsIgnoreCase("Role")) {
            name = "Group";
        }
        return name;
    }

    /**
     * Orders Identity objects by one attribute. The direction is applied inside compareObjects
     * rather than by reversing the result.
     */
    private static final class IdentityComparator implements
                                                  Comparator<Identity> {
        private final String sortAttrName;
        private final boolean ascending;

        IdentityComparator(String sortAttrName, boolean ascending) {
            this.sortAttrName = sortAttrName;
            this.ascending = ascending;
        }

        @Override
        public int compare(Identity i1, Identity i2) {
            int ret = 0;
            Object o1 = null;
            Object o2 = null;
            if (i1 != null) {
                o1 = i1.getData().get(sortAttrName);
            }
            if (i2 != null) {
                o2 = i2.getData().get(sortAttrName);
            }
            ret = compareObjects(o1, o2);
            return ret;
        }

        /**
         * The branch is chosen by o1's runtime type, and o2 is cast to the same type, so mixed
         * types such as a String and an Integer throw ClassCastException. Strings compare ignoring
         * case. Arrays compare by their first element, maps by their "base" entry, and any other
         * type by String.valueOf through the String branch.
         */
        private int compareObjects(Object o1, Object o2) {
            int ret = 0;
            if (o1 != null && o2 != null) {
                if (o1 instanceof String) {
                    String s1 = (String)o1;
                    String s2 = (String)o2;
                    if (ascending) {
                        ret = compareStrings(s1, s2);
                    } else {
                        ret = compareStrings(s2, s1);
                    }
                } else if (o1 instanceof Integer) {
                    Integer i1 = (Integer)o1;
                    Integer i2 = (Integer)o2;
                    if (ascending) {
                        ret = compareIntegers(i1, i2);
                    } else {
                        ret = compareIntegers(i2, i1);
                    }
                } else if (o1 instanceof Long) {
                    Long l1 = (Long)o1;
                    Long l2 = (Long)o2;
                    if (ascending) {
                        ret = compareLongs(l1, l2);
                    } else {
                        ret = compareLongs(l2, l1);
                    }
                } else if (o1 instanceof Date) {
                    Date s1 = (Date)o1;
                    Date s2 = (Date)o2;
                    if (ascending) {
                        ret = compareDates(s1, s2);
                    } else {
                        ret = compareDates(s2, s1);
                    }
                } else if (o1 instanceof Object[]) {
                    Object ao1 = null;
                    Object[] a1 = (Object[])o1;
                    if (a1.length > 0) {
                        ao1 = a1[0];
                    }
                    Object ao2 = null;
                    if (o2 instanceof Object[]) {
                        Object[] a2 = (Object[])o2;
                        if (a2.length > 0) {
                            ao2 = a2[0];
                        }
                    } else {
                        ao2 = o2;
                    }
                    ret = compareObjects(ao1, ao2);
                } else if (o1 instanceof Map) {
                    // assume MLS attribute based Map
                    Object a1base = null;
                    Map a1 = (Map)o1;
                    if (a1.size() > 0) {
                        Object base = a1.get(IDSUtils.MLS_BASE_VALUE);
                        if (base != null) {
                            a1base = base;
                        }
                    }
                    Object a2base = null;
                    if (o2 instanceof Map) {
                        Map a2 = (Map)o2;
                        if (a2.size() > 0) {
                            Object base = a2.get(IDSUtils.MLS_BASE_VALUE);
                            if (base != null) {
                                a2base = base;
                            }
                        }
                    } else {
                        a2base = o2;
                    }
                    ret = compareObjects(a1base, a2base);
                } else {
                    String s1 = String.valueOf(o1);
                    String s2 = String.valueOf(o2);
                    ret = compareObjects(s1, s2);
                }
            } else if (o1 == null && o2 == null) {
                ret = 0;
            } else if (o1 == null) {
                if (ascending) {
                    ret = -1;
                } else {
                    ret = 1;
                }
            } else if (o2 == null) {
                if (ascending) {
                    ret = 1;
                } else {
                    ret = -1;
                }
            }
            return ret;
        }

        private int compareStrings(String string1, String string2) {
            return string1.compareToIgnoreCase(string2);
        }

        private int compareIntegers(Integer int1, Integer int2) {
            return int1.compareTo(int2);
        }

        private int compareLongs(Long long1, Long long2) {
            return long1.compareTo(long2);
        }

        private int compareDates(Date date1, Date date2) {
            return date1.compareTo(date2);
        }
    }

    /**
     * Immutable pair of a relation key and its attribute map, used only during sorting.
     */
    private static final class Identity {
        private final String key;
        private final Map<String, Object> data;

        Identity(String key, Map<String, Object> data) {
            this.key = key;
            this.data = data;
        }
        String getKey() {
            return key;
        }
        Map<String, Object> getData() {
            return data;
        }
    }

    /**
     * Maps "number" to "integer", "date" to "datetime", "float" to "double", and "string" or
     * "boolean" to the STRING data type's value, all ignoring case. A null or unknown type gives
     * null, because the literal's equalsIgnoreCase(null) returns false.
     */
    public static String getDataType(String type) throws InvalidDataTypeException  {
        String dtype = null;
         if("number".equalsIgnoreCase(type))
            dtype = "integer";
        if("date".equalsIgnoreCase(type))
            dtype = "datetime";
        if("float".equalsIgnoreCase(type))
            dtype = "double";         
        if("string".equalsIgnoreCase(type) || "boolean".equalsIgnoreCase(type))
            dtype = AttributeDef.DataType.STRING.value();
          
        return dtype;
    }
}
