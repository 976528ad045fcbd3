/*
 * Caches one IDSRepository per profile name, each holding an identity directory opened through
 * IdentityDirectoryFactory along with its user, group and relationship managers. getInstance
 * builds and validates a repository the first time a profile is requested and returns the cached
 * one after that. removeProfileData drops that entry, so the next getInstance builds a new one.
 * Each instance fetches its entity definitions and relationships lazily and keeps them. Two static
 * helpers convert between Date and the GMT text form used for LDAP time values.
 */
package oracle.iam.platform.entitymgr.ids;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.logging.Level;

import oracle.iam.exception.OIMServiceException;
import oracle.igf.ids.EntityRelationManager;
import oracle.igf.ids.GroupManager;
import oracle.igf.ids.IDSException;
import oracle.igf.ids.IdentityDirectory;
import oracle.igf.ids.IdentityDirectoryFactory;
import oracle.igf.ids.UserManager;
import oracle.igf.ids.config.EntityDef;
import oracle.igf.ids.config.EntityRelationship;
import oracle.igf.ids.config.OperationalConfig;

public final class IDSRepository {

  /**
   * Not final because close sets it to null, after which getIDS returns null.
   */
  private IdentityDirectory ids;

  private final EntityRelationManager relationMgr;

  private final UserManager userMgr;

  private final GroupManager roleMgr;

  /**
   * Keyed by profile name and touched only inside the synchronized static methods, so the lookup
   * and insert in getInstance happen as one step.
   */
  private static final Map<String, IDSRepository> instances = new HashMap<String, IDSRepository>();

  /**
   * Filled on the first call to getEntityDefinitions; the LinkedHashSet keeps the user definition
   * ahead of the role definition.
   */
  private final Set<EntityDef> profileEntityDefs = new LinkedHashSet<EntityDef>();

  private final Set<EntityRelationship> profileRelations = new LinkedHashSet<EntityRelationship>();

  private IDSRepository(final IdentityDirectory ids, final UserManager userMgr, final GroupManager roleMgr,
      final EntityRelationManager relationMgr) {

    this.ids = ids;
    this.userMgr = userMgr;
    this.roleMgr = roleMgr;
    this.relationMgr = relationMgr;
  }

  /**
   * Drops the cached repository of the given profile together with the cached entity metadata.
   */
  public static synchronized void removeProfileData(final String profile) {

    instances.remove(profile);
  }

  public static synchronized IDSRepository getInstance(final String profile) throws OIMServiceException {

    IDSRepository repository = instances.get(profile);

    if (repository != null)
      return repository;

    OperationalConfig opConfig = null;
    final IdentityDirectoryFactory factory = new IdentityDirectoryFactory();
    UserManager userMgr = null;
    GroupManager roleMgr = null;
    EntityRelationManager relationMgr = null;
    IdentityDirectory ids = null;

    // An IDSException from opening the directory, fetching a manager or either validation reaches
    // the catch before anything is cached, so a later call starts again from scratch.
    try {
      // A default OperationalConfig is passed in, and the settings actually used are read back
      // from the directory on the next line.
      ids = factory.getIdentityDirectory(profile, new OperationalConfig());

      opConfig = ids.getOperationalConfig();

      // get the UserManager
      userMgr = ids.getUserManager();

      // validate the User entity configuration
      validateUserEntityProperties(opConfig);

      // get the RoleManager
      roleMgr = ids.getGroupManager();

      // validate the Role entity configuration
      validateRoleEntityProperties(opConfig);

      // get the relationship manager
      relationMgr = ids.getEntityRelationManager();
    }
    catch (final IDSException ex) {
      // The instances map is left unchanged, and callers see only OIMServiceException.
      throw new OIMServiceException(ex);
    }

    /*
     * cached only after all managers were obtained and validated
     */
    repository = new IDSRepository(ids, userMgr, roleMgr, relationMgr);

    instances.put(profile, repository);

    return repository;
  }

  public UserManager getUserManager() {

    return this.userMgr;
  }

  public GroupManager getRoleManager() {

    return this.roleMgr;
  }

  public EntityRelationManager getRelationManager() {

    return this.relationMgr;
  }

  /**
   * Collects the user and role entity definitions on first use. If both managers are null the set
   * stays empty, so the check runs again on each call. Callers get a read-only view of the cached
   * set.
   */
  Set<EntityDef> getEntityDefinitions() {

    if (this.profileEntityDefs.isEmpty()) {

      if (this.userMgr != null)
        this.profileEntityDefs.add(this.userMgr.getEntityDef());

      if (this.roleMgr != null)
        this.profileEntityDefs.add(this.roleMgr.getEntityDef());
    }

    return Collections.unmodifiableSet(this.profileEntityDefs);
  }

  /**
   * Copies the manager's relationships into the cache on first use. An empty result leaves the
   * cache empty, so the manager is asked again next time.
   */
  Set<EntityRelationship> getEntityRelationships() {

    if (this.profileRelations.isEmpty()) {

      this.profileRelations.addAll(this.relationMgr.getEntityRelationships());
    }

    return Collections.unmodifiableSet(this.profileRelations);
  }

