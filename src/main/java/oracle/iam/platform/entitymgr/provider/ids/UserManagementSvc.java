/*
 * Adapts an IDS UserManager to the entity management operations for users. An id counts as a DN
 * when it parses as an LdapName; otherwise it is matched against the usr_key attribute. The shared
 * Cache singleton links the operations: createInternal re-reads the new user and caches it under
 * its usr_key, searchInternal by id returns and evicts a cached entry before going to the
 * directory, and deleteInternal evicts the id first. Create, modify, delete and search capability
 * come from the manager; password verify, rename and container change always report true.
 */
package oracle.iam.platform.entitymgr.provider.ids;

import java.security.Principal;
import java.util.ArrayList;
import java.util.List;

import javax.naming.InvalidNameException;
import javax.naming.ldap.LdapName;

import oracle.iam.platform.utils.cache.Cache;
import oracle.igf.ids.AbstractEntityManager;
import oracle.igf.ids.Attribute;
import oracle.igf.ids.CreateOptions;
import oracle.igf.ids.DeleteOptions;
import oracle.igf.ids.Entity;
import oracle.igf.ids.IDSException;
import oracle.igf.ids.IDSPrincipal;
import oracle.igf.ids.ModifyOptions;
import oracle.igf.ids.ReadOptions;
import oracle.igf.ids.ResultSet;
import oracle.igf.ids.SearchFilter;
import oracle.igf.ids.SearchOptions;
import oracle.igf.ids.User;
import oracle.igf.ids.UserManager;

final class UserManagementSvc extends EntityManagementSvc {
	
  private UserManager manager;
  
  UserManagementSvc(UserManager manager) {
    
	this.manager = manager;
    // The result is discarded, but the call throws at construction if the manager, its entity
    // definition or its entity type is null.
    this.manager.getEntityDef().getEntityType().name();
  }

  @Override
  Entity createInternal(CreateOptions options, List<Attribute> attributes)
      throws IDSException {

    Cache c = Cache.getInstance();
    Principal p = manager.createUser(attributes, options);
    // The new user is re-read, asking for exactly the attribute names that were written, so the
    // cached entity carries those attributes.
    ReadOptions readOptions = new ReadOptions();
    List<String> reqAttrs = new ArrayList<String>(attributes.size());
    for (Attribute attr : attributes) {
	  reqAttrs.add(attr.getName());
	}
    readOptions.setRequestedAttrs(reqAttrs);
    Entity e = manager.getUser(p, readOptions);
    // The cache key is the first usr_key value, which is the same id string that searchInternal
    // later looks up.
    c.putInCache((String) e.getAttribute(getIdAttribute()).getStringValues()
          .get(0), e, "User");
      
      return e;
  }

  @Override
  void deleteInternal(DeleteOptions options, String id) throws IDSException {
	// The entry is evicted before the directory call, so it is gone even if the delete fails.
	Cache.getInstance().flushEntry(id);
    boolean isDN = true;
    try {
      // Parsing is only a test. A value such as "12345" has no type=value pair, fails to parse,
      // and is treated as a usr_key.
      new LdapName(id);
    } catch (InvalidNameException ex) {
      isDN = false;
    }
    if (isDN) {
      Principal p = new IDSPrincipal(id);
      manager.deleteUser(p, options);
    } else {      
      manager.deleteUser(getIdAttribute(), id, options);
    }
  }

  @Override
  Entity searchInternal(ReadOptions options, String id) throws IDSException {
    
    Cache c = Cache.getInstance();
    boolean isDN = true;
    // On a hit the entry is returned and flushed, so a cached user serves one lookup only and the
    // given options are ignored.
    Entity e = (Entity) c.getFromCache(id);
    if (e != null) {
      c.flushEntry(id);
      return e;
    }

    try {
      new LdapName(id);
    } catch (InvalidNameException ex) {
      isDN = false;
    }

    if (isDN) {
      Principal p = new IDSPrincipal(id);
      try {
        e = manager.getUser(p, options);
      } catch (IDSException ex) {
        throw ex;
      }
    } else {

      try {
        // If this throws IDSException, the lookup is retried on the "Hash Key" attribute; an
        // exception from the retry propagates.
        e = manager.searchUser(getIdAttribute(), id, options);
      } catch (IDSException ex) {
        // fall back to looking the user up by hash key
        e = manager.searchUser("Hash Key", id, options);
      }
    }
    return e;
  }

  @Override
  boolean isCreateCapable() {
	return manager.getCapabilities().isCreateCapable();
  }

  @Override
  boolean isModifyCapable() {
	return manager.getCapabilities().isUpdateCapable();
  }

  @Override
  boolean isDeleteCapable() {
	return manager.getCapabilities().isDeleteCapable();
  }

  @Override
  boolean isSearchCapable() {
	return manager.getCapabilities().isSearchCapable();
  }
  
  @Override
  boolean isPasswordVerifyCapable() {
    return true;
  }

  @Override
  AbstractEntityManager getManager() {
	return manager;
  }

  @Override
  List<String> getManagementChain(String id) throws IDSException {

    // Resolves the user through searchInternal, which may consume a cached entry, then collects
    // each manager's first usr_key value in chain order.
    User searchUser = (User) searchInternal(new ReadOptions(), id);
    ResultSet<User> chain = searchUser.getManagementChain(0,
        new SearchOptions());
    List<String> managers = new ArrayList<String>();
    while (chain.hasMore()) {
      User user = chain.getNext();
      managers.add((String) user
          .getAttribute(getIdAttribute()).getStringValues().get(0));
    }
    return managers;
  }

  @Override
  ResultSet<? extends Entity> searchInternal(SearchOptions options, SearchFilter filter) throws IDSException {
	
    return manager.searchUsers(filter, options);
  }

  @Override
  void verifyPasswordInternal(String id, char[] password, boolean checkPwdPolicyWarning, ReadOptions options)
      throws IDSException {
    boolean isDN = true;
    try {
      new LdapName(id);
    } catch (InvalidNameException ex) {
      isDN = false;
    }

    if (isDN) {
      Principal p = new IDSPrincipal(id);
      manager.validatePassword(p, password, checkPwdPolicyWarning);
    } else {
      // A non-DN id is first resolved to an entity so its principal can be passed to
      // validatePassword.
      Entity e = searchInternal(new ReadOptions(), id);
      manager.validatePassword(e.getPrincipal(), password, checkPwdPolicyWarning);
    }
  }

  @Override
  public String getIdAttribute() {
	return "usr_key";
  }

  @Override
  boolean isRenameCapable() {
	return true;
  }

  @Override
  boolean isContainerChangeCapable() {
	return true;
  }

  @Override
  void renameInternal(ModifyOptions options, Entity idsEntity, String newName) throws IDSException {
    
	Principal idsPrincipal = idsEntity.getPrincipal();
    // A null container is passed here, while changeContainerInternal passes the current name, so
    // each method changes only one part of the entry's position.
    manager.rename(idsPrincipal, newName, null, options);
  }

  @Override
  void changeContainerInternal(ModifyOptions options, Entity idsEntity, String newContainerDN) throws IDSException {
    
	Principal idsPrincipal =idsEntity.getPrincipal();
    String name = idsEntity.getName();
    manager.rename(idsPrincipal, name, newContainerDN, options);
    
  }
}
