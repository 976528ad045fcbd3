/*
 * Exposes an LDAP directory as an entity data provider. initialize copies configuration from the
 * provider and entity parameter maps into protected fields, and every later operation reads those
 * fields, so initialize must run first. Each operation takes a DirContext or LdapContext from the
 * repository, turns the caller's id into a DN when idAttribute is not "dn", does the JNDI work
 * through LDAPUtil, and hands the connection back in a finally block. Failures are caught and
 * returned as FAILURE results that carry the exception and a parsed message, instead of being
 * thrown. Attribute maps are translated to LDAP attributes and modification items and back, with
 * multi-language values held as nested maps keyed by subtype; search and list page through a
 * cookie kept in the controls map, and change detection walks the changelog container by change
 * number.
 */
package oracle.iam.platform.entitymgr.provider.ldap;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.logging.Level;

import javax.naming.CompositeName;
import javax.naming.InvalidNameException;
import javax.naming.Name;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.SizeLimitExceededException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.ModificationItem;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.Control;
import javax.naming.ldap.LdapContext;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.PagedResultsControl;
import javax.naming.ldap.PagedResultsResponseControl;
import javax.naming.ldap.Rdn;

import oracle.iam.platform.entitymgr.StaleEntityException;
import oracle.iam.platform.entitymgr.provider.ldap.vo.LDAPDataProviderSearchResult;
import oracle.iam.platform.entitymgr.resources.LRB;
import oracle.iam.platform.entitymgr.spi.entity.AccountLockCheckable;
import oracle.iam.platform.entitymgr.spi.entity.AccountLockable;
import oracle.iam.platform.entitymgr.spi.entity.Creatable;
import oracle.iam.platform.entitymgr.spi.entity.DataProvider;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderAccountLockResult;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderChangelog;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderChangelogResult;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderCreateResult;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderLookupResult;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderModifyResult;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderRemoveResult;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderReserveResult;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderResetPasswordResult;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderResult;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderSearchResult;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderStatusChangeResult;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderUnreserveResult;
import oracle.iam.platform.entitymgr.spi.entity.DeleteDetectable;
import oracle.iam.platform.entitymgr.spi.entity.DeltaDetectable;
import oracle.iam.platform.entitymgr.spi.entity.Listable;
import oracle.iam.platform.entitymgr.spi.entity.Lookupable;
import oracle.iam.platform.entitymgr.spi.entity.ModValue;
import oracle.iam.platform.entitymgr.spi.entity.Modifyable;
import oracle.iam.platform.entitymgr.spi.entity.Removable;
import oracle.iam.platform.entitymgr.spi.entity.Repository;
import oracle.iam.platform.entitymgr.spi.entity.Reservable;
import oracle.iam.platform.entitymgr.spi.entity.ResetPasswordable;
import oracle.iam.platform.entitymgr.spi.entity.Searchable;
import oracle.iam.platform.entitymgr.spi.entity.StatusChangeable;
import oracle.iam.platform.entitymgr.spi.entity.StatusCheckable;
import oracle.iam.platform.entitymgr.spi.entity.Unreservable;
import oracle.iam.platform.entitymgr.vo.ConnectivityException;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.ldap.util.UtilException;