  public IdentityDirectory getIDS() {

    return this.ids;
  }

  /**
   * Only the directory is closed. A second call does nothing because the field is already null,
   * and the instance stays cached until removeProfileData.
   */
  public void close() {

    if (this.ids != null)
      this.ids.close();

    this.ids = null;
  }

  /**
   * Produces fourteen digits for year, month, day, hour, minute and second in GMT, followed by Z.
   * For example, a time of 09:05:03.750 GMT gives 090503 for its time digits, and the milliseconds
   * are dropped. Any exception, such as from a null inputDate, is logged and the empty string is
   * returned.
   */
  public static String formatInputDateToLDAPFormat(final Date inputDate) {

    String formattedDate = "";
    final Calendar passedTime = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
    final Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
    // Clears every field, milliseconds included, so only the fields set below carry over.
    cal.clear();

    try {
      // copy the date down to seconds, dropping the milliseconds
      passedTime.setTimeInMillis(inputDate.getTime());

      cal.set(passedTime.get(Calendar.YEAR), passedTime.get(Calendar.MONTH), passedTime.get(Calendar.DATE),
          passedTime.get(Calendar.HOUR_OF_DAY), passedTime.get(Calendar.MINUTE), passedTime.get(Calendar.SECOND));

      final SimpleDateFormat ldapDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");

      ldapDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));

      formattedDate = ldapDateFormat.format(cal.getTime()) + "Z";
    }
    catch (final Exception e) {
      __.LOGGER.log(Level.SEVERE, "IAM-0042003", e);
    }

    return formattedDate;
  }

  /**
   * @param value
   * @return
   * @throws ParseException
   */
  public static Object parseLdapDate(final Object value) throws ParseException {

    // A new SimpleDateFormat is made per call because SimpleDateFormat instances are not
    // thread-safe.
    final SimpleDateFormat ldapDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
    ldapDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));

    // The value must be a String, or a ClassCastException is thrown. parse reads the leading
    // digits and does not need to consume the whole string, so a trailing Z is accepted. Under the
    // default lenient parsing, out-of-range fields roll over instead of failing.
    return ldapDateFormat.parse((String) value);
  }

  @SuppressWarnings("unused")
  private void reload() {

    if (this.ids != null) {
      try {
        this.ids.reload();
      }
      catch (final IDSException idse) {

      }
    }
  }

  /**
   * Requires the User entity properties to exist and be non-empty, and to contain seven keys,
   * checked in order; the first missing key throws IDSException. Only absence is checked, so an
   * empty string value passes.
   */
  private static void validateUserEntityProperties(final OperationalConfig opConfig) throws IDSException {

    final Map<String, String> userProp = opConfig.getEntityProperties("User");

    if (userProp == null || userProp.isEmpty())
      throw new IDSException("The User entity properties definition is empty. This is an invalid configuration!");

    String value = null;

    value = userProp.get("entity.name.attr");
    if (value == null)
      throw new IDSException("User entity naming attribute is missing.");

    value = userProp.get("entity.create.objclasses");
    if (value == null)
      throw new IDSException("User entity create object classes are missing");

    value = userProp.get("entity.searchbase");
    if (value == null)
      throw new IDSException("The search base definition is missing");

    value = userProp.get("entity.createbase");
    if (value == null)
      throw new IDSException("The create base definition is missing");

    value = userProp.get("entity.filter.objclasses");
    if (value == null)
      throw new IDSException("User entity definition is missing filter object classes");

    value = userProp.get("entity.control.attrs");
    if (value == null)
      throw new IDSException("User entity definition is missing control attribute definitions");

    value = userProp.get("entity.mls.attrs");
    if (value == null)
      throw new IDSException("User entity definition is missing MLS attribute definitions");
  }

  /**
   * Runs the same seven checks on the Group entity properties, with messages that call it Role.
   */
  private static void validateRoleEntityProperties(final OperationalConfig opConfig) throws IDSException {

    final Map<String, String> roleProp = opConfig.getEntityProperties("Group");

    if (roleProp == null || roleProp.isEmpty())
      throw new IDSException("The Role entity properties definition is empty. This is an invalid configuration!");

    String value = null;

    value = roleProp.get("entity.name.attr");
    if (value == null)
      throw new IDSException("Role entity naming attribute is missing.");

    value = roleProp.get("entity.create.objclasses");
    if (value == null)
      throw new IDSException("Role entity create object classes are missing");

    value = roleProp.get("entity.searchbase");
    if (value == null)
      throw new IDSException("The search base definition is missing");

    value = roleProp.get("entity.createbase");
    if (value == null)
      throw new IDSException("The create base definition is missing");

    value = roleProp.get("entity.filter.objclasses");
    if (value == null)
      throw new IDSException("Role entity definition is missing filter object classes");

    value = roleProp.get("entity.control.attrs");
    if (value == null)
      throw new IDSException("Role entity definition is missing control attribute definitions");

    value = roleProp.get("entity.mls.attrs");
    if (value == null)
      throw new IDSException("Role entity definition is missing MLS attribute definitions");
  }
}