public class LDAPDataProvider
      implements DataProvider, Creatable, Reservable, Unreservable, Modifyable, Lookupable, Removable,
                 Searchable, ResetPasswordable, StatusChangeable, StatusCheckable, AccountLockable,
                 AccountLockCheckable, DeltaDetectable, DeleteDetectable, Listable {
   /**
    * Interfaces this provider answers for; filled at the end of initialize, so isCapable and
    * getCapability need initialize to have run first.
    */
   protected ArrayList<Class> capabilities;
   protected Repository repository;
   /**
    * Raw provider configuration kept as passed to initialize; getInitParams hands this same map
    * back to callers.
    */
   protected HashMap<String, Object> providerParams;
   /**
    * Entity-level settings; ATTR_DATA_TYPES, MLS_ATTR_NAMES, MR_ATTR_NAMES and DEFAULT_LOCALE are
    * read from it here, and list reads ATTR_DATA_TYPES again when no keys are given.
    */
   protected HashMap<String, Object> entityParams;
   /**
    * Search base for lookups, searches and id resolution; rewritten through LdapName at
    * initialize, and DEFAULT_BASE when unset.
    */
   protected String base;
   protected String reconSearchBase;
   protected String reconSearchFilter;
   /**
    * Attribute that forms the new entry's RDN on create and reserve, and whose value change
    * triggers a rename in modifyEntity.
    */
   protected String rdnAttribute;
   /**
    * When "dn", ids handed to callers are DNs; any other value means ids are values of this
    * attribute, resolved to DNs through LDAPUtil.getDNFromID.
    */
   protected String idAttribute;
   /**
    * Held lowercased, so only the exact string "false" turns off subtype skipping in
    * getMapFromLDAPAttributes and the multi-language set passed to parseChangelog.
    */
   protected String fetchAttrSubTypes;
   protected String changelogContainer;
   protected String defaultLocale;
   /**
    * Parent DN for reserved entries and the base used to resolve their ids; defaults to base.
    */
   protected String reservedEntityContainer;

   /**
    * Attribute names read from each changelog entry; each falls back to a DEFAULT_CHGLOGATTR_
    * value when the parameter is missing.
    */
   protected String chglogattr_chgno;
   protected String chglogattr_guid;
   protected String chglogattr_dn;
   protected String chglogattr_chgtype;
   protected String chglogattr_changes;

   /**
    * Optional filter settings; list adds an exclusion clause only when all three are set, and
    * change detection uses the last two to drop matching changes.
    */
   protected String filterObjectClass;
   protected String filterAttribute;
   protected String filterIdentifier;

   protected String[] objectclasses;
   /**
    * Lowercased names of multi-language attributes, merged from both MLS_ATTR_NAMES and
    * MR_ATTR_NAMES; membership decides subtype handling on read and write.
    */
   protected Set<String> mlAttributes;
   /**
    * Lowercased names whose entity data type is Date; their LDAP string values are parsed into
    * Date objects when read.
    */
   protected Set<String> datetimeAttributes;
   protected HashMap<String, DataProvider> childProviders;

   /**
    * Pattern for LDAP generalized time; left null until the first conversion sets it to
    * DATE_FORMAT.
    */
   protected String dateFormat = null;
   protected String entityIdentifierObjectClass;
   /**
    * Set only when the excludeObjectclass parameter is a String; other types leave it null, which
    * disables the exclusion clause in list.
    */
   protected String excludeObjectClass;
   protected String includeEntriesFilter;

   protected static final String BASE_PARAM = "base";
   protected static final String RDNATTR_PARAM = "rdnattribute";
   protected static final String IDATTR_PARAM = "idattribute";
   protected static final String OBJCLASS_PARAM = "objectclass";
   protected static final String RESERVEDENTITY_CONTAINER = "reservedentitycontainer";
   protected static final String FETCHATTRSUBTYPES_PARAM = "fetchattrsubtypes";
   protected static final String MLATTR_PARAM = "mlattributes";
   protected static final String DATETIMEATTR_PARAM = "datetimeattributes";
   protected static final String CHANGELOG_CONTAINER_PARAM = "changelogcontainer";
   protected static final String CHGLOGATTR_CHGNO = "chglogattrchangenumber";
   protected static final String CHGLOGATTR_GUID = "chglogattrguid";
   protected static final String CHGLOGATTR_DN = "chglogattrdn";
   protected static final String CHGLOGATTR_CHGTYPE = "chglogattrchangetype";
   protected static final String CHGLOGATTR_CHANGES = "chglogattrchanges";
   protected static final String IDENTIFIER_OBJECTCLASS = "entityIdentifierObjectclass";
   protected static final String EXCLUDE_OBJECTCLASS = "excludeObjectclass";
   protected static final String INCLUDE_ENTRIES_FILTER = "includeEntriesFilter";

   protected static final String OBJECTCLASS_ORCLIDXPERSON = "orclIDXPerson";
   private static final String RECON_SEARCH_BASE = "Reconciliation Search Base";
   private static final String RECON_SEARCH_FILTER = "Reconciliation Search Filter";
   protected static final String CHGLOGATTR_ORCLISVISIBLE = "chglogattrorclisvisible";

   protected static final String FILTER_OBJECTCLASS = "filterObjectclass";
   protected static final String FILTER_ATTRIBUTE = "filterAttribute";
   protected static final String FILTER_IDENTIFIER = "filterIdentifier";


   protected static final String DEFAULT_BASE = "";
   protected static final String DEFAULT_RDNATTR = "cn";
   protected static final String DEFAULT_IDATTR = "dn";
   protected static final String DEFAULT_FETCHATTRSUBTYPES = "false";
   protected static final String DEFAULT_CHANGELOG_CONTAINER = "cn=changelog";
   protected static final String DEFAULT_CHGLOGATTR_CHGNO = "changenumber";
   protected static final String DEFAULT_CHGLOGATTR_GUID = "targetguid";
   protected static final String DEFAULT_CHGLOGATTR_DN = "targetdn";
   protected static final String DEFAULT_CHGLOGATTR_CHGTYPE = "changetype";
   protected static final String DEFAULT_CHGLOGATTR_CHANGES = "changes";
   protected static final String DEFAULT_CHGLOGATTR_ORCLISVISIBLE = "orclisvisible";

   protected static final String RESERVED_ENTITY_ID = "reservedentityid";
   protected static final String ENTITY_CONTAINER = "container";
   /**
    * Passed as the end row to search to turn off the paged results control and fetch every match.
    */
   public static final long ALL_ROWS = -1;
   /**
    * Pattern of the LDAP time value; formatting appends "z" and parsing reads only the first
    * fourteen digits.
    */
   protected static final String DATE_FORMAT = "yyyyMMddHHmmss";
   protected static final String TIME_ZONE = "GMT";


   /**
    * Returns this provider itself as the capability object, or null when the interface is not in
    * the capabilities list.
    */
   public Object getCapability(Class capability) {
      if (isCapable(capability)) {
         return this;
      }
      return null;
   }


   public Map<String, Object> getInitParams() {
      return providerParams;
   }


   /**
    * Must run before any other method. Copies parameters into fields with defaults, normalizes
    * base, collects Date and multi-language attribute names, and builds the capability list.
    */
   public void initialize(Repository repository, HashMap<String, Object> params,
                          HashMap<String, Object> entityParams, HashMap<String, DataProvider> childEntityProviders) {
      this.repository = repository;
      this.providerParams = params;
      this.entityParams = entityParams;
      this.childProviders = childEntityProviders;

      __.LOGGER.log(Level.FINE, "LDAPDataProvider.initialize params = " + params);
      __.LOGGER.log(Level.FINE, "LDAPDataProvider.initialize entityParams = " + entityParams);
      __.LOGGER.log(Level.FINE, "LDAPDataProvider.initialize childEntityProviders = " + childEntityProviders);

      try {
         // A base that fails to parse as an LdapName is logged, and base keeps the raw string
         // assigned just before the parse.
         base = (String) params.get(BASE_PARAM);
         if (base == null) {
            base = DEFAULT_BASE;
         }
         else {
            LdapName baseDn = new LdapName(base);
            base = baseDn.toString();
         }
      }
      catch (InvalidNameException e) {
         __.LOGGER.log(Level.SEVERE, "IAM-0042001", e);
      }
      // Each setting below uses the passed value when present and the DEFAULT_ constant otherwise.
      rdnAttribute = (String) params.get(RDNATTR_PARAM);
      rdnAttribute = (rdnAttribute == null ? DEFAULT_RDNATTR : rdnAttribute);
      idAttribute = (String) params.get(IDATTR_PARAM);
      idAttribute = (idAttribute == null ? DEFAULT_IDATTR : idAttribute);

      // The objectclass parameter must be present, since its class is inspected; an ArrayList or
      // array gives several classes, and anything else is cast to a single String.
      Object objectclassval = params.get(OBJCLASS_PARAM);
      if (objectclassval instanceof ArrayList) {
         objectclasses = (String[]) ((ArrayList) objectclassval).toArray(new String[((ArrayList) objectclassval).size()]);
      }
      else if (objectclassval.getClass().isArray()) {
         objectclasses = (String[]) objectclassval;
      }
      else {
         objectclasses = new String[1];
         objectclasses[0] = (String) objectclassval;
      }
      // Read after base is normalized, so the default reserved container is the normalized base
      // DN.
      reservedEntityContainer = (String) params.get(RESERVEDENTITY_CONTAINER);
      if (reservedEntityContainer == null) {
         reservedEntityContainer = base;
      }
      // Lowercasing here lets "FALSE" or "False" in configuration match the later equals("false")
      // checks.
      fetchAttrSubTypes = (String) params.get(FETCHATTRSUBTYPES_PARAM);
      fetchAttrSubTypes = (fetchAttrSubTypes == null ? DEFAULT_FETCHATTRSUBTYPES :
                           fetchAttrSubTypes.toLowerCase());
      // Changelog attribute names; getChangelogResults requests exactly these five and
      // getChangelogListFromLDAPAttributes matches them case-insensitively.
      changelogContainer = (String) params.get(CHANGELOG_CONTAINER_PARAM);
      changelogContainer = (changelogContainer == null ? DEFAULT_CHANGELOG_CONTAINER : changelogContainer);
      chglogattr_chgno = (String) params.get(CHGLOGATTR_CHGNO);
      chglogattr_chgno = (chglogattr_chgno == null ? DEFAULT_CHGLOGATTR_CHGNO : chglogattr_chgno);
      chglogattr_guid = (String) params.get(CHGLOGATTR_GUID);
      chglogattr_guid = (chglogattr_guid == null ? DEFAULT_CHGLOGATTR_GUID : chglogattr_guid);
      chglogattr_dn = (String) params.get(CHGLOGATTR_DN);
      chglogattr_dn = (chglogattr_dn == null ? DEFAULT_CHGLOGATTR_DN : chglogattr_dn);
      chglogattr_chgtype = (String) params.get(CHGLOGATTR_CHGTYPE);
      chglogattr_chgtype = (chglogattr_chgtype == null ? DEFAULT_CHGLOGATTR_CHGTYPE : chglogattr_chgtype);
      chglogattr_changes = (String) params.get(CHGLOGATTR_CHANGES);
      chglogattr_changes = (chglogattr_changes == null ? DEFAULT_CHGLOGATTR_CHANGES : chglogattr_changes);

      // These stay null when absent; null filterAttribute or filterIdentifier makes
      // isFilterApplicable return false.
      filterObjectClass = (String) params.get(FILTER_OBJECTCLASS);
      filterAttribute = (String) params.get(FILTER_ATTRIBUTE);
      filterIdentifier = (String) params.get(FILTER_IDENTIFIER);
      entityIdentifierObjectClass = (String) params.get(IDENTIFIER_OBJECTCLASS);

      // Only a String value is accepted; a list or array of classes leaves excludeObjectClass
      // null.
      Object excludeObjectClassesVal = params.get(EXCLUDE_OBJECTCLASS);
      if (excludeObjectClassesVal instanceof String) {
         excludeObjectClass = (String) excludeObjectClassesVal;
      }

      includeEntriesFilter = (String) params.get(INCLUDE_ENTRIES_FILTER);

      // collect the attributes whose data type is Date
      datetimeAttributes = new HashSet<String>();
      // ATTR_DATA_TYPES must be in entityParams because its key set is iterated unconditionally; a
      // type of "date" in any case marks the attribute as a date.
      Map<String, String> attTypes = (Map<String, String>) entityParams.get("ATTR_DATA_TYPES");
      Iterator attrKeys = attTypes.keySet().iterator();
      while (attrKeys.hasNext()) {
         String key = (String) attrKeys.next();
         String attrVal = attTypes.get(key);
         if (attrVal.equalsIgnoreCase("Date")) {
            datetimeAttributes.add(key.toLowerCase());
         }
      }

      // Names from both keys go into the same lowercased set; each value may be a String array, a
      // Set of Strings or one String.
      mlAttributes = new HashSet<String>();
      defaultLocale = null;
      if (entityParams != null) {
         // Multi-language names; for example an array {"cn","Description"} adds "cn" and
         // "description".
         Object mlAttributesVal = entityParams.get("MLS_ATTR_NAMES");
         if (mlAttributesVal != null) {
            if (mlAttributesVal.getClass().isArray()) {
               for (String attr : (String[]) mlAttributesVal) {
                  mlAttributes.add(attr.toLowerCase());
               }
            }
            else if (mlAttributesVal instanceof Set) {
               for (String attr : (Set<String>) mlAttributesVal) {
                  mlAttributes.add(attr.toLowerCase());
               }
            }
            else {
               mlAttributes.add(((String) mlAttributesVal).toLowerCase());
            }
         }

         // Names under MR_ATTR_NAMES are merged into the same set, so later code treats them
         // exactly like the MLS names.
         Object mrAttributesVal = entityParams.get("MR_ATTR_NAMES");
         if (mrAttributesVal != null) {
            if (mrAttributesVal.getClass().isArray()) {
               for (String attr : (String[]) mrAttributesVal) {
                  mlAttributes.add(attr.toLowerCase());
               }
            }
            else if (mrAttributesVal instanceof Set) {
               for (String attr : (Set<String>) mrAttributesVal) {
                  mlAttributes.add(attr.toLowerCase());
               }
            }
            else {
               mlAttributes.add(((String) mrAttributesVal).toLowerCase());
            }
         }
         // Builds the locale key used to pick an RDN value, for example language "en" and region
         // "US" give "en_US", while a language alone gives "en".
         HashMap locale = (HashMap) entityParams.get("DEFAULT_LOCALE");
         if (locale != null) {
            defaultLocale = (String) locale.get("DEFAULT_LANGUAGE");
         }

         if (locale != null && locale.get("DEFAULT_REGION") != null) {
            defaultLocale = defaultLocale + "_" + (String) locale.get("DEFAULT_REGION");
         }

      }


      // Capabilities are stored as Class objects, so isCapable compares by equality and a
      // subinterface is not matched.
      capabilities = new ArrayList<Class>();
      capabilities.add(Creatable.class);
      capabilities.add(Reservable.class);
      capabilities.add(Unreservable.class);
      capabilities.add(Modifyable.class);
      capabilities.add(Lookupable.class);
      capabilities.add(Removable.class);
      capabilities.add(Searchable.class);
      capabilities.add(ResetPasswordable.class);
      capabilities.add(StatusChangeable.class);
      capabilities.add(StatusCheckable.class);
      capabilities.add(AccountLockable.class);
      capabilities.add(AccountLockCheckable.class);
      capabilities.add(Listable.class);
      capabilities.add(Listable.class);
      capabilities.add(DeltaDetectable.class);
      capabilities.add(DeleteDetectable.class);
   }


   /**
    * Answers from the list built at initialize; before initialize the list is null.
    */
   public boolean isCapable(Class capability) {
      return capabilities.contains(capability);
   }


   /**
    * Returns the field itself, not a copy, so a caller that changes the list changes what
    * isCapable reports.
    */
   public List<Class> listAllCapabilities() {
      return capabilities;
   }


   /**
    * Adds a new entry, or, when the controls name a reserved entity, fills in that placeholder
    * through modifyEntity. Either way the result carries the final DN under "dn" and the id
    * derived from it.
    */
   public DataProviderCreateResult create(HashMap<String, Object> attrs, OperationMode mode,
                                          HashMap<String, Object> controls) {
      HashMap<String, Object> resultAttrs = new HashMap<String, Object>();
      String id = "";
      String reservedentity = null;
      String container = null;
      String pwdChangeRqrd = null;
      Date pwdExpiryDate = null;

      // Password control keys are matched case-sensitively and removed from the caller's controls
      // map, so they are written as attributes but not treated as controls later.
      if (controls != null) {
         if (controls.containsKey(RESERVED_ENTITY_ID)) {
            reservedentity = (String) controls.get(RESERVED_ENTITY_ID);
         }
         if (controls.containsKey(ENTITY_CONTAINER)) {
            container = controls.get(ENTITY_CONTAINER).toString();
         }
         // The password control keys are case sensitive and are taken out of the controls
         if (controls.containsKey("orclpwdchangerequired")) {
            pwdChangeRqrd = (String) controls.get("orclpwdchangerequired");
            controls.remove("orclpwdchangerequired");
         }
         if (controls.containsKey("orclPwdExpirationDate")) {
            pwdExpiryDate = (Date) controls.get("orclPwdExpirationDate");
            controls.remove("orclPwdExpirationDate");
         }
      }

      DataProviderCreateResult result = null;
      DirContext ctx = null;
      // With no container control the entry is placed directly under base.
      if (container == null) {
         container = base;
      }
      // No reservation: the entry is written in one createSubcontext call with attributes, object
      // classes and password settings.
      if (reservedentity == null) {
         try {
            ctx = (DirContext) repository.getConnection();
            // Null values and any "dn" key are left out of the LDAP attributes; objectclasses are
            // added only if the map held none.
            Attributes ldapAttrs = getLDAPAttributesFromMap(attrs);
            ldapAttrs = addObjectClassAttr(ldapAttrs, objectclasses);
            if (pwdChangeRqrd != null) {
               ldapAttrs.put("orclpwdchangerequired", pwdChangeRqrd);
            }
            // The expiration date is sent as a GMT generalized time string with a trailing "z".
            if (pwdExpiryDate != null)
               ldapAttrs.put("orclPwdExpirationDate", formatInputDateToLDAPFormat(pwdExpiryDate));
            // An explicit "dn" in attrs wins; otherwise the DN is rdnAttribute=value under the
            // container, with the value escaped, for example cn "Smith, J" under "ou=people" gives
            // "cn=Smith\, J,ou=people".
            String dn = (String) attrs.get("dn");
            if (dn == null) {
               if (container.equals(""))
                  dn = rdnAttribute + "=" + Rdn.escapeValue(getRdnAttributeValue(attrs));
               else
                  dn = rdnAttribute + "=" + Rdn.escapeValue(getRdnAttributeValue(attrs)) + "," + container;
            }
            // The DN is passed through LDAPUtil.OIMNormalizeDN and wrapped in a CompositeName, so
            // the whole string is handed to JNDI as one name component.
            dn = LDAPUtil.OIMNormalizeDN(dn);
            Name composite = new CompositeName().add(dn);
            DirContext newCtx = LDAPUtil.createSubcontext(ctx, composite, ldapAttrs);
            // The result DN is read back from the created context, not from the string built
            // above.
            dn = newCtx.getNameInNamespace();
            id = dn;
            // With a non-DN id attribute, the id is the value LDAPUtil.getIDFromDN returns for the
            // new entry.
            if (!idAttribute.equals("dn")) {
               id = LDAPUtil.getIDFromDN(ctx, dn, idAttribute);
            }
            resultAttrs.put("dn", dn);
            result = new DataProviderCreateResult(DataProviderResult.Status.SUCCESS, id, resultAttrs);
         }
         catch (Exception e) {
            // LDAP result codes are mapped to localized messages; entityType is "User" or "Role"
            // by entityIdentifierObjectClass and stays empty for other classes.
            __.LOGGER.log(Level.SEVERE, "IAM-0042002", e);
            if (e instanceof NamingException) {
               String entityType = "";
               if (entityIdentifierObjectClass.equalsIgnoreCase("inetOrgPerson")) {
                  entityType = "User";
               }
               if (entityIdentifierObjectClass.equalsIgnoreCase("groupOfUniqueNames")) {
                  entityType = "Role";
               }
               // Code 19 maps to IAM-0042019, 32 to IAM-0042028 with the id, and 68 to
               // IAM-0042018; any other code uses LDAPUtil.parseLDAPError.
               int code = UtilException.getLDAPErrorCode((NamingException) e);
               if (code == 19) {
                  result = new DataProviderCreateResult(DataProviderResult.Status.FAILURE, "", e);
                  result.setError(LRB.DEFAULT.getString("IAM-0042019", new Object[]{ entityType }));
               }
               else if (code == 32) {
                  result = new DataProviderCreateResult(DataProviderResult.Status.FAILURE, "", e);
                  result.setError(LRB.DEFAULT.getString("IAM-0042028", new Object[]{ entityType, id }));
               }
               else if (code == 68) {
                  result = new DataProviderCreateResult(DataProviderResult.Status.FAILURE, "", e);
                  result.setError(LRB.DEFAULT.getString("IAM-0042018", new Object[]{ entityType }));
               }
               else {
                  result = new DataProviderCreateResult(DataProviderResult.Status.FAILURE, "", e);
                  result.setError(LDAPUtil.parseLDAPError(e));
               }
            }
            else {
               // Exceptions other than NamingException keep the parsed message only.
               result = new DataProviderCreateResult(DataProviderResult.Status.FAILURE, "", e);
               result.setError(LDAPUtil.parseLDAPError(e));
            }
         }
         finally {
            // The connection is handed back on both outcomes; a ConnectivityException on return is
            // swallowed so it cannot replace the result.
            try {
               if (ctx != null) {
                  repository.returnConnection(ctx, true);
               }
            }
            catch (ConnectivityException e) {
            }
         }
      }
      // The entity was reserved before, so modify it with the attributes sent here
      else {
         // Reserved path: the placeholder entry already exists, so the attributes are applied as a
         // modify and the entry is moved from the reserved container.
         try {
            // The configured objectclasses are stored in attrs under "objectclass", unless the
            // only class is orclIDXPerson.
            attrs = addObjectClassAttrToMap(attrs, objectclasses);
            ctx = (DirContext) repository.getConnection();

            if (pwdChangeRqrd != null) {
               attrs.put("orclpwdchangerequired", pwdChangeRqrd);
            }
            if (pwdExpiryDate != null)
               attrs.put("orclPwdExpirationDate", formatInputDateToLDAPFormat(pwdExpiryDate));
            // Reserve locks the placeholder when toLockReservedEntity is true, so the same flag
            // clears the lock here by writing orclaccountlocked "0".
            if (toLockReservedEntity())
               attrs.put("orclaccountlocked", "0");

            // modifyEntity only moves an entry when controls hold a container, so the target
            // container (base by default) is always put in; an existing container control is kept.
            HashMap<String, Object> modControls = null;

            // make controls have the container as well
            if (controls == null || controls.size() == 0) {
               modControls = new HashMap<String, Object>();
               modControls.put(ENTITY_CONTAINER, container);
            }
            else {
               modControls = controls;
               if (modControls.get(ENTITY_CONTAINER) == null) {
                  modControls.put(ENTITY_CONTAINER, container);
               }
            }

            // The reserved entity's id is resolved under reservedEntityContainer, while the
            // container control moves it to its final place in the same call.
            DataProviderModifyResult modResult = modifyEntity(reservedentity, attrs, modControls, reservedEntityContainer);
            if (modResult.getStatus() == DataProviderResult.Status.SUCCESS) {
               id = modResult.getId();
               resultAttrs = modResult.getAttributes();
               result = new DataProviderCreateResult(DataProviderResult.Status.SUCCESS, id, resultAttrs);
            }
            else {
               result = new DataProviderCreateResult(DataProviderResult.Status.FAILURE, "", modResult.getCause());
               result.setError(modResult.getError());
            }
         }

         catch (Exception e) {
            __.LOGGER.log(Level.SEVERE, "IAM-0042002", e);
            if (e instanceof NamingException) {

               String entityType = "";
               if (entityIdentifierObjectClass.equalsIgnoreCase("inetOrgPerson")) {
                  entityType = "User";
               }
               if (entityIdentifierObjectClass.equalsIgnoreCase("groupOfUniqueNames")) {
                  entityType = "Role";
               }

               // This branch maps only codes 19 and 68; others fall back to the parsed error text.
               int code = UtilException.getLDAPErrorCode((NamingException) e);
               if (code == 19) {
                  result = new DataProviderCreateResult(DataProviderResult.Status.FAILURE, "", e);
                  result.setError(LRB.DEFAULT.getString("IAM-0042019", new Object[]{ entityType }));
               }
               else if (code == 68) {
                  result = new DataProviderCreateResult(DataProviderResult.Status.FAILURE, "", e);
                  result.setError(LRB.DEFAULT.getString("IAM-0042018", new Object[]{ entityType }));
               }
               else {
                  result = new DataProviderCreateResult(DataProviderResult.Status.FAILURE, "", e);
                  result.setError(LDAPUtil.parseLDAPError(e));
               }
            }
            else {
               result = new DataProviderCreateResult(DataProviderResult.Status.FAILURE, "", e);
               result.setError(LDAPUtil.parseLDAPError(e));
            }
         }
         finally {
            try {
               if (ctx != null) {
                  repository.returnConnection(ctx, true);
               }
            }
            catch (ConnectivityException e) {
            }
         }
      }
      return result;
   }

   /**
    * Formats with a fresh GMT formatter each call; a formatting failure is logged and an empty
    * string is returned.
    */
   private String formatInputDateToLDAPFormat(Date inputDate) {
      // GMT time with a trailing 'z', e.g. 20060207162047z
      if (dateFormat == null)
         dateFormat = DATE_FORMAT;
      // Sets the shared dateFormat field on first use, then builds a GMT formatter from it.
      SimpleDateFormat ldapDateFormat = initLDAPDateFormat(dateFormat);

      String formattedDate = "";
      try {
         formattedDate = ldapDateFormat.format(inputDate.getTime()) + "z";
      }
      catch (Exception e) {
         __.LOGGER.log(Level.SEVERE, "IAM-0042003", e);
      }
      return formattedDate;
   }


   /**
    * Creates a placeholder entry under reservedEntityContainer, with the object class from
    * addReserveObjectClassAttr, and locks it when toLockReservedEntity is true. A later create
    * with the reserved entity id fills it in; unreserve deletes it.
    */
   public DataProviderReserveResult reserve(HashMap<String, Object> attrs, OperationMode mode,
                                            HashMap<String, Object> controls) {
      HashMap<String, Object> resultAttrs = new HashMap<String, Object>();
      DataProviderReserveResult result = null;
      DirContext ctx = null;
      String id = "";
      String dn = (String) attrs.get("dn");
      try {
         ctx = (DirContext) repository.getConnection();
         Attributes ldapAttrs = getLDAPAttributesFromMap(attrs);
         // addReserveObjectClassAttr replaces any objectclass the attributes carried with the
         // reserve class.
         ldapAttrs = addReserveObjectClassAttr(ldapAttrs);
         // The DN is built the same way as in create but under reservedEntityContainer, and is not
         // passed through OIMNormalizeDN.
         if (dn == null) {
            if (reservedEntityContainer.equals(""))
               dn = rdnAttribute + "=" + Rdn.escapeValue(getRdnAttributeValue(attrs));
            else
               dn = rdnAttribute + "=" + Rdn.escapeValue(getRdnAttributeValue(attrs)) + "," + reservedEntityContainer;
         }
         Name composite = new CompositeName().add(dn);
         DirContext newCtx = LDAPUtil.createSubcontext(ctx, composite, ldapAttrs);

         dn = newCtx.getNameInNamespace();

         resultAttrs.put("dn", dn);
         if (idAttribute.equals("dn")) {
            id = dn;
         }
         else {
            id = LDAPUtil.getIDFromDN(ctx, dn, idAttribute);
         }

         // Lock this entity
         result = new DataProviderReserveResult(DataProviderResult.Status.SUCCESS, id, resultAttrs);
         // A failed lock still reports the id and DN, so the caller can find the entry that was
         // created.
         if (toLockReservedEntity()) {
            DataProviderAccountLockResult lockResult = null;
            lockResult = lockEntity(id, controls, reservedEntityContainer);
            if (lockResult.getStatus() == DataProviderResult.Status.SUCCESS) {
               result = new DataProviderReserveResult(DataProviderResult.Status.SUCCESS, id, resultAttrs);
            }
            else {
               result =
               new DataProviderReserveResult(DataProviderResult.Status.FAILURE, id, resultAttrs, lockResult.getCause());
               result.setError(lockResult.getError());
            }
         }
      }
      catch (Exception e) {
         __.LOGGER.log(Level.SEVERE, "IAM-0042003", e);

         // Only when the id was never resolved does this branch build the failure result, first
         // trying to read the id of a DN that may have been created anyway.
         if ("".equals(id)) {
            // The entry may exist in spite of the failure, so try to return its id with the failure result
            try {
               // A lookup error here is only logged as a warning; the failure result is still
               // built with whatever id was found.
               id = LDAPUtil.getIDFromDN(ctx, dn, idAttribute);
               // With idAttribute "dn", a non-empty answer is replaced by the DN itself, so the
               // failure result identifies the entry by DN.
               if (idAttribute.equals("dn") && (id != null) && !("".equals(id))) {
                  id = dn;
               }
            }
            catch (Exception badie) {
               __.LOGGER.log(Level.WARNING, "IAM-0042022", badie);
            }
            result = new DataProviderReserveResult(DataProviderResult.Status.FAILURE, id, resultAttrs, e);
            result.setError(LDAPUtil.parseLDAPError(e));
         }
      }
      finally {
         try {
            if (ctx != null) {
               repository.returnConnection(ctx, true);
            }
         }
         catch (ConnectivityException e) {
         }
      }
      return result;
   }


   /**
    * Deletes a reserved placeholder; ids are resolved under reservedEntityContainer, not base,
    * because that is where reserve created them.
    */
   public DataProviderUnreserveResult unreserve(String id, OperationMode mode, HashMap<String, Object> controls)
         throws StaleEntityException {
      DataProviderUnreserveResult result = null;
      DirContext ctx = null;
      try {
         ctx = (DirContext) repository.getConnection();
         String dn = id;
         if (!idAttribute.equals("dn")) {
            dn = LDAPUtil.getDNFromID(ctx, id, idAttribute, reservedEntityContainer);
         }
         Name composite = new CompositeName().add(dn);
         LDAPUtil.destroySubcontext(ctx, composite);
         result = new DataProviderUnreserveResult(DataProviderResult.Status.SUCCESS);
      }
      catch (Exception e) {
         __.LOGGER.log(Level.SEVERE, "IAM-0042004", e);
         result = new DataProviderUnreserveResult(DataProviderResult.Status.FAILURE, e);
         result.setError(LDAPUtil.parseLDAPError(e));
      }
      finally {
         try {
            if (ctx != null) {
               repository.returnConnection(ctx, true);
            }
         }
         catch (ConnectivityException e) {
         }
      }
      return result;
   }


   /**
    * timestamp and mode are not used; ids are resolved under base.
    */
   public DataProviderModifyResult modify(String id, HashMap<String, Object> attrs, Date timestamp, OperationMode mode,
                                          HashMap<String, Object> controls) throws StaleEntityException {

      // call a common internal modify to have any extra modify functionality
      return modifyEntity(id, attrs, controls, base);
   }

   /**
    * Applies a rename when the RDN value or container changes, then a modify of the other
    * attributes; if the modify step fails or its lookup fails, the entry is renamed back to its
    * old DN.
    */
   private DataProviderModifyResult modifyEntity(String id, HashMap<String, Object> attrs, HashMap<String, Object> controls,
                                                 String searchBase) throws StaleEntityException {
      DataProviderModifyResult result = null;
      HashMap<String, Object> resultAttrs = new HashMap<String, Object>();
      DirContext ctx = null;
      String container = null;
      LdapName curDn = null;
      LdapName newDn = null;
      boolean bRenamed = false;

      // Any id that parses as an LdapName is treated as a DN and used directly, skipping the
      // getDNFromID lookup even when idAttribute is not "dn".
      boolean isDN = false;
      try {
         LdapName testLdapName = new LdapName(id);
         isDN = true;
      }
      catch (InvalidNameException ine) {
         isDN = false;
      }

      // A container control means the entry should end up under that DN, which may move it to
      // another subtree.
      if (controls != null && controls.containsKey(LDAPDataProvider.ENTITY_CONTAINER)) {
         container = controls.get(LDAPDataProvider.ENTITY_CONTAINER).toString();
      }
      try {
         // The connection is held for the rename, the modify and any rename back, and handed back
         // in finally.
         ctx = (DirContext) repository.getConnection();
         String dn = id;
         if (!idAttribute.equals("dn") && !isDN) {
            dn = LDAPUtil.getDNFromID(ctx, id, idAttribute, searchBase);
         }

         // ********************************************************************
         // Rename part of modify
         // ********************************************************************
         // Get entity current DN components
         curDn = new LdapName(dn);

         // A missing RDN attribute gives null. Examples with current DN "cn=a,ou=x": container
         // "ou=y" and no value gives "cn=a,ou=y"; value "b" and no container gives "cn=b,ou=x";
         // neither leaves the DN as is.
         String rdnVal = getRdnAttributeValue(attrs);

         // Build the new DN to rename to
         if (container != null) {
            // LdapName indexes from the right, so getRdn(size - 1) in the other branch is the
            // entry's own leftmost RDN, reused when only the container changes.
            if (rdnVal != null) {
               newDn = new LdapName(rdnAttribute + "=" + Rdn.escapeValue(rdnVal) + "," + container);
            }
            else {
               newDn = new LdapName(curDn.getRdn(curDn.size() - 1).toString() + "," + container);
            }
         }
         else if (rdnVal != null) {
            // build new DN
            newDn = (LdapName) curDn.clone();
            // remove existing RDN component
            newDn.remove(newDn.size() - 1);
            // add to DN new RDN componenet
            newDn.add(rdnAttribute+"="+Rdn.escapeValue(rdnVal));
         }
         else
            newDn = curDn;

         // ********************************************************************
         // Generate rename on DN
         // ********************************************************************

         DataProviderLookupResult lookupRDNResult = null;

         // Rename only when the new DN differs from the current one; LdapName equality compares
         // RDNs without regard to case of types and normalized values.
         if (!newDn.equals(curDn)) {

            // only when the RDN attribute is multi-language
            if (mlAttributes.contains(rdnAttribute.toLowerCase())) {
               // For a multi-language RDN attribute, all its current values are read under the old
               // id before the rename, to be merged into the current values below.
               Set<String> reqAttrs = new HashSet<String>();
               reqAttrs.add(rdnAttribute);
               lookupRDNResult = lookup(id, reqAttrs, controls);
            }

            // Rename to the normalized new DN
            Name composite =
               new CompositeName().add(LDAPUtil.OIMNormalizeDN(newDn.toString()));
            // The new DN goes through OIMNormalizeDN before the rename, while dn and the rename
            // back below use newDn as built.
            LDAPUtil.rename(ctx, curDn, composite);

            // Now to replace in output DN ........
            dn = newDn.toString();
            // After a rename the id may change too, so it is read again from the new DN unless ids
            // are DNs.
            if (idAttribute.equals("dn")) {
               id = dn;
            }
            else {
               // what is current ID attr value in new DN?  need to set ID result
               id = LDAPUtil.getIDFromDN(ctx, dn, idAttribute);
            }
            // The new DN is reported to the caller; it is reset to the old DN if the rename is
            // undone.
            resultAttrs.put("dn", dn);
            // need to keep track of this  - in case error occurs on rest of modify or server, we need to rename back
            bRenamed = true;
         }

         // ********************************************************************
         // Standard Modify
         // ********************************************************************
         // Fetch the current values of the attributes being modified
         Set<String> reqAttrs = new HashSet<String>();
         // Every attribute being modified is fetched first, so getModificationItemsFromMap can
         // tell which ones exist and need REMOVE items.
         HashMap<String, Object> srcAttrs = null;
         for (String key : attrs.keySet())
            reqAttrs.add(key);
         // Subclasses that return true also fetch the current object classes.
         if (toAddMissingObjectClasses())
            reqAttrs.add("objectclass");

         // The lookup uses the id after any rename, so it reads the entry at its new DN.
         DataProviderLookupResult lookupResult = lookupForModify(id, reqAttrs, attrs, controls);

         // Only a successful lookup gives srcAttrs; on failure srcAttrs stays null.
         if (lookupResult.getStatus() == DataProviderResult.Status.SUCCESS) {
            srcAttrs = lookupResult.getResult();
         }
         else {
            // A failure to look up the entity for modify is considered an error condition
            result = new DataProviderModifyResult(DataProviderResult.Status.FAILURE, id, resultAttrs, lookupResult.getCause());
            // A failed lookup fails the whole modify, and a rename done above is undone at once.
            result.setError(lookupResult.getError());
            // rename back, since the modify will not be performed
            if (bRenamed) {
               // Errors while renaming back are ignored, so the failure result may still carry the
               // new DN if that rename fails.
               try {
                  // Renames from the new DN to the old one as plain strings.
                  LDAPUtil.rename(ctx, newDn.toString(), curDn.toString());
                  resultAttrs.put("dn", curDn.toString());
                  bRenamed = false;
               }
               catch (Exception e2) {
               }
            }
         }

         // After a rename, carry the old values of the RDN attribute over into the current values
         if (bRenamed)
            if (lookupRDNResult != null) {
            // The pre-rename RDN values replace the looked-up ones, so the diff sees the old
            // multi-language subtypes as present. rdnAttribute is then removed from the caller's
            // attrs, because the rename already handled it.
            if ((lookupRDNResult != null) && (srcAttrs != null)) {
               // Keys from the RDN lookup overwrite the same keys in srcAttrs.
               HashMap<String, Object> rdnAttrs = lookupRDNResult.getResult();
               for (String skey : rdnAttrs.keySet()) {
                  srcAttrs.put(skey, rdnAttrs.get(skey));
               }
            }
            }
         // The RDN attribute was handled by the rename
         attrs.remove(rdnAttribute);

         // perform modify
         if (result == null || result.getStatus() == DataProviderResult.Status.SUCCESS) {
            // Runs only when no failure was recorded above; a null or empty result means there is
            // nothing to change, and the call still reports success.
            ModificationItem[] modItems = getModificationItemsFromMap(attrs, srcAttrs);
            if (modItems == null || modItems.length == 0) {
               printDebug("modItems is empty");
            }
            else {
               // Uses dn, which holds the new DN after a rename.
               Name composite = new CompositeName().add(dn);
               // The whole list is sent in one modify request.
               LDAPUtil.modifyAttributes(ctx, composite, modItems);
            }
            result = new DataProviderModifyResult(DataProviderResult.Status.SUCCESS, id, resultAttrs);
         }
      }
      catch (Exception e) {
         // Any exception after the rename undoes it here too, so a failed modify does not leave
         // the entry moved.
         __.LOGGER.log(Level.SEVERE, "IAM-0042005", e);
         // re-rename -- must do as part of error handling
         if (bRenamed) {
            try {
               LDAPUtil.rename(ctx, newDn.toString(), curDn.toString());
               resultAttrs.put("dn", curDn.toString());
            }
            catch (Exception e2) {
            }
         }
         // The failure result carries the id in use when the error happened, which may be the
         // post-rename id.
         result = new DataProviderModifyResult(DataProviderResult.Status.FAILURE, id, resultAttrs, e);
         result.setError(LDAPUtil.parseLDAPError(e));
      }
      finally {
         try {
            if (ctx != null) {
               repository.returnConnection(ctx, true);
            }
         }
         catch (ConnectivityException e) {
         }
      }
      return result;
   }


   /**
    * Subclasses may override this to fetch differently when the lookup feeds a modify; here it is
    * a plain lookup.
    */
   public DataProviderLookupResult lookupForModify(String id, Set<String> retAttrs, HashMap<String, Object> modifyAttrs,
                                                   HashMap<String, Object> controls) {
      // by default there is no difference; subclasses may override this
      return lookup(id, retAttrs, controls);
   }


   /**
    * Reads the requested attributes of one entry into a case-insensitive map, with "dn" added when
    * asked for; the result id is the id passed in.
    */
   public DataProviderLookupResult lookup(String id, Set<String> attrs, HashMap<String, Object> controls) {
      DataProviderLookupResult result = null;
      DirContext ctx = null;
      // As in modifyEntity, an id that parses as a DN is used directly.
      boolean isDN = false;
      try {
         try {
            LdapName testLdapName = new LdapName(id);
            isDN = true;
         }
         catch (InvalidNameException ine) {
            isDN = false;
         }

         // processSearchAttributes adds idAttribute to the caller's set in place, so the set
         // passed in is changed.
         attrs = processSearchAttributes(attrs);

         ctx = (DirContext) repository.getConnection();
         String dn = id;
         // Non-DN ids are resolved under base.
         if (!idAttribute.equals("dn") && !isDN) {
            dn = LDAPUtil.getDNFromID(ctx, id, idAttribute, base);
         }
         Name composite = new CompositeName().add(dn);
         // Only the named attributes are requested, so an attribute the entry lacks is simply
         // absent from the map.
         Attributes rAttrs = LDAPUtil.getAttributes(ctx, composite, attrs.toArray(new String[0]));
         NamingEnumeration attrEnum = rAttrs.getAll();
         // getMapFromLDAPAttributes turns subtypes into nested maps and date attributes into Date
         // objects.
         HashMap<String, Object> data = getMapFromLDAPAttributes(attrEnum, attrs, true);
         // "dn" is not an LDAP attribute, so it is added from the resolved DN when requested.
         if (attrs.contains("dn")) {
            data.put("dn", dn);
         }
         result = new DataProviderLookupResult(DataProviderResult.Status.SUCCESS, id, data, null);
      }
      catch (Exception e) {
         // The cause is attached only when ids are not DNs; with DN ids the failure result has no
         // cause, only the message.
         __.LOGGER.log(Level.SEVERE, "IAM-0042006", e);
         Throwable ee = e;
         if (idAttribute.equals("dn"))
            ee = null;
         result = new DataProviderLookupResult(DataProviderResult.Status.FAILURE, id, null, null, ee);
         result.setError(LDAPUtil.parseLDAPError(e));
      }
      finally {
         try {
            if (ctx != null) {
               repository.returnConnection(ctx, true);
            }
         }
         catch (ConnectivityException e) {
         }
      }
      return result;
   }

   /**
    * Ensures the id attribute is read even if not asked for, for example idAttribute "uid" with
    * {cn} gives {cn, uid}; the set is changed in place.
    */
   protected Set<String> processSearchAttributes(Set<String> attrs) {
      // If idAttribute is not 'dn', then fetch that attribute as well
      if (!idAttribute.equals("dn") && !attrs.contains(idAttribute)) {
         attrs.add(idAttribute);
      }

      return attrs;
   }


   /**
    * Deletes one entry by id; timestamp and mode are not used.
    */
   public DataProviderRemoveResult remove(String id, Date timestamp, OperationMode mode, HashMap<String, Object> controls)
         throws StaleEntityException {
      DataProviderRemoveResult result = null;
      DirContext ctx = null;
      try {
         ctx = (DirContext) repository.getConnection();
         String dn = id;
         if (!idAttribute.equals("dn")) {
            dn = LDAPUtil.getDNFromID(ctx, id, idAttribute, base);
         }
         Name composite = new CompositeName().add(dn);
         LDAPUtil.destroySubcontext(ctx, composite);
         result = new DataProviderRemoveResult(DataProviderResult.Status.SUCCESS);
      }
      catch (Exception e) {
         __.LOGGER.log(Level.SEVERE, "IAM-0042007", e);
         result = new DataProviderRemoveResult(DataProviderResult.Status.FAILURE, e);
         result.setError(LDAPUtil.parseLDAPError(e));
      }
      finally {
         try {
            if (ctx != null) {
               repository.returnConnection(ctx, true);
            }
         }
         catch (ConnectivityException e) {
         }
      }
      return result;
   }


   /**
    * Searches under base, or under a DN passed in controls, and pages with a cookie. The controls
    * "dn" and "scope" keys are taken out of the caller's map so they do not travel on as controls.
    */
   public DataProviderSearchResult search(SearchCriteria criteria, Set<String> attrs, long start, long end,
                                          String sortAttrName, Searchable.SortOrder order,
                                          HashMap<String, Object> controls) {
      DataProviderSearchResult result = null;
      LdapContext ctx = null;
      Set<String> reqAttrs = null;
      NamingEnumeration answer = null;

      // Scope used when a base DN is passed in the controls
      int SCOPE = SearchControls.OBJECT_SCOPE;
      // The scope control is honored only together with a dn control; a base search always runs
      // subtree.
      String dnVal = null;

      try {
         if (controls != null) {
            if (controls.containsKey("dn")) {
               dnVal = (String) controls.get("dn");
               controls.remove("dn");
            }
            if (controls.containsKey("scope")) {
               // A scope outside the three SearchControls constants is ignored but still removed;
               // a non-Integer value throws and fails the search.
               int val = ((Integer) controls.get("scope")).intValue();
               if (val == SearchControls.OBJECT_SCOPE ||
                   val == SearchControls.SUBTREE_SCOPE ||
                   val == SearchControls.ONELEVEL_SCOPE) {
                  SCOPE = val;
               }
               controls.remove("scope");
            }
         }

         // The connection is taken before the early return below; finally still hands it back.
         ctx = (LdapContext) repository.getConnection();
         // When controls say this is not the first page and the cookie is empty, the last page was
         // already returned, so an empty success is returned without a server call.
         if (!hasMoreSearchResults(controls)) {
            // A Search was already conducted and that was the last page.
            // So, return with a success with no entries. No need to search again.
            return new LDAPDataProviderSearchResult(DataProviderResult.Status.SUCCESS, new ArrayList<DataProviderResult>(),
                                                    null);
         }
         // The caller's criteria are ANDed with objectclass=entityIdentifierObjectClass.
         String filterStr = getSearchFilter(criteria);
         SearchControls sCntl = new SearchControls();
         if (dnVal != null) {
            sCntl.setSearchScope(SCOPE);
         }
         else {
            sCntl.setSearchScope(SearchControls.SUBTREE_SCOPE);
         }
         // The caller's attrs set gains idAttribute in place, and the copy in reqAttrs is what the
         // server returns.
         attrs = processSearchAttributes(attrs);
         reqAttrs = new HashSet<String>();
         reqAttrs.addAll(attrs);
         // An empty set leaves returning attributes unset, which in JNDI asks for all attributes.
         if (!reqAttrs.isEmpty()) {
            sCntl.setReturningAttributes(reqAttrs.toArray(new String[0]));
         }
         // Paging is requested unless end is ALL_ROWS; the page size is the window size, for
         // example start 0 and end 24 give 25.
         if (end != LDAPDataProvider.ALL_ROWS) {
            int pageSize = (int) (end + 1 - start);
            // A "cookie" byte array from the previous page is passed to continue; without controls
            // the search starts from the first page.
            if (controls != null) {
               setRequestControls(ctx, (byte[]) controls.get("cookie"), pageSize, order, sortAttrName);
            }
            else {
               setRequestControls(ctx, null, pageSize, order, sortAttrName);
            }
         }
         if (dnVal != null) {
            Name name = new CompositeName().add(dnVal);
            answer = LDAPUtil.search(ctx, name, filterStr, sCntl);
         }
         else {
            answer = LDAPUtil.search(ctx, base, filterStr, sCntl);
         }
         // Results are built against the caller's attrs, so the id attribute is kept in each
         // entry.
         List<DataProviderResult> resultList = getSearchResultListFromLDAPAttributes(answer, attrs);
         // The server's paged results cookie is placed in the result; it is null when no paged
         // response control came back.
         byte[] cookie = parseResponseControls(LDAPUtil.getResponseControls(ctx));
         result = new LDAPDataProviderSearchResult(DataProviderResult.Status.SUCCESS, resultList, cookie);
         LDAPUtil.traceResults("search", (LDAPDataProviderSearchResult) result);
      }
      catch (Exception e) {
         // Search failures are logged at FINE, unlike the SEVERE level used by the other
         // operations.
         __.LOGGER.log(Level.FINE, "IAM-0042008", e);
         result = new LDAPDataProviderSearchResult(DataProviderResult.Status.FAILURE, null, null, e);
         result.setError(LDAPUtil.parseLDAPError(e));
      }
      finally {
         // cleanup any naming Enumeration object
         try {
            // The enumeration is closed before the connection is handed back; close errors are
            // ignored.
            if (answer != null)
               answer.close();
         }
         catch (NamingException e) {
         }
         try {
            if (ctx != null) {
               repository.returnConnection(ctx, true);
            }
         }
         catch (ConnectivityException e) {
         }
      }
      return result;
   }


   /**
    * Sets userpassword with a REPLACE, together with any extra attributes passed in controls; each
    * control key is treated as an attribute name and its value as the new value.
    */
   public DataProviderResetPasswordResult resetPassword(String id, String password, OperationMode mode,
                                                        HashMap<String, Object> controls) {
      DataProviderResult result = null;
      DirContext ctx = null;
      try {
         ctx = (DirContext) repository.getConnection();
         String dn = id;
         if (!idAttribute.equals("dn")) {
            dn = LDAPUtil.getDNFromID(ctx, id, idAttribute, base);
         }
         // Null controls mean only the password is written.
         if (controls == null)
            controls = new HashMap<String, Object>();
         // The extra attributes are looked up first so the diff can remove ones set to empty.
         Set<String> attrs = new HashSet<String>();
         attrs.addAll(controls.keySet());
         // the controls are the attributes to modify along with the password
         result =
               (DataProviderResult) lookupForModify(dn, attrs, controls, null);
         // The lookup was called with the resolved DN as id, and that DN parses as an LdapName, so
         // no second id lookup happens.
         List<ModificationItem> modItems =
            getModificationItemsListFromMap(controls, ((DataProviderLookupResult) result).getResult());
         // The password item goes last, after the attribute items, in the same modify request.
         modItems.add(new ModificationItem(DirContext.REPLACE_ATTRIBUTE, new BasicAttribute("userpassword", password)));
         Name composite = new CompositeName().add(dn);
         LDAPUtil.modifyAttributes(ctx, composite, modItems.toArray(new ModificationItem[modItems.size()]));
         result = new DataProviderResetPasswordResult(DataProviderResult.Status.SUCCESS);
      }
      catch (Exception e) {
         __.LOGGER.log(Level.SEVERE, "IAM-0042009", e);
         result = new DataProviderResetPasswordResult(DataProviderResult.Status.FAILURE, e);
         result.setError(LDAPUtil.parseLDAPError(e));
      }
      finally {
         try {
            if (ctx != null) {
               repository.returnConnection(ctx, true);
            }
         }
         catch (ConnectivityException e) {
         }
      }
      return (DataProviderResetPasswordResult) result;
   }


   /**
    * Sets orclaccountenabled to "1" on the entry; mode is not used.
    */
   public DataProviderStatusChangeResult enable(String id, OperationMode mode, HashMap<String, Object> controls) {
      DataProviderStatusChangeResult result = null;
      DirContext ctx = null;
      try {
         ctx = (DirContext) repository.getConnection();
         String dn = id;
         if (!idAttribute.equals("dn")) {
            dn = LDAPUtil.getDNFromID(ctx, id, idAttribute, base);
         }
         ModificationItem[] modItems = processEnableControls(controls);
         Name composite = new CompositeName().add(dn);
         LDAPUtil.modifyAttributes(ctx, composite, modItems);
         result = new DataProviderStatusChangeResult(DataProviderResult.Status.SUCCESS);
      }
      catch (Exception e) {
         __.LOGGER.log(Level.SEVERE, "IAM-0042010", e);
         result = new DataProviderStatusChangeResult(DataProviderResult.Status.FAILURE, e);
         result.setError(LDAPUtil.parseLDAPError(e));
      }
      finally {
         try {
            if (ctx != null) {
               repository.returnConnection(ctx, true);
            }
         }
         catch (ConnectivityException e) {
         }
      }
      return result;
   }

   /**
    * One item sets the flag, and a second is added when controls carry orclupdateby; that key is
    * removed from the caller's map. For example {orclupdateby: "x"} gives two REPLACE items.
    */
   protected ModificationItem[] processEnableControls(HashMap<String, Object> controls) {
      int size = 1;
      if (controls != null && controls.containsKey("orclupdateby")) {
         size = 2;
      }
      ModificationItem[] modItems = new ModificationItem[size];
      modItems[0] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE, new BasicAttribute("orclaccountenabled", "1"));
      if (size == 2) {
         if (controls.containsKey("orclupdateby")) {
            String updateBy = (String) controls.remove("orclupdateby");
            modItems[1] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE, new BasicAttribute("orclupdateby", updateBy));
         }
      }
      return modItems;
   }


   /**
    * Sets orclaccountenabled to "0"; otherwise the same as enable.
    */
   public DataProviderStatusChangeResult disable(String id, OperationMode mode, HashMap<String, Object> controls) {
      DataProviderStatusChangeResult result = null;
      DirContext ctx = null;
      try {
         ctx = (DirContext) repository.getConnection();
         String dn = id;
         if (!idAttribute.equals("dn")) {
            dn = LDAPUtil.getDNFromID(ctx, id, idAttribute, base);
         }
         ModificationItem[] modItems = processDisableControls(controls);
         Name composite = new CompositeName().add(dn);
         LDAPUtil.modifyAttributes(ctx, composite, modItems);
         result = new DataProviderStatusChangeResult(DataProviderResult.Status.SUCCESS);
      }
      catch (Exception e) {
         __.LOGGER.log(Level.SEVERE, "IAM-0042011", e);
         result = new DataProviderStatusChangeResult(DataProviderResult.Status.FAILURE, e);
         result.setError(LDAPUtil.parseLDAPError(e));
      }
      finally {
         try {
            if (ctx != null) {
               repository.returnConnection(ctx, true);
            }
         }
         catch (ConnectivityException e) {
         }
      }
      return result;
   }

   /**
    * Same shape as processEnableControls with the flag value "0"; orclupdateby is likewise taken
    * out of controls.
    */
   protected ModificationItem[] processDisableControls(HashMap<String, Object> controls) {
      int size = 1;
      if (controls != null && controls.containsKey("orclupdateby")) {
         size = 2;
      }
      ModificationItem[] modItems = new ModificationItem[size];
      modItems[0] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE, new BasicAttribute("orclaccountenabled", "0"));
      if (size == 2) {
         if (controls.containsKey("orclupdateby")) {
            String updateBy = (String) controls.remove("orclupdateby");
            modItems[1] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE, new BasicAttribute("orclupdateby", updateBy));
         }
      }
      return modItems;
   }


   /**
    * Returns true for "1", false for any other first value, and null when the attribute is absent
    * or any error occurs.
    */
   public Boolean isEnabled(String id, HashMap<String, Object> controls) {
      Boolean result = null;
      DirContext ctx = null;
      try {
         ctx = (DirContext) repository.getConnection();
         String dn = id;
         if (!idAttribute.equals("dn")) {
            dn = LDAPUtil.getDNFromID(ctx, id, idAttribute, base);
         }
         String[] attrs = new String[1];
         attrs[0] = "orclaccountenabled";
         Name composite = new CompositeName().add(dn);
         Attributes rAttrs = LDAPUtil.getAttributes(ctx, composite, attrs);
         // Only the first value is read if the attribute has several.
         Attribute attr = rAttrs.get("orclaccountenabled");
         String attrVal = null;
         if (attr != null) {
            attrVal = (String) attr.get(0);
            if ("1".equals(attrVal)) {
               result = true;
            }
            else {
               result = false;
            }
         }
      }
      catch (Exception e) {
         __.LOGGER.log(Level.SEVERE, "IAM-0042012", e);
      }
      finally {
         try {
            repository.returnConnection(ctx, true);
         }
         catch (ConnectivityException e) {
         }
      }
      return result;
   }


   /**
    * Locks an entity found under base; reserve uses lockEntity with the reserved container
    * instead.
    */
   public DataProviderAccountLockResult lock(String id, OperationMode mode, HashMap<String, Object> controls) {
      return lockEntity(id, controls, base);

   }

   /**
    * Shared by lock and reserve; searchBase decides where a non-DN id is resolved.
    */
   private DataProviderAccountLockResult lockEntity(String id, HashMap<String, Object> controls, String searchBase) {
      DataProviderAccountLockResult result = null;
      DirContext ctx = null;
      try {
         ctx = (DirContext) repository.getConnection();
         String dn = id;
         if (!idAttribute.equals("dn")) {
            dn = LDAPUtil.getDNFromID(ctx, id, idAttribute, searchBase);
         }
         ModificationItem[] modItems = processLockControls(controls);
         Name composite = new CompositeName().add(dn);
         LDAPUtil.modifyAttributes(ctx, composite, modItems);
         result = new DataProviderAccountLockResult(DataProviderResult.Status.SUCCESS);
      }
      catch (Exception e) {
         __.LOGGER.log(Level.SEVERE, "IAM-0042013", e);
         result = new DataProviderAccountLockResult(DataProviderResult.Status.FAILURE, e);
         result.setError(LDAPUtil.parseLDAPError(e));
      }
      finally {
         try {
            if (ctx != null) {
               repository.returnConnection(ctx, true);
            }
         }
         catch (ConnectivityException e) {
         }
      }
      return result;
   }

   /**
    * Sets orclaccountlocked to "1", with an optional orclupdateby item removed from controls.
    */
   protected ModificationItem[] processLockControls(HashMap<String, Object> controls) {
      int size = 1;
      if (controls != null && controls.containsKey("orclupdateby")) {
         size = 2;
      }
      ModificationItem[] modItems = new ModificationItem[size];
      modItems[0] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE, new BasicAttribute("orclaccountlocked", "1"));
      if (size == 2) {
         if (controls.containsKey("orclupdateby")) {
            String updateBy = (String) controls.remove("orclupdateby");
            modItems[1] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE, new BasicAttribute("orclupdateby", updateBy));
         }
      }
      return modItems;
   }


   /**
    * Clears the lock by writing orclaccountlocked "0" on an entity under base.
    */
   public DataProviderAccountLockResult unlock(String id, OperationMode mode, HashMap<String, Object> controls) {
      DataProviderAccountLockResult result = null;
      DirContext ctx = null;
      try {
         ctx = (DirContext) repository.getConnection();
         String dn = id;
         if (!idAttribute.equals("dn")) {
            dn = LDAPUtil.getDNFromID(ctx, id, idAttribute, base);
         }
         ModificationItem[] modItems = processUnlockControls(controls);
         Name composite = new CompositeName().add(dn);
         LDAPUtil.modifyAttributes(ctx, composite, modItems);
         result = new DataProviderAccountLockResult(DataProviderResult.Status.SUCCESS);
      }
      catch (Exception e) {
         __.LOGGER.log(Level.SEVERE, "IAM-0042014", e);
         result = new DataProviderAccountLockResult(DataProviderResult.Status.FAILURE, e);
         result.setError(LDAPUtil.parseLDAPError(e));
      }
      finally {
         try {
            if (ctx != null) {
               repository.returnConnection(ctx, true);
            }
         }
         catch (ConnectivityException e) {
         }
      }
      return result;
   }

   /**
    * Mirror of processLockControls with the value "0".
    */
   protected ModificationItem[] processUnlockControls(HashMap<String, Object> controls) {
      int size = 1;
      if (controls != null && controls.containsKey("orclupdateby")) {
         size = 2;
      }
      ModificationItem[] modItems = new ModificationItem[size];
      modItems[0] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE, new BasicAttribute("orclaccountlocked", "0"));
      if (size == 2) {
         if (controls.containsKey("orclupdateby")) {
            String updateBy = (String) controls.remove("orclupdateby");
            modItems[1] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE, new BasicAttribute("orclupdateby", updateBy));
         }
      }
      return modItems;
   }


   /**
    * Returns true for "1", false for any other first value, and null when the attribute is absent
    * or the read fails.
    */
   public Boolean isLocked(String id, HashMap<String, Object> controls) {
      Boolean result = null;
      DirContext ctx = null;
      try {
         ctx = (DirContext) repository.getConnection();
         String dn = id;
         if (!idAttribute.equals("dn")) {
            dn = LDAPUtil.getDNFromID(ctx, id, idAttribute, base);
         }
         String[] attrs = new String[1];
         attrs[0] = "orclaccountlocked";
         Name composite = new CompositeName().add(dn);
         Attributes rAttrs = LDAPUtil.getAttributes(ctx, composite, attrs);
         Attribute attr = rAttrs.get("orclaccountlocked");
         String attrVal = null;
         if (attr != null) {
            attrVal = (String) attr.get(0);
            if ("1".equals(attrVal)) {
               result = true;
            }
            else {
               result = false;
            }
         }
      }
      catch (Exception e) {
         __.LOGGER.log(Level.SEVERE, "IAM-0042015", e);
      }
      finally {
         try {
            repository.returnConnection(ctx, true);
         }
         catch (ConnectivityException e) {
         }
      }
      return result;
   }


   /**
    * Add and modify changes only; controls are not used.
    */
   public DataProviderChangelogResult deltaDetect(String lastChangeNumber, int count, Set<String> attrs,
                                                  HashMap<String, Object> controls) {
      return getChangelogResults(lastChangeNumber, count, attrs, false);
   }

   /**
    * Runs the same query as deltaDetect.
    */
   public DataProviderChangelogResult addmodifyDetect(String lastChangeNumber, int count, Set<String> attrs,
                                                      HashMap<String, Object> controls) {
      return getChangelogResults(lastChangeNumber, count, attrs, false);
   }


   /**
    * Delete changes only; no attributes are parsed for deletes.
    */
   public DataProviderChangelogResult deleteDetect(String lastChangeNumber, int count, HashMap<String, Object> controls) {
      return getChangelogResults(lastChangeNumber, count, null, true);
   }

   /**
    * Reads changelog pages starting at lastChangeNumber until a page yields at least one change of
    * interest or the changelog ends, and returns those changes with the last change number seen as
    * the next cookie.
    */
   private DataProviderChangelogResult getChangelogResults(String lastChangeNumber, int count, Set<String> attrs,
                                                           boolean deleteChangesOnly) {
      printDebug("Entered LDAPDataProvider/getChangelogResults: lastChangeNumber -- " + lastChangeNumber + " count -- " +
                 count +
                 " deleteChangesOnly -- " + deleteChangesOnly);
      DataProviderChangelogResult result = null;
      LdapContext ctx = null;
      List<DataProviderChangelog> resultList = new ArrayList<DataProviderChangelog>();
      NamingEnumeration answer = null;
      // Only these five attributes are read from each changelog entry.
      String[] chglogAttrs =
         new String[]{ chglogattr_chgno, chglogattr_guid, chglogattr_dn, chglogattr_chgtype, chglogattr_changes };

      // Set cookie with the value of "lastChangeNumber" that was passed
      // This value will be used to advance to the next page
      LdapChangeLog chgLogLdap = new LdapChangeLog(lastChangeNumber);

      // One connection serves all pages of this call.
      try {
         ctx = (LdapContext) repository.getConnection();
         String filterStr = "";
         // Each pass builds its filter from the updated lastChangeNumber, so the next page starts
         // at the last change read.
         do {
            filterStr = getChangelogFilter(lastChangeNumber, deleteChangesOnly);
            printDebug("Filter " + filterStr + " with Page size = " + count);
            SearchControls sCntl = new SearchControls();
            // Changelog entries are read as direct children of changelogContainer.
            sCntl.setSearchScope(SearchControls.ONELEVEL_SCOPE);
            sCntl.setReturningAttributes(chglogAttrs);
            // The count limit bounds each page; exceeding it is caught in
            // getChangelogListFromLDAPAttributes and ends that page early.
            sCntl.setCountLimit(count);
            answer = LDAPUtil.search(ctx, changelogContainer, filterStr, sCntl);
            // Results from every pass accumulate in resultList.
            resultList.addAll(getChangelogListFromLDAPAttributes(ctx, answer, attrs, chgLogLdap));
            // The filter uses >=, so the next page begins with the last change read, which is then
            // skipped. Example: from "100" with count 5, changes 100 to 104 come back, 100 is
            // skipped, 101 to 104 are processed, and the cookie becomes "104".
            lastChangeNumber = chgLogLdap.getLastChangeLogCookie();
            // Loops while no change of interest was found and the page processed at least one new
            // change; a page with none sets the end flag and stops the loop.
            if (resultList.size() < 1) {
               printDebug("Fetched page has no records of Interest.  Advancing to next page");
            }
         }
         // If No records of interest are fetched from page and not end of change log then advance to next page
         while (resultList.size() < 1 & !chgLogLdap.isEndOfChangeLog());

         // The cookie is set even when resultList is empty, so pages already read are not read
         // again.
         result = new DataProviderChangelogResult(DataProviderResult.Status.SUCCESS, resultList);

         // Always set the cookie so that pages without records of interest are not fetched again
         result.setLastChangeLogCookie(chgLogLdap.getLastChangeLogCookie());

      }


      catch (Exception e) {
         // The message is parsed once for both the result and the timeout check.
         String errMsg = LDAPUtil.parseLDAPError(e);
         printDebug("LDAPDataProvider/getChangelogResults: errMsg -- " + errMsg);
         __.LOGGER.log(Level.SEVERE, "IAM-0042016", e);
         result = new DataProviderChangelogResult(DataProviderResult.Status.FAILURE, null, e);
         result.setError(errMsg);
         // A read timeout also logs the change number the call was at.
         if (errMsg != null && errMsg.indexOf("LDAP response read timed out") > 0) {
            __.LOGGER.log(Level.SEVERE, "IAM-0042027", lastChangeNumber);
         }
      }
      finally {
         // cleanup any naming Enumeration object
         try {
            if (answer != null)
               answer.close();
         }
         catch (NamingException e) {
         }
         try {
            if (ctx != null) {
               repository.returnConnection(ctx, true);
            }
         }
         catch (ConnectivityException e) {
         }
      }

      printDebug("Leaving LDAPDataProvider/getChangelogResults");
      return result;
   }

   /**
    * Example with default names, "100" and non-delete:
    * (&(changenumber>=100)(!(changetype=DELETE))). The change number is put into the filter
    * without escaping.
    */
   private String getChangelogFilter(String lastChangeNumber, boolean deleteChangesOnly) {
      String filterStr = "";
      // Get changes with changeNumber >= lastChangeNumber
      filterStr = "(&(" + chglogattr_chgno + ">=" + lastChangeNumber + ")";
      if (deleteChangesOnly) {
         filterStr += "(" + chglogattr_chgtype + "=" + "DELETE" + "))";
      }
      else {
         filterStr += "(!(" + chglogattr_chgtype + "=" + "DELETE" + ")))";
      }
      return filterStr;
   }


   /**
    * Adds the configured object classes only when the attributes carry none, so an objectclass
    * passed by the caller wins. The first class creates the attribute and the rest are added to
    * it.
    */
   protected Attributes addObjectClassAttr(Attributes ldapAttrs, String[] objclassArray) {
      Attribute objectclassAttr = ldapAttrs.get("objectclass");
      if ((objectclassAttr == null) && (objclassArray.length > 0)) {
         // add the first object class outside the cycle
         ldapAttrs.put("objectclass", objclassArray[0]);
         // add the rest
         for (int i = 1; i < objclassArray.length; i++) {
            ldapAttrs.get("objectclass").add(objclassArray[i]);
         }
      }
      return ldapAttrs;
   }

   /**
    * Puts the whole array under "objectclass" in the caller's map, except when orclIDXPerson is
    * the only class, where the map is returned unchanged.
    */
   protected HashMap<String, Object> addObjectClassAttrToMap(HashMap<String, Object> attrs, String[] objclassArray) {
      // if the only object class is orclIDXPerson, don't include the object class
      if((objclassArray.length == 1) && ("orclIDXPerson".equalsIgnoreCase(objclassArray[0]))) {
         return attrs;
      }
      else {
         // add all the object classes
         attrs.put("objectclass", objclassArray);
      }
      return attrs;
   }

   /**
    * put replaces any objectclass attribute already present, so reserved entries carry only
    * orclIDXPerson.
    */
   protected Attributes addReserveObjectClassAttr(Attributes ldapAttrs) {
      // override this when the object class for reserve is diff from main object class
      ldapAttrs.put("objectclass", OBJECTCLASS_ORCLIDXPERSON);
      return ldapAttrs;
   }

   /**
    * Converts an entity map to LDAP attributes: null values and "dn" are dropped, nested maps
    * become subtyped attributes, arrays become multi-valued attributes, Dates become GMT strings
    * and the rest use String.valueOf.
    */
   protected Attributes getLDAPAttributesFromMap(HashMap<String, Object> attrs) {

      Attributes ldapAttrs = new BasicAttributes();
      Iterator attrKeys = attrs.keySet().iterator();
      while (attrKeys.hasNext()) {
         String key = (String) attrKeys.next();
         Object attrVal = attrs.get(key);
         // "dn" is matched case-insensitively and is never sent as an attribute.
         if (attrVal == null || key.equalsIgnoreCase("dn")) {
            continue;
         }
         else if (attrVal instanceof HashMap) {
            // Nested map keys are locale subtypes; a null or blank key, or one ending in "base",
            // is the plain attribute, and the rest become key;subtype with the subtype from
            // LDAPUtil.getLDAPSubTypeFromLocale.
            HashMap<String, Object> subTypeMap = (HashMap<String, Object>) attrVal;
            Iterator subTypeKeys = subTypeMap.keySet().iterator();
            String attrName = "";
            while (subTypeKeys.hasNext()) {
               String subType = (String) subTypeKeys.next();
               Object subTypeVal = subTypeMap.get(subType);
               // A null subtype value is skipped, so that locale is not written.
               if (subTypeVal == null) {
                  continue;
               }
               else {
                  if (subType == null || subType.trim().equals("")) {
                     attrName = key;
                  }
                  else if (subType.endsWith("base")) {
                     attrName = key;
                  }
                  else {
                     // Two map keys that give the same attribute name, such as a null key and
                     // "base", collide; BasicAttributes.put keeps the one written last.
                     attrName = key + ";" + LDAPUtil.getLDAPSubTypeFromLocale(subType);
                  }
               }
               // Any array value is written as one attribute with a value per non-null element.
               if (isMultipleValues(subTypeVal)) {
                  convertMVAasLDAPAttrs(ldapAttrs, attrName, subTypeVal);
               }
               else {
                  if (subTypeVal instanceof Date)
                     ldapAttrs.put(attrName,
                                   formatInputDateToLDAPFormat((Date) subTypeVal));
                  else
                     ldapAttrs.put(attrName, String.valueOf(subTypeVal));
               }
            }
         }
         else if (isMultipleValues(attrVal)) {
            // A top-level array becomes a multi-valued attribute named by the key itself.
            convertMVAasLDAPAttrs(ldapAttrs, key, attrVal);
         }
         else {
            if (attrVal instanceof Date)
               ldapAttrs.put(key, formatInputDateToLDAPFormat((Date) attrVal));
            else
               ldapAttrs.put(key, String.valueOf(attrVal));
         }
      }
      return ldapAttrs;
   }

   /**
    * Any array counts as multi-valued; callers then cast it to Object[].
    */
   protected boolean isMultipleValues(Object subTypeVal) {
      return ((subTypeVal.getClass().isArray()));
   }

   /**
    * Non-null elements become values, Dates formatted as GMT strings; for example {"a", null, "b"}
    * gives values a and b. If every element is null no attribute is added.
    */
   protected void convertMVAasLDAPAttrs(Attributes ldapAttrs, String key, Object valueObj) {
      Object[] values = (Object[]) valueObj;
      BasicAttribute ldapAttr = null;
      for (int i = 0; i < values.length; i++) {
         Object value = values[i];
         if (value != null) {
            if (value instanceof Date)
               value = formatInputDateToLDAPFormat((Date) value);
            else
               value = String.valueOf(values[i]);
            if (ldapAttr == null) {
               ldapAttr = new BasicAttribute(key, value);
            }
            else {
               ldapAttr.add(value);
            }
         }
      }
      // The attribute is put only when at least one value survived.
      if (ldapAttr != null) {
         ldapAttrs.put(ldapAttr);
      }
   }

   /**
    * Diffs new values against the current ones in srcAttrs and builds REMOVE, ADD and REPLACE
    * items; srcAttrs may be null, in which case nothing counts as existing and no REMOVE for an
    * absent value is made.
    */
   protected List<ModificationItem> getModificationItemsListFromMap(HashMap<String, Object> attrs,
                                                                    HashMap<String, Object> srcAttrs) {
      List<ModificationItem> modItemsList = new ArrayList<ModificationItem>();
      Iterator attrKeys = attrs.keySet().iterator();
      BasicAttribute ldapAttr = null;
      boolean isMLSAttr = false;

      while (attrKeys.hasNext()) {
         String key = (String) attrKeys.next();
         Object attrVal = attrs.get(key);
         // Dont process DN and objectclass
         if (key.equalsIgnoreCase("dn") || key.equals("objectclass")) {
            // "dn" is skipped in any case, but "objectclass" only in this exact lowercase form.
            continue;
         }
         else if (attrVal == null || attrVal.toString().isEmpty()) {
            // An empty or null value removes the attribute only if it exists now; clearing an
            // absent attribute yields no item.
            if (LDAPUtil.getIgnoreCase(srcAttrs, key) != null) {
               // remove the LDAP attribute from the entity instance if it exists, since it is set to an empty value
               modItemsList.add(new ModificationItem(DirContext.REMOVE_ATTRIBUTE, new BasicAttribute(key)));
            }
         }
         else if (attrVal instanceof HashMap) {
            // Nested map: subtype values of one attribute, where "base" is the unsubtyped value.
            boolean baseAttrRemoved = false;

            Map<String, Object> attrValMap = (HashMap<String, Object>) attrVal;
            Map<String, Object> srcAttrValMap = null;
            Map<String, Object> subTypeMap = null;

            // The current value is looked up ignoring case; only a nested map current value gives
            // subtype information.
            Object srcAttrVal = LDAPUtil.getIgnoreCase(srcAttrs, key);

            if (srcAttrVal instanceof HashMap) {
               srcAttrValMap = (HashMap<String, Object>) srcAttrVal;
            }

            // Passing "base" for an attribute that exists replaces the attribute whole: it is
            // removed, then rebuilt from current subtypes merged with the passed ones. Example:
            // current {base:A, fr:F, de:D}, passed {base:B, fr:G} gives REMOVE, then base B, fr G
            // and de D rewritten.
            if (LDAPUtil.containsIgnoreCase(attrValMap, "base") && srcAttrs != null &&
                LDAPUtil.containsIgnoreCase(srcAttrs, key)) {
               // When the base value is passed, the whole attribute is removed and rebuilt from the
               // current subtype values merged with the passed ones
               subTypeMap = new HashMap<String, Object>();

               modItemsList.add(new ModificationItem(DirContext.REMOVE_ATTRIBUTE, new BasicAttribute(key)));
               baseAttrRemoved = true;

               // The merge works on the current value map from srcAttrs itself, so that map is
               // changed here.
               if (srcAttrValMap != null) {
                  subTypeMap = srcAttrValMap;

                  // Remove the subtypes that are passed in the modification, they are overwritten below
                  for (String skey : attrValMap.keySet()) {
                     // Passed subtypes are dropped from the current map first, ignoring case, so
                     // the passed values replace them.
                     LDAPUtil.removeIgnoreCase(subTypeMap, skey);
                  }

                  // remove any null/empty keys of the current values
                  subTypeMap.remove("");
                  // Empty and null keys of the current values would repeat the base value, so they
                  // are dropped before the merge.
                  subTypeMap.remove(null);
               }

               subTypeMap.putAll(attrValMap);
            }
            else {
               // Without a base value, or when the attribute does not exist yet, only the passed
               // subtypes are processed.
               subTypeMap = attrValMap;
            }

            String attrName = "";
            // Only multi-language attributes get their base value written below; for other
            // attributes a "base" entry produces no item at all.
            if (mlAttributes.contains(key.toLowerCase())) {
               isMLSAttr = true;
            }
            else {
               isMLSAttr = false;
            }

            // The base value is written with ADD, which fits after the whole attribute was removed
            // above; empty strings and null array elements are dropped.
            if (isMLSAttr && LDAPUtil.containsIgnoreCase(subTypeMap, "base")) {
               Object baseAttrVal = LDAPUtil.getIgnoreCase(subTypeMap, "base");
               if (baseAttrVal != null) {
                  // An array base value becomes one ADD with all non-empty values; if none is
                  // left, no item is added.
                  if (baseAttrVal.getClass().isArray()) {
                     Object[] multiVals = (Object[]) baseAttrVal;
                     BasicAttribute baseAttr = null;
                     for (int i = 0; i < multiVals.length; i++) {
                        if (multiVals[i] != null) {
                           Object value = multiVals[i];
                           if (value instanceof Date)
                              value = formatInputDateToLDAPFormat((Date) value);
                           else
                              value = value.toString();
                           if (!value.toString().isEmpty()) {
                              if (baseAttr == null) {
                                 baseAttr = new BasicAttribute(key);
                              }
                              baseAttr.add(value);
                           }
                        }
                     }
                     if (baseAttr != null)
                        modItemsList.add(new ModificationItem(DirContext.ADD_ATTRIBUTE, baseAttr));
                  }
                  else {
                     // A Date base value is always added; a string base value only when non-empty.
                     if (baseAttrVal instanceof Date)
                        modItemsList.add(new ModificationItem(DirContext.ADD_ATTRIBUTE,
                                                              new BasicAttribute(key,
                                                                                 formatInputDateToLDAPFormat((Date) baseAttrVal))));
                     else if (!baseAttrVal.toString().isEmpty())
                        modItemsList.add(new ModificationItem(DirContext.ADD_ATTRIBUTE,
                                                              new BasicAttribute(key, String.valueOf(baseAttrVal))));
                  }
               }
            }

            // Subtypes other than "base" are written as key;subtype attributes, one item each.
            Iterator subTypeKeys = subTypeMap.keySet().iterator();
            while (subTypeKeys.hasNext()) {

               String subType = (String) subTypeKeys.next();
               Object subTypeVal = subTypeMap.get(subType);
               // The base subtype was handled above, so it is skipped in this loop.
               if ((subType != null) && subType.equalsIgnoreCase("base")) {
                  // base attribute is processed already

               }
               else {
                  attrName = key + ";" + LDAPUtil.getLDAPSubTypeFromLocale(subType);

                  // A null subtype value removes that subtype only if it exists now and the whole
                  // attribute was not already removed, to avoid removing a value twice.
                  if (subTypeVal == null) {

                     if (!baseAttrRemoved && (srcAttrValMap != null) &&
                         LDAPUtil.containsIgnoreCase(srcAttrValMap, subType)) {
                        // only remove the subtype here if the whole attribute was not removed already
                        modItemsList.add(new ModificationItem(DirContext.REMOVE_ATTRIBUTE, new BasicAttribute(attrName)));
                     }
                     continue;
                  }

                  else if (subTypeVal.getClass().isArray()) {
                     // multi Values
                     Object[] values = (Object[]) subTypeVal;
                     // ldapAttr is shared across iterations, so it is reset for each subtype
                     // array.
                     ldapAttr = null;

                     // Null and empty elements are dropped; a Date element becomes a GMT string.
                     for (int i = 0; i < values.length; i++) {
                        if (values[i] != null) {
                           Object value = values[i];
                           if (values[i] instanceof Date)
                              value = formatInputDateToLDAPFormat((Date) value);
                           else
                              value = value.toString();
                           if (!value.toString().isEmpty()) {

                              if (ldapAttr == null) {
                                 ldapAttr = new BasicAttribute(attrName, value);
                              }
                              else {
                                 ldapAttr.add(value);
                              }
                           }
                        }
                     }

                     // An array with no usable values acts like a null value and removes the
                     // subtype under the same conditions.
                     if (ldapAttr == null) {
                        if (!baseAttrRemoved && (srcAttrValMap != null) &&
                            LDAPUtil.containsIgnoreCase(srcAttrValMap, subType)) {
                           // only remove the subtype here if the whole attribute was not removed already
                           modItemsList.add(new ModificationItem(DirContext.REMOVE_ATTRIBUTE, new BasicAttribute(attrName)));
                        }
                        continue;
                     }

                     // REPLACE sets the subtype to exactly the surviving values.
                     modItemsList.add(new ModificationItem(DirContext.REPLACE_ATTRIBUTE, ldapAttr));
                  }

                  else {
                     // A Date subtype value always replaces the subtype.
                     if (subTypeVal instanceof Date) {
                        ldapAttr = new BasicAttribute(attrName, formatInputDateToLDAPFormat((Date) subTypeVal));
                        modItemsList.add(new ModificationItem(DirContext.REPLACE_ATTRIBUTE, ldapAttr));
                     }
                     else {
                        // An empty string after the whole attribute was removed needs no item,
                        // since the subtype is already gone.
                        if (subTypeVal.equals("") && baseAttrRemoved) {
                           // the whole attribute was removed already, so nothing to do for an empty value
                        }
                        else {
                           ldapAttr = new BasicAttribute(attrName, String.valueOf(subTypeVal));
                           // A non-empty string replaces the subtype; an empty one removes it only
                           // if it exists now.
                           if (!subTypeVal.equals("")) {
                              modItemsList.add(new ModificationItem(DirContext.REPLACE_ATTRIBUTE, ldapAttr));
                           }
                           else {
                              // remove the item if it is empty in that locale.
                              if (srcAttrValMap != null && LDAPUtil.containsIgnoreCase(srcAttrValMap, subType)) {
                                 modItemsList.add(new ModificationItem(DirContext.REMOVE_ATTRIBUTE, ldapAttr));
                              }
                           }
                        }
                     }
                  }
               }
            }

         }
         else if (isMultipleValues(attrVal)) {
            // A top-level array replaces all values of the attribute.
            createModItemsForMVA(modItemsList, key, attrVal);
         }
         else {
            // A single value replaces the attribute; Dates as GMT strings, others through
            // toString.
            if (attrVal instanceof Date) {
               ldapAttr = new BasicAttribute(key, formatInputDateToLDAPFormat((Date) attrVal));
               modItemsList.add(new ModificationItem(DirContext.REPLACE_ATTRIBUTE, ldapAttr));
            }
            else {
               ldapAttr = new BasicAttribute(key, attrVal.toString());
               modItemsList.add(new ModificationItem(DirContext.REPLACE_ATTRIBUTE, ldapAttr));
            }
         }
      }
      return modItemsList;
   }

   /**
    * Returns null rather than an empty array when nothing changes; modifyEntity checks for both.
    */
   protected ModificationItem[] getModificationItemsFromMap(HashMap<String, Object> attrs,
                                                            HashMap<String, Object> srcAttrs) {
      ModificationItem[] modItems = null;
      List<ModificationItem> modItemsList = getModificationItemsListFromMap(attrs, srcAttrs);
      if (modItemsList.size() > 0) {
         modItems = (ModificationItem[]) modItemsList.toArray(new ModificationItem[modItemsList.size()]);
      }
      return modItems;
   }

   protected void createModItemsForMVA(List<ModificationItem> modItemsList, String key, Object attrVal) {
      Object[] values = (Object[]) attrVal;
      BasicAttribute ldapAttr = null;
      for (int i = 0; i < values.length; i++) {
         Object value = values[i];
         // Unlike convertMVAasLDAPAttrs, null elements are kept as null values in the attribute.
         if (values[i] instanceof Date)
            value = formatInputDateToLDAPFormat((Date) value);
         else
            value = (value == null ? null : String.valueOf(value));
         if (ldapAttr == null) {
            ldapAttr = new BasicAttribute(key, value);
         }
         else {
            ldapAttr.add(value);
         }
      }
      // Only an empty array leaves ldapAttr null; a REPLACE with no values clears the attribute in
      // LDAP.
      if (ldapAttr == null) {
         // the multi -valued attribute is set to null. So, empty all of them.
         modItemsList.add(new ModificationItem(DirContext.REPLACE_ATTRIBUTE, new BasicAttribute(key)));
      }
      else
         modItemsList.add(new ModificationItem(DirContext.REPLACE_ATTRIBUTE, ldapAttr));
   }

   /**
    * Builds one lookup result per search entry, with the id taken from the DN or from idAttribute.
    * The id attribute is dropped from the data unless it was requested, and "dn" is added when
    * requested.
    */
   private List<DataProviderResult> getSearchResultListFromLDAPAttributes(NamingEnumeration answer,
                                                                          Set<String> reqAttrs) throws InvalidNameException,
                                                                                                       NamingException,
                                                                                                       Exception {
      List<DataProviderResult> resultList = new ArrayList<DataProviderResult>();
      String id = null;
      __.LOGGER.log(Level.FINE, "LDAPDataProvider::Parsing search result:");
      while (answer.hasMore()) {
         DataProviderResult.Status status = DataProviderResult.Status.SUCCESS;
         SearchResult sResult = (SearchResult) answer.next();
         NamingEnumeration attrEnum = sResult.getAttributes().getAll();
         // Data is built with isLookup false; reqAttrs decides which subtyped attributes are kept
         // when subtype fetching is off.
         HashMap<String, Object> data = getMapFromLDAPAttributes(attrEnum, reqAttrs, false);

         String dn = sResult.getNameInNamespace();
         // With DN ids the entry's full DN is the id.
         if (idAttribute.equals("dn")) {
            id = dn;
         }
         else {
            Object idVal = data.get(idAttribute);
            // Several values for the id attribute make the entry a FAILURE result with the first
            // value as its id; it is still added to the list and a warning lists all values.
            if (idVal instanceof Object[]) {
               status = DataProviderResult.Status.FAILURE;
               StringBuilder sb = new StringBuilder();
               sb.append("The record is invalid! Multiple values found for ID Attribute!");
               sb.append("DN: " + dn);
               sb.append("idAttribute = " + idAttribute);
               sb.append("idAttribute value = " + idVal);
               Object[] ids = (Object[]) idVal;
               for (Object o : ids) {
                  sb.append(idAttribute + " value = " + o);
               }
               sb.append("Ignoring this entry with data:");
               sb.append(data);
               if (!(ids.length <= 0) && !(ids[0] == null)) {
                  id = ids[0].toString();
               }
               __.LOGGER.log(Level.WARNING, "IAM-0042008", new Object[]{ sb });
            }
            else {
               // A single value is cast to String for the id.
               id = (String) data.get(idAttribute);
            }
            // Without a request the id attribute is removed, since it was only fetched to build
            // the id.
            if (!LDAPUtil.containsIgnoreCase(reqAttrs, idAttribute))
               data.remove(idAttribute);
         }

         // "dn" in the requested set is matched ignoring case.
         if (LDAPUtil.containsIgnoreCase(reqAttrs, "dn")) {
            data.put("dn", dn);
         }
         __.LOGGER.log(Level.FINE, "\nLDAPDataProvider::Search result = " + id + ":" + data);
         resultList.add(new DataProviderLookupResult(status, (String) id, data, null));
      }
      return resultList;
   }

   /**
    * Turns an attribute enumeration into a case-insensitive map: subtyped attributes become nested
    * maps keyed by locale, multi-valued ones become arrays, and date attributes are parsed into
    * Dates when possible.
    */
   protected HashMap<String, Object> getMapFromLDAPAttributes(NamingEnumeration attrEnum, Set<String> attrs,
                                                              boolean isLookup) throws Exception {
      if (dateFormat == null)
         dateFormat = DATE_FORMAT;
      SimpleDateFormat ldapDateFormat = initLDAPDateFormat(dateFormat);

      // Keys ignore case, so "CN" and "cn" from the server land on the same entry and merge below.
      HashMap<String, Object> data = new CaseInsensitiveKeysMap();
      int pos = 0;
      boolean bDateTimeAttr = false;
      Attribute curAttr = null;
      String attrName = "";
      String subType = null;
      Object attrVal = null;
      Object attrValInMap = null;
      HashMap<String, Object> subTypeVals = null;

      while (attrEnum.hasMore()) {
         curAttr = (Attribute) attrEnum.next();
         attrName = curAttr.getID();
         subType = null;
         attrVal = null;
         // A ";" marks a subtype, as in "cn;lang-fr"; a name without one, or starting with it, is
         // treated as plain.
         pos = attrName.indexOf(";");
         // With subtype fetching off, a subtyped attribute is dropped unless its base is
         // multi-language, its full subtyped name was requested, or it is the id attribute.
         if (fetchAttrSubTypes.equals("false")) {
            if (pos > 0 &&
                !(mlAttributes.contains(attrName.substring(0, pos).toLowerCase())) &&
                !LDAPUtil.containsIgnoreCase(attrs, attrName) &&
                !attrName.equalsIgnoreCase(idAttribute)) {
               // When we are not fetching subtypes and if it is present in LDAP but not in attributes requested, then ignore it.
               // Exception being ID attribute.
               continue;
            }
         }

         // The subtype is turned into a locale key by LDAPUtil.getLocaleFromLDAPSubType and the
         // base name becomes the map key.
         if (pos > 0) {
            subType = attrName.substring(pos + 1);
            subType = LDAPUtil.getLocaleFromLDAPSubType(subType);
            attrName = attrName.substring(0, pos);
         }
         bDateTimeAttr = false;

         // Date handling is decided by the base name, so subtypes of a date attribute are parsed
         // too.
         if (datetimeAttributes.contains(attrName.toLowerCase())) {
            bDateTimeAttr = true;
         }

         // Several values go through convertLDAPAttributesasMVA, which parses each date value.
         if (curAttr.size() > 1) {
            attrVal = convertLDAPAttributesasMVA(bDateTimeAttr, curAttr);
         }
         else if (curAttr.size() == 1) {
            attrVal = curAttr.get();
            if (bDateTimeAttr) {
               try {
                  __.LOGGER.log(Level.FINEST, attrName + "=" + attrVal);
                  // A value ending in "z" is parsed as GMT, others as local time; parse reads only
                  // the first fourteen digits, so "20060207162047z" becomes a Date. A failed parse
                  // leaves the string value.
                  if (attrVal.toString().toLowerCase().endsWith("z"))
                     attrVal = ldapDateFormat.parse((String) attrVal);
                  else {
                     SimpleDateFormat ldapLocalDateFormat = new SimpleDateFormat(DATE_FORMAT);
                     attrVal = ldapLocalDateFormat.parse((String) attrVal);
                  }
               }
               catch (Exception e) {
               }
            }
         }
         else{
             // An attribute with no values is logged and left out of the map.
             __.LOGGER.log(Level.WARNING, attrName + " has no values. Ignoring it.");
         }

         // Merging: a later plain value goes under "base" in an existing nested map; a plain value
         // already in the map is moved under "base" when a subtype arrives. For example cn then
         // cn;fr give {base, fr}.
         if (attrVal != null) {
            attrValInMap = data.get(attrName);
            if (attrValInMap != null) {
               // The nested map is changed in place; putting it back does not change the map.
               if (attrValInMap instanceof HashMap) {
                  if (subType == null) {
                     subType = "base";
                  }
                  ((HashMap) attrValInMap).put(subType, attrVal);
                  data.put(attrName, attrValInMap);
               }
               else {
                  subTypeVals = new HashMap<String, Object>();
                  subTypeVals.put("base", attrValInMap);
                  subTypeVals.put(subType, attrVal);
                  data.put(attrName, subTypeVals);
               }
            }
            else if (subType != null) {
               // A first subtyped value starts a nested map without a base entry.
               subTypeVals = new HashMap<String, Object>();
               subTypeVals.put(subType, attrVal);
               data.put(attrName, subTypeVals);
            }
            else {
               // Only a plain value that is the first for its name passes through the hook.
               attrVal = convertMLSAttributeValue(attrName, attrVal);
               data.put(attrName, attrVal);
            }
         }
      }
      return data;
   }


   /**
    * Hook for subclasses to change a plain attribute value; here it is returned unchanged.
    */
   protected Object convertMLSAttributeValue(String attrName, Object attrVal) {
      // Hook for subclasses; the value is returned unchanged
      return attrVal;
   }

   /**
    * Copies every value into an Object array, parsing date values the same way as single values;
    * failed parses keep the string.
    */
   protected Object convertLDAPAttributesasMVA(boolean bDateTimeAttr, Attribute curAttr) throws NamingException {
      if (dateFormat == null)
         dateFormat = DATE_FORMAT;
      SimpleDateFormat ldapDateFormat = initLDAPDateFormat(dateFormat);
      Object[] values = new Object[curAttr.size()];
      for (int i = 0; i < curAttr.size(); i++) {
         values[i] = curAttr.get(i);
         if (bDateTimeAttr) {
            try {
               __.LOGGER.log(Level.FINEST, "values[" + i + "]=" + values[i]);
               if (values[i].toString().toLowerCase().endsWith("z"))
                  values[i] = ldapDateFormat.parse((String) values[i]);
               else {
                  SimpleDateFormat ldapLocalDateFormat = new SimpleDateFormat(DATE_FORMAT);
                  values[i] = ldapLocalDateFormat.parse((String) values[i]);
               }
            }
            catch (Exception e) {
            }
         }
      }
      return values;
   }


   /**
    * Hook used by getSearchFilter on single filter values; here the value is returned unchanged.
    */
   protected String swapDNGUID(String arg1Str, String arg2Str) {
      return arg2Str;
   }

   /**
    * Collection version of the hook, used for IN values; returns the same collection.
    */
   protected Collection<String> swapDNGUID(String arg1Str, Collection<String> collection) {
      return collection;
   }

   /**
    * When true, reserve locks the placeholder and create clears the lock when it fills it in.
    */
   protected boolean toLockReservedEntity() {
      return true;
   }

   /**
    * When true, modifyEntity also fetches the current object classes for the diff.
    */
   protected boolean toAddMissingObjectClasses() {
      return false;
   }

   /**
    * Per-call state shared between getChangelogResults and getChangelogListFromLDAPAttributes: the
    * last change number read, used as the next start, and whether the last page processed no new
    * changes.
    */
   private class LdapChangeLog {
      String lastChangeLogCookie = null;
      boolean endOfChangeLog = false;

      /**
       * Starts from the caller's change number, not yet at the end.
       */
      LdapChangeLog(String chgLogNum) {
         lastChangeLogCookie = chgLogNum;
         endOfChangeLog = false;
      }

      public void setLastChangeLogCookie(String lastChangeLogCookie) {
         this.lastChangeLogCookie = lastChangeLogCookie;

      }

      public String getLastChangeLogCookie() {
         return this.lastChangeLogCookie;
      }

      public void setEndOfChangeLog(boolean endOfChangeLog) {
         this.endOfChangeLog = endOfChangeLog;
      }

      public boolean isEndOfChangeLog() {
         return this.endOfChangeLog;
      }

   }

   /**
    * Reads one changelog page into change records. It skips the entry equal to the starting change
    * number, advances the cookie on every entry read, keeps deletes and records that pass the
    * filter and entity checks, and sets the end flag when the page held nothing new.
    */
   private List<DataProviderChangelog> getChangelogListFromLDAPAttributes(DirContext ctx, NamingEnumeration answer,
                                                                          Set<String> reqAttrs,
                                                                          LdapChangeLog chgLogLdap) throws InvalidNameException,
                                                                                                           NamingException,
                                                                                                           Exception {

      if (dateFormat == null)
         dateFormat = DATE_FORMAT;
      SimpleDateFormat ldapDateFormat = initLDAPDateFormat(dateFormat);

      // Counts processed entries, including those later dropped by the filter checks, but not the
      // skipped first one.
      long rowsInThisPage = 0;
      List<DataProviderChangelog> resultList = new ArrayList<DataProviderChangelog>();
      String id = null;
      // lastChangeNumber used to discard first records of page
      String lastChangeNumber = chgLogLdap.getLastChangeLogCookie();
      HashMap<String, Object> data = null;
      Set<String> attrs = null;
      DataProviderChangelog.EntityMatched entityMatched = DataProviderChangelog.EntityMatched.UNKNOWN;


      // objectclass is added to a copy of the requested set so the parser sees it; it is stripped
      // again below when not requested. Delete detection passes null, which leaves attrs null.
      if (reqAttrs != null) {
         attrs = new HashSet<String>();
         attrs.addAll(reqAttrs);
         if (!LDAPUtil.containsIgnoreCase(attrs, "objectclass"))
            attrs.add("objectclass");
      }

      try {
         // A SizeLimitExceededException from next ends the loop and is caught below.
         while (answer.hasMoreElements()) {
            SearchResult sResult = (SearchResult) answer.next(); // if size limit exceeded will thrown exception

            // Each attribute is matched ignoring case against the configured changelog names;
            // others are ignored.
            NamingEnumeration attrEnum = sResult.getAttributes().getAll();
            String changeNumber = null;
            String guid = null;
            String targetdn = null;
            String changetype = null;
            DataProviderChangelog.ChangeType ctype = null;
            String changes = null;
            while (attrEnum.hasMore()) {
               Attribute curAttr = (Attribute) attrEnum.next();
               String attrName = curAttr.getID();
               if (attrName.equalsIgnoreCase(chglogattr_chgno)) {
                  changeNumber = (String) curAttr.get();
               }
               else if (attrName.equalsIgnoreCase(chglogattr_guid)) {
                  guid = (String) curAttr.get();
               }
               else if (attrName.equalsIgnoreCase(chglogattr_dn)) {
                  targetdn = (String) curAttr.get();
               }
               else if (attrName.equalsIgnoreCase(chglogattr_chgtype)) {
                  changetype = (String) curAttr.get();
               }
               else if (attrName.equalsIgnoreCase(chglogattr_changes)) {
                  changes = (String) curAttr.get();
               }
            }

            // Advance cookie whenever an entry is read
            chgLogLdap.setLastChangeLogCookie(changeNumber);

            // The first record of fetch/page is always last changenumber that was fetched. so ignore that.
            if (lastChangeNumber.equals(changeNumber)) {
               // The start value must be non-null; only the entry equal to it is skipped, and the
               // cookie was already advanced past it.
               printDebug("Skipping first row since lastChangeNumber is " + lastChangeNumber);
               continue;
            }


            printDebug("Processing Change Number : " + changeNumber);
            // Counted before any filtering, so a page whose changes are all dropped does not end
            // the changelog.
            rowsInThisPage++;
            // The target DN is normalized before it serves as the id or the parse target.
            targetdn = LDAPUtil.OIMNormalizeDN(targetdn);
            String searchDN = targetdn;
            // With DN ids the target DN is the id; otherwise the changelog's guid attribute is.
            if (idAttribute.equals("dn")) {
               id = targetdn;
            }
            else {
               id = guid;
            }

            // Unrecognized change types are treated as MODIFY.
            if (changetype.equalsIgnoreCase("ADD")) {
               ctype = DataProviderChangelog.ChangeType.ADD;
            }
            else if (changetype.equalsIgnoreCase("DELETE")) {
               ctype = DataProviderChangelog.ChangeType.DELETE;
            }
            else if (changetype.equalsIgnoreCase("ADDRMODIFY")) {
               ctype = DataProviderChangelog.ChangeType.ADDRMODIFY;
            }
            else {
               ctype = DataProviderChangelog.ChangeType.MODIFY;
            }

            // parse the change record
            if (fetchAttrSubTypes.equals("false")) {
               // With subtype fetching off the multi-language set is passed to the parser; with it
               // on, null is passed.
               data =
                  LDAPUtil.parseChangelog(changes, changetype, searchDN, attrs, mlAttributes, datetimeAttributes, ldapDateFormat);
            }
            else {
               data = LDAPUtil.parseChangelog(changes, changetype, searchDN, attrs, null, datetimeAttributes, ldapDateFormat);
            }


            // A change whose filter attribute equals filterIdentifier is dropped unless it is a
            // delete; deletes always pass this test.
            if (changetype.equalsIgnoreCase("DELETE") || !isFilterApplicable(data)) {
               // Entity match is UNKNOWN for deletes; for other changes check the entry in LDAP
               entityMatched = DataProviderChangelog.EntityMatched.UNKNOWN;

               // For adds and modifies the entry is checked again through
               // LDAPUtil.getOCsForFilterEntries; a FALSE match drops the change, while TRUE and
               // UNKNOWN keep it. Deletes stay UNKNOWN and are kept.
               if ((ctype == DataProviderChangelog.ChangeType.ADD) || (ctype == DataProviderChangelog.ChangeType.ADDRMODIFY)
                   || (ctype == DataProviderChangelog.ChangeType.MODIFY)) {
                  // get LDAP Entry for this DN again
                  entityMatched =
                     this.checkEntityMatched(LDAPUtil.getOCsForFilterEntries(ctx, id, idAttribute, base, includeEntriesFilter,
                                                                             excludeObjectClass));

               }
               // Account match check : End
               if (entityMatched != DataProviderChangelog.EntityMatched.FALSE) {

                  // Remove objectclass if not requested in reconciliation fields
                  if (reqAttrs != null && !LDAPUtil.containsIgnoreCase(reqAttrs, "objectclass")) {
                     // objectclass was added only for parsing, so it is removed from the change
                     // data when the caller did not ask for it.
                     data.remove("objectclass");
                  }
                  // The record carries the change number, id, normalized DN, type, parsed data and
                  // match result.
                  resultList.add(new DataProviderChangelog(changeNumber, id, targetdn, ctype, data, entityMatched));
               }
            }

         }
         // end of while
      }

         /*
          * If the resultset is larger than the server limit, the enumeration throws
          * a SizeLimitExceededException. It is caught here to silently leave the loop;
          * the records read so far have been processed.
          */
      catch (SizeLimitExceededException sle) {
      }

      // No processed rows in this page means the end of the change log was reached
      if (rowsInThisPage < 1) {
         // A page with no processed entries marks the end, which stops the paging loop in
         // getChangelogResults.
         chgLogLdap.setEndOfChangeLog(true);
      }
      else {
         chgLogLdap.setEndOfChangeLog(false);
      }

      return resultList;
   }

   /**
    * Scopes the caller's criteria to objectclass=entityIdentifierObjectClass.
    */
   public String getSearchFilter(SearchCriteria inCriteria) {
      return getSearchFilter(inCriteria, entityIdentifierObjectClass);
   }

   // Check whether the change matches the configured filter attribute value
   private boolean isFilterApplicable(HashMap<String, Object> data) {
      // If filter parameters are missing then no need to apply filter
      if ((filterAttribute == null) || (filterIdentifier == null)) {
         // True only when both filter settings are present and the change sets filterAttribute to
         // filterIdentifier, ignoring case.
         return false;
      }
      else {
         // The value may arrive as a ModValue, whose values are cast to String, or as a plain
         // String; other types never match.
         Object temp = data.get(filterAttribute);
         String filterAttributeValue = null;
         if (temp != null) {
            if (temp instanceof ModValue) {
               ModValue modValue = (ModValue) temp;
               filterAttributeValue = (String) modValue.getValues();
            }
            else if (temp instanceof String) {
               filterAttributeValue = (String) temp;
            }
         }
         if ((filterAttributeValue != null) && filterAttributeValue.equalsIgnoreCase(filterIdentifier)) {
            return true;
         }
      }

      return false;
   }

   /**
    * Example: criteria (sn EQUAL "Doe") with inetOrgPerson give
    * (&(sn=Doe)(objectclass=inetOrgPerson)) when escaping leaves the value as is. Null criteria
    * give the objectclass clause alone.
    */
   protected String getSearchFilter(SearchCriteria inCriteria, String objectClass) {
      SearchCriteria sc = new SearchCriteria("objectclass", objectClass, SearchCriteria.Operator.EQUAL);
      SearchCriteria sCriteria = null;
      if (inCriteria != null) {
         sCriteria = new SearchCriteria(inCriteria, sc, SearchCriteria.Operator.AND);
      }
      else {
         sCriteria = sc;
      }
      return getSearchFilter(sCriteria, mlAttributes);
   }

   /**
    * Builds an LDAP filter from a criteria tree by recursion on nested criteria, escaping values
    * except for RAW_LDAP_QUERY.
    */
   protected String getSearchFilter(SearchCriteria criteria, Set<String> mlAttrs) {
      StringBuilder sb = new StringBuilder();
      Object arg1 = criteria.getFirstArgument();
      Object arg2 = criteria.getSecondArgument();
      SearchCriteria.Operator op = criteria.getOperator();
      String arg1Str;

      // A nested first argument becomes its own filter; otherwise it is used as the attribute
      // name.
      if (arg1 instanceof SearchCriteria) {
         arg1Str = getSearchFilter((SearchCriteria) arg1, mlAttrs);
      }
      else {
         arg1Str = arg1.toString();
      }
      String arg2Str;

      // A nested second argument is already a filter and is not escaped.
      if (arg2 instanceof SearchCriteria) {
         arg2Str = getSearchFilter((SearchCriteria) arg2, mlAttrs);
      }
      else if (arg2 instanceof Date) {
         // Dates are written as GMT generalized time, without escaping.
         arg2Str = formatInputDateToLDAPFormat((Date) arg2);
      }
      else if (arg2 == null) {
         arg2Str = null;
      }
      else {
         arg2Str = arg2.toString();
         // Plain values are escaped with LDAPUtil.escapeFilterValue; raw queries are used as
         // given.
         if (op != SearchCriteria.Operator.RAW_LDAP_QUERY) {
            arg2Str = LDAPUtil.escapeFilterValue(arg2Str);
            // The hook may write filter text to sb; any text there causes the whole filter to be
            // wrapped as (& hooktext filter).
            arg2Str = preProcessAttributeValue(arg1Str, arg2Str, sb);
         }

         // Collections are handled in the IN branch, so only single values go through swapDNGUID
         // here.
         if (!(arg2 instanceof Collection)) // Not "IN" operator. Just a single value
         {
            arg2Str = swapDNGUID(arg1Str, arg2Str);
         }
      }
      boolean addClosedBracket = false;

      // The opening "(&" follows whatever the hook wrote, and the matching ")" is added at the
      // end.
      if (sb.length() > 0) {
         addClosedBracket = true;
         sb.append("(&");
      }

      // AND and OR expect both arguments to be complete filters, as nested criteria give.
      if (op == SearchCriteria.Operator.AND) {
         sb.append("(&" + arg1Str + arg2Str + ")");
      }
      else if (op == SearchCriteria.Operator.OR) {
         sb.append("(|" + arg1Str + arg2Str + ")");
      }
      else if (op == SearchCriteria.Operator.NOT) {
         sb.append("(!" + arg1Str + ")");
      }
      else if (op == SearchCriteria.Operator.EQUAL) {
         // Comparing with null means absent: EQUAL gives (!(attr=*)).
         if (arg2Str == null) {
            sb.append("(!(" + arg1Str + "=" + "*" + "))");
         }
         else {
            sb.append("(" + arg1Str + "=" + arg2Str + ")");
         }
      }
      else if (op == SearchCriteria.Operator.GREATER_EQUAL) {
         // GREATER_EQUAL and LESS_EQUAL map directly to the LDAP operators.
         sb.append("(" + arg1Str + ">=" + arg2Str + ")");
      }
      else if (op == SearchCriteria.Operator.GREATER_THAN) {
         // LDAP filters have only >= and <=, so a strict comparison adds a not-equal clause, for
         // example age 5 gives (&(!(age=5))(age>=5)).
         sb.append("(&(!(" + arg1Str + "=" + arg2Str + "))(" + arg1Str + ">=" + arg2Str + "))");
      }
      else if (op == SearchCriteria.Operator.LESS_EQUAL) {
         sb.append("(" + arg1Str + "<=" + arg2Str + ")");
      }
      else if (op == SearchCriteria.Operator.LESS_THAN) {
         sb.append("(&(!(" + arg1Str + "=" + arg2Str + "))(" + arg1Str + "<=" + arg2Str + "))");
      }
      else if (op == SearchCriteria.Operator.NOT_EQUAL) {
         // NOT_EQUAL with null means present: (attr=*).
         if (arg2Str == null) {
            sb.append("(" + arg1Str + "=" + "*" + ")");
         }
         else {
            sb.append("(!(" + arg1Str + "=" + arg2Str + "))");
         }
      }
      else if ((op == SearchCriteria.Operator.CONTAINS) || (op == SearchCriteria.Operator.DOES_NOT_CONTAIN)) {
         // Wildcards go around the escaped value, for example cn "ab" gives (cn=*ab*); the negated
         // form wraps it in (! ).
         StringBuffer filter = new StringBuffer();
         filter.append("(").append(arg1Str).append("=").append("*").append(arg2Str).append("*").append(")");
         if (op == SearchCriteria.Operator.DOES_NOT_CONTAIN) {
            sb.append(notFilter(filter));
         }
         else {
            sb.append(filter);
         }
      }
      else if ((op == SearchCriteria.Operator.BEGINS_WITH) || (op == SearchCriteria.Operator.DOES_NOT_BEGIN_WITH)) {
         StringBuffer filter = new StringBuffer();
         filter.append("(").append(arg1Str).append("=").append(arg2Str).append("*").append(")");
         if (op == SearchCriteria.Operator.DOES_NOT_BEGIN_WITH) {
            sb.append(notFilter(filter));
         }
         else {
            sb.append(filter);
         }
      }
      else if ((op == SearchCriteria.Operator.ENDS_WITH) || (op == SearchCriteria.Operator.DOES_NOT_END_WITH)) {
         StringBuffer filter = new StringBuffer();
         filter.append("(").append(arg1Str).append("=").append("*").append(arg2Str).append(")");
         if (op == SearchCriteria.Operator.DOES_NOT_END_WITH) {
            sb.append(notFilter(filter));
         }
         else {
            sb.append(filter);
         }
      }
      else if (op == SearchCriteria.Operator.IN) {
         // IN uses the raw collection, not arg2Str, and escapes each value separately.
         Collection values = (Collection) arg2;

         // The collection returned by the hook is the one filtered; here it is the caller's own.
         values = swapDNGUID(arg1Str, values);

         // An empty collection has "-1" added to it, changing the caller's collection, so the OR
         // always has one term.
         if (values.isEmpty()) {
            values.add("-1");
         }
         if (!values.isEmpty()) {
            sb.append("(|");
            for (Object value : values) {
               sb.append("(");
               // Example: uid IN {"a","b"} gives (|(uid=a)(uid=b)).
               sb.append(arg1Str).append("=").append(LDAPUtil.escapeFilterValue(value.toString()));
               sb.append(")");
            }
            sb.append(")");
         }
      }
      else if (op == SearchCriteria.Operator.RAW_LDAP_QUERY) {
         // The raw query is appended without escaping or added parentheses.
         sb.append(arg2Str);
      }
      else if (op == SearchCriteria.Operator.IN_HIERARCHY) {
      }

      // Closes the "(&" opened when the hook wrote a prefix.
      if (addClosedBracket) {
         sb.append(")");
      }
      return sb.toString();
   }

   /**
    * Wraps a filter in (! ), for example (cn=*ab*) becomes (!(cn=*ab*)).
    */
   private StringBuffer notFilter(StringBuffer filter) {
      StringBuffer sb = new StringBuffer();
      sb.append("(").append("!").append(filter).append(")");
      return sb;
   }

   /**
    * Hook that may rewrite a value or write extra filter text to sb; here the value is returned
    * unchanged.
    */
   protected String preProcessAttributeValue(String attrName, String attrValue, StringBuilder sb) {
      return attrValue;
   }

   /**
    * Maps the returned set to a match result: null gives UNKNOWN, a set containing
    * entityIdentifierObjectClass in lowercase gives TRUE, and any other set, including an empty
    * one, gives FALSE.
    */
   private DataProviderChangelog.EntityMatched checkEntityMatched(Object entityOCorEntries) {

      // The argument must be a Set when not null, since it is cast before the null check.
      Set<String> entityOcSet = (Set) entityOCorEntries;

      if (entityOCorEntries == null) {
         return DataProviderChangelog.EntityMatched.UNKNOWN;
      }
      else {
         // The check uses the lowercased identifier class, so the set must hold lowercase names to
         // match.
         if (!(entityOcSet.isEmpty()) && entityOcSet.contains(entityIdentifierObjectClass.toLowerCase()) == true) {
            LDAPDataProvider.this.printDebug("INFO:LDAPDataProvider::checkEntitymatched:Ignore reconciliation. Reason:\n" +
                                             "Specific accounts that belong to APPID Object Classes that are not to be reconciled are present in this entry.\n " +
                                             "OR hide entries by filter feature based on value provided in LDAPUser.xml for <includeEntriesFilter> has match in LDAP\n" +
                                             " Value of entityOcSet : " + entityOcSet);
            return DataProviderChangelog.EntityMatched.TRUE;
         }
         else {
            LDAPDataProvider.this.printDebug("INFO:LDAPDataProvider::checkEntitymatched:Proceed with reconciliation. Reason:\n" +
                                             "Specific accounts that belong to APPID Object Classes that are not to be reconciled are NOT present in this entry.\n " +
                                             "OR hide entries by filter value provided in LDAPUser.xml for <includeEntriesFilter> has no match in LDAP\n" +
                                             " Value of entityOcSet : " + entityOcSet);
            return DataProviderChangelog.EntityMatched.FALSE;
         }
      }
   }

   /**
    * Picks the value for the RDN: a plain value directly, or from a nested map the "base" entry,
    * then the null key, then the default locale ignoring case. An array gives its first element, a
    * Date a GMT string, and a missing value null.
    */
   private String getRdnAttributeValue(HashMap<String, Object> attrs) {
      Object val = attrs.get(rdnAttribute);
      Object rdnVal = null;
      // Example: {null: "x"} gives "x"; {"en_US": "y"} with defaultLocale "en_US" gives "y".
      if (val instanceof HashMap) {
         Object subTypeVal = null;
         Map<String, Object> map = (HashMap) val;
         subTypeVal = map.get("base");
         if (subTypeVal == null) {
            subTypeVal = map.get(null);
            // The default locale is tried only when neither base nor null key has a value.
            if (subTypeVal == null && defaultLocale != null) {
               subTypeVal = LDAPUtil.getIgnoreCase(map, defaultLocale);
            }
         }
         if (subTypeVal != null) {
            // An empty array gives null.
            if (subTypeVal.getClass().isArray()) {
               Object[] subTypeVals = (Object[]) subTypeVal;
               if (subTypeVals.length > 0) {
                  rdnVal = subTypeVals[0];
               }
            }
            else {
               rdnVal = subTypeVal;
            }
         }
      }
      else {
         rdnVal = val;
      }
      if (rdnVal == null) {
         return null;
      }

      // Non-date values go through String.valueOf before the caller escapes them.
      if (rdnVal instanceof Date)
         return formatInputDateToLDAPFormat((Date) rdnVal);
      else
         return String.valueOf(rdnVal);
   }

   //*************************** Code for Listable and Paginatable interface ***********************************
   public DataProviderSearchResult list(int pageSize, Map<String, Object> controls, Set<String> keys) {
      // Lists every entity of the identifier object class under a recon search base for full
      // reconciliation, optionally narrowed by a recon filter and minus excluded object classes,
      // one page per call when a page size is given.
      DataProviderSearchResult result = null;
      LdapContext ctx = null;
      NamingEnumeration answer = null;

      String reconSearchBase = null;
      String reconSearchFilter = null;

      __.LOGGER.log(Level.FINE, "LDAPDataProvider.list invoked with " + controls);

      try {
         // The recon base and filter are taken out of the caller's controls so they do not travel
         // on as controls.
         if (controls != null) {
            reconSearchBase = (String) controls.get(RECON_SEARCH_BASE);
            reconSearchFilter = (String) controls.get(RECON_SEARCH_FILTER);
            controls.remove(RECON_SEARCH_BASE);
            controls.remove(RECON_SEARCH_FILTER);
            __.LOGGER.log(Level.FINE, "LDAPDataProvider.list controls not null, now controls after remove = " + controls);
         }
         else {
            __.LOGGER.log(Level.FINE, "LDAPDataProvider.list controls are null");
         }
         // The connection is handed back in finally on every outcome.
         ctx = (LdapContext) repository.getConnection();

         __.LOGGER.log(Level.FINE, "LDAPDataProvider.list found ctx = " + ctx);
         // Starts from objectclass=entityIdentifierObjectClass, plus the filterObjectclass
         // exclusion when configured.
         String filterStr = getEntityIdentifierFilter();

         // Verify pre-requisites
         if ((reconSearchBase == null) || (reconSearchBase.length() <= 0)) {
            // A missing or empty recon base falls back to base.
            reconSearchBase = this.base;
         }

                 // Place the ReconSearchFilter entered as part of Full Reconciliation Task attribute
                 if ((reconSearchFilter != null) && (reconSearchFilter.length() > 0)) {
                     // The recon filter is given without outer parentheses: "sn=Doe" with
                     // (objectclass=inetOrgPerson) gives (&(sn=Doe)(objectclass=inetOrgPerson)).
                     filterStr = "(&(" + reconSearchFilter + ")" + filterStr +")" ;
                 }
         this.printDebug("LDAPDataProvider::list:FILTER STRING " + filterStr);
         // With an exclude class X the filter F becomes (&F(!(objectclass=X))).
         if (excludeObjectClass != null) {
            String excludeFilterStr = getExcludeObjectClassFilter();
            if (excludeFilterStr != null) {
               StringBuffer filterStrBuf = new StringBuffer();
               filterStr = filterStrBuf.append("(&").append(filterStr).append("(!").append(excludeFilterStr).append("))").toString();
            }
         }

         __.LOGGER.log(Level.FINE, "LDAPDataProvider::Search filter = " + filterStr);
         String[] attrs;
         // Requested keys are used when given; otherwise every attribute with a configured data
         // type is read.
         if ((keys != null) && !(keys.isEmpty())) {
            attrs = (String[]) keys.toArray(new String[keys.size()]);
         }
         else {
            // no keys passed, so fetch all attributes whose data types were given at initialization
            Map<String, String> attTypes = (Map<String, String>) entityParams.get("ATTR_DATA_TYPES");
            keys = attTypes.keySet();
            attrs = (String[]) keys.toArray(new String[keys.size()]);
         }

         // idAttribute is added to a copy, so keys itself is not changed and the id attribute is
         // later dropped from data unless it is in keys.
         attrs = processSearchAttributes(new HashSet<String>(keys)).toArray(new String[0]);
         SearchControls sCntl = new SearchControls();
         sCntl.setSearchScope(SearchControls.SUBTREE_SCOPE);
         sCntl.setReturningAttributes(attrs);

         // Paging is used only for a positive size other than Integer.MAX_VALUE; otherwise the
         // whole result comes back at once.
         if ((pageSize > 0) && (pageSize != Integer.MAX_VALUE)) {
            if (controls != null) {
               setRequestControls(ctx, (byte[]) controls.get("cookie"), pageSize);
            }
            else {
               setRequestControls(ctx, null, pageSize);
            }
         }
         __.LOGGER.log(Level.FINE, "LDAPDataProvider.list - confirming search parameters. ReconSearchBase = " +
                                reconSearchBase + " filterStr: " + filterStr);
         // check variables
         if ((reconSearchBase == null) || (reconSearchBase.length() <= 0)) {
            reconSearchBase = this.base;
            __.LOGGER.log(Level.WARNING,
                       "LDAPDataProvider.list initial initialization failure - Now resetting search parameters. ReconSearchBase = " +
                       reconSearchBase + " filterStr: " + filterStr);
         }
         // Searches the whole subtree under the recon base.
         answer = LDAPUtil.search(ctx, reconSearchBase, filterStr, sCntl);
         // Results are built against keys, not attrs, which decides whether the id attribute stays
         // in the data.
         List<DataProviderResult> resultList = getSearchResultListFromLDAPAttributes(answer, keys);
         // The returned cookie drives the next list call and hasNext.
         byte[] cookie = parseResponseControls(LDAPUtil.getResponseControls(ctx));
         result = new LDAPDataProviderSearchResult(DataProviderResult.Status.SUCCESS, resultList, cookie);
         LDAPUtil.traceResults("search", (LDAPDataProviderSearchResult) result);
      }
      catch (Exception e) {
         this.printDebug(
                    "LDAPDataProvider::list:Exception occurred during 'search' call while performing Full Reconciliation. Data :- Recon Search Base : " +
                    reconSearchBase);
         this.printDebug("LDAPDataProvider::list:Exception Message : " + e.getMessage());
         __.LOGGER.log(Level.SEVERE, "IAM-0042008", e);
         result = new LDAPDataProviderSearchResult(DataProviderResult.Status.FAILURE, null, null, e);
         result.setError(LDAPUtil.parseLDAPError(e));
      }
      finally {
         // cleanup any naming Enumeration object
         try {
            if (answer != null)
               answer.close();
         }
         catch (NamingException e) {

         }
         try {
            if (ctx != null) {
               repository.returnConnection(ctx, true);
            }
         }
         catch (ConnectivityException e) {

         }

      }
      return result;
   }

   /**
    * More pages remain while the cookie from the last call is a non-empty byte array; controls
    * must not be null.
    */
   public boolean hasNext(Map<String, Object> controls) {
      byte[] cookie = (byte[]) controls.get("cookie");
      return ((cookie != null) && (cookie.length != 0));
   }

   /**
    * Attaches one paged results control; being non-critical, a server without paging support runs
    * the search unpaged.
    */
   private void setRequestControls(LdapContext ctx, byte[] cookie, int pageSize) throws NamingException, IOException {
      LDAPUtil.setRequestControls(ctx, new Control[]{ new PagedResultsControl(pageSize, cookie, Control.NONCRITICAL) });
   }

   /**
    * Hook for sorted paging; here order and sortAttrName are ignored and only paging is set.
    */
   protected void setRequestControls(LdapContext ctx, byte[] cookie, int pageSize, Searchable.SortOrder order,
                                     String sortAttrName) throws NamingException, IOException {

      setRequestControls(ctx, cookie, pageSize);

   }

   /**
    * Returns the cookie of the first paged response control, or null when none came back; an empty
    * cookie marks the last page.
    */
   protected byte[] parseResponseControls(Control[] controls) throws NamingException {
      PagedResultsResponseControl rc = null;
      if (controls != null) {
         for (int i = 0; i < controls.length; i++) {
            if (controls[i] instanceof PagedResultsResponseControl) {
               rc = (PagedResultsResponseControl) controls[i];
               return rc.getCookie();
            }
         }
      }
      return null;
   }


   /**
    * True on the first page, on missing controls, or while a non-empty cookie remains. Example:
    * {firstPage: false} with an empty cookie gives false.
    */
   private boolean hasMoreSearchResults(HashMap<String, Object> controls) {
      if (controls != null) {
         boolean firstPage = true;
         byte[] cookie = null;
         // firstPage defaults to true when absent, so a first call without the key always
         // searches.
         if (controls.get("firstPage") != null)
            firstPage = (Boolean) controls.get("firstPage");
         if (controls.get("cookie") != null)
            cookie = (byte[]) controls.get("cookie");
         return (firstPage || ((cookie != null) && (cookie.length != 0)));
      }
      return true;
   }

   /** ##############################################
    *
    * Private Helper  Methods
    *
    *############################################## **/

   // This method helps in retrieving the search filter "objectclass=entityIdentifierObjectClass"
   private String getEntityIdentifierFilter() {
      // The objectclass value is escaped like any EQUAL criteria.
      SearchCriteria sc =
         new SearchCriteria("objectclass", entityIdentifierObjectClass, SearchCriteria.Operator.EQUAL);
      String filterString = getSearchFilter(sc, mlAttributes);

      // With all three filter settings present, entries of filterObjectClass whose filterAttribute
      // equals filterIdentifier are excluded; these three values are put into the filter without
      // escaping.
      if (filterObjectClass != null && filterAttribute != null && filterIdentifier != null) {
         filterString =
               "(&" + filterString + "(&(objectClass=" + filterObjectClass + ")(!(" + filterAttribute + "=" +
               filterIdentifier + "))))";
      }
      return filterString;
   }

   /**
    * Builds (objectclass=X) for the exclude class, or null when none is configured.
    */
   private String getExcludeObjectClassFilter() {
      if (excludeObjectClass != null) {
         SearchCriteria sc =
            new SearchCriteria("objectclass", excludeObjectClass, SearchCriteria.Operator.EQUAL);
         return getSearchFilter(sc, mlAttributes);
      }
      return null;
   }


   /**
    * Messages are logged at INFO with a fixed prefix.
    */
   private void printDebug(String message) {
      __.LOGGER.log(Level.INFO, "DEBUG - LDAPDataProvider.java: {0}", message);
   }

   /**
    * A new formatter per call, in GMT, to match the trailing "z" of LDAP time values.
    */
   protected SimpleDateFormat initLDAPDateFormat(String dateFormatlocal) {
      SimpleDateFormat ldapDateFormat = new SimpleDateFormat(dateFormatlocal);
      ldapDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
      return ldapDateFormat;
   }

}
