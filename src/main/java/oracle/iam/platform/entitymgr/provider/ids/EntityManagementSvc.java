package oracle.iam.platform.entitymgr.provider.ids;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import javax.naming.InvalidNameException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.DirContext;
import javax.naming.directory.ModificationItem;
import javax.naming.ldap.LdapName;

import oracle.iam.platform.entitymgr.ids.IDSRepository;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.igf.ids.AbstractEntityManager;
import oracle.igf.ids.Attribute;
import oracle.igf.ids.CreateOptions;
import oracle.igf.ids.DeleteOptions;
import oracle.igf.ids.Entity;
import oracle.igf.ids.IDSException;
import oracle.igf.ids.ModAttribute;
import oracle.igf.ids.ModifyOptions;
import oracle.igf.ids.ReadOptions;
import oracle.igf.ids.ResultSet;
import oracle.igf.ids.SearchFilter;
import oracle.igf.ids.SearchOptions;

public abstract class EntityManagementSvc {

	/**
	 * Returns the user service for the "User" entity type, the role service otherwise
	 * @param entityType
	 * @param idsRepo
	 * @return
	 */
	public static EntityManagementSvc getEntitySvc(String entityType, IDSRepository idsRepo) {
		
		// create the right manager
		if (entityType.equalsIgnoreCase("User")) {
			return new UserManagementSvc(idsRepo.getUserManager());
		}
		else {
			return new RoleManagementSvc(idsRepo.getRoleManager());
		}
	}
	
	/**
	 * Entity type - should be a value from the entity definition type
	 */
	public String getEntityType() {
		return getManager().getEntityDef().getEntityType().name();
	}
	
	/**
	 * ID attribute to use for identifying an entity
	 * @return
	 */
	public abstract String getIdAttribute();
	
	/**
	 * Creates an entity with the given attributes under the container, or under createBaseDN if no container is given
	 * @param attributes
	 * @param container
	 * @param createBaseDN
	 * @throws IDSException
	 */
	Entity create(List<Attribute> attributes, String container, String  createBaseDN) throws IDSException{
		
		String METHOD_NAME = "create";
		IDSUtils.debugMethodParams(getClass().getName(), METHOD_NAME, attributes, container, createBaseDN);
		
		if(!isCreateCapable()) {
		}
		
		CreateOptions options = new CreateOptions();
		if(container != null) {
			//container from here could be dn or the slash based path
			LdapName name = null;
			try {
				name = new LdapName(container);
			   //setting create base
				options.setCreateBase(container, true);
			}
			catch (Exception e) {
				Logs.LOGGER.log(Level.INFO, "Exception while transforming into dn ", e);
				//slash based path
				options.setCreateBase(container, false);
			}			
		}
		else {
		    options.setCreateBase(createBaseDN.toString(), true);
	    }

		return createInternal(options, attributes);
	}
	
	/**
	 * Deletes the entity with the given id
	 * @param id
	 * @throws IDSException
	 */
	public void delete(String id) throws IDSException{
		
		String METHOD_NAME = "delete";
		IDSUtils.debugMethodParams(getClass().getName(), METHOD_NAME, id);
		
		if(!isDeleteCapable()) {
		}
		
		DeleteOptions options = new DeleteOptions();
		
		deleteInternal(options, id);
	}
	
	/**
	 * Applies the modification items to the entity with the given id
	 * @param id
	 * @param modItems
	 * @param generalOptions - may contain "searchBase" used to look up the entity
	 * @return the modified entity
	 * @throws IDSException
	 */
	public Entity modify(String id, List<ModificationItem> modItems ,Map<String, String> generalOptions) throws IDSException{
		
		String METHOD_NAME = "modify";
		IDSUtils.debugMethodParams(getClass().getName(), METHOD_NAME, id, modItems, generalOptions);
		
		if (!isModifyCapable()) {
			
		}
		
		//set the other options if passed in
		ReadOptions options = new ReadOptions();
		if(generalOptions != null) {
			String base = generalOptions.get("searchBase");
			if(base != null){
				options.setSearchBase(base, true);
			}
		}
		
		Entity idsEntity = searchInternal(options, id);
		try {
			idsEntity.modify(getModAttributes(modItems), new ModifyOptions());
		}
		catch (NamingException ne) {
			IDSUtils.debug("modify exception = " + ne);
			Logs.LOGGER.log(Level.WARNING, "modify - " + ne.getMessage());
			throw new IDSException(ne);
		}
		return idsEntity;
	}
	
	/**
	 * Finds an entity by id - the id may be distinguishedname or the repository appropriate id
	 * @param id
	 * @param attrs
	 * @param searchBase - if the first argument is just an identifier then this is used to perform 
	 * the right subtree search
	 * @return
	 * @throws IDSException
	 */
	public Entity find(String id, Set<String> attrs, String searchBase) throws IDSException{
		
		String METHOD_NAME = "find";
		IDSUtils.debugMethodParams(getClass().getName(), METHOD_NAME, id, attrs, searchBase);
		
		if (!isSearchCapable()) {
			
		}
		
		//if the id is a distinguished name, then use it as the search base
		ReadOptions options = new ReadOptions();
		options.setLocale("ALL");
		
		//try creating a dn from the first parameter of this method
		try {
			LdapName dnName = new LdapName(id);
			options.setSearchBase(id, true);
			options.setSearchScope(ReadOptions.SearchScope.BASE);
		}
		catch(InvalidNameException ine) {
			//then use the search base as passed in
			options.setSearchBase(searchBase, true);
			options.setSearchScope(ReadOptions.SearchScope.SUBTREE);
		}
		
		options.setLocale("ALL");
		
		//set the requested attributes
		List<String> listAttrs = new ArrayList<String>(attrs.size());
		listAttrs.addAll(attrs);
		options.setRequestedAttrs(listAttrs);
		
		return 	searchInternal(options, id);
	}
	
	/**
	 * Runs a search for the given criteria
	 * @param filter
	 * @param attrs
	 * @param sortAttrName
	 * @return
	 * @throws IDSException
	 */
	public List<Entity> find(SearchCriteria filter, Set<String> attrs, String sortAttrName) throws IDSException{
		
		String METHOD_NAME = "search";
		IDSUtils.debugMethodParams(getClass().getName(), METHOD_NAME, filter, attrs, sortAttrName);
		
		List<Entity> entities = new ArrayList<Entity>();
		
		if (!isSearchCapable()) {
			
		}
		
		SearchOptions options = new SearchOptions();
	
		//set the requested attributes
		List<String> listAttrs = new ArrayList<String>(attrs.size());
		listAttrs.addAll(attrs);
		options.setRequestedAttrs(listAttrs);
		
		//set the single sort attribute
		options.setSortAttrs(new String[] {sortAttrName});
		
		//map the search criteria filter object to an ims search filter
		SearchFilterBuilder filterBuilder = new SearchFilterBuilder();
		
		mapFilter(filter, filterBuilder);
		
		ResultSet<? extends Entity> results = searchInternal(options, filterBuilder.toFilter());
		while (results.hasMore()) {
			entities.add(results.getNext());
		}
		
		return entities;
	}
	
	/**
	 * verify the password of the user
	 * @param id
	 */
	public void verifyPassword(String id, char[] password, String searchBase, boolean checkPwdPolicyWarning) throws IDSException {
		if (!isPasswordVerifyCapable()) {
		}
		ReadOptions options = new ReadOptions();
		try {
			LdapName dnName = new LdapName(id);
			options.setSearchBase(id, true);
			options.setSearchScope(ReadOptions.SearchScope.BASE);
		}
		catch(InvalidNameException ine) {
			//then use the search base as passed in
			options.setSearchBase(searchBase, true);
			options.setSearchScope(ReadOptions.SearchScope.SUBTREE);
		}
		
		verifyPasswordInternal(id, password, checkPwdPolicyWarning, options);
	}
	
	/**abstract methods for each of these services to be implemented
	 * 
	 * @param options
	 * @param attributes
	 * @return
	 * @throws IDSException
	 */
	abstract Entity createInternal(CreateOptions options, List<Attribute> attributes) throws IDSException;
	
	/**
	 * 
	 * @param options
	 * @param id
	 * @throws IDSException
	 */
	abstract void deleteInternal(DeleteOptions options, String id) throws IDSException;
	
	/**
	 * 
	 * @param options
	 * @param id
	 * @return
	 * @throws IDSException
	 */
	abstract Entity searchInternal(ReadOptions options, String id) throws IDSException;

	/**
	 * 
	 * @param options
	 * @param filter
	 * @return
	 * @throws IDSException
	 */
	abstract ResultSet<? extends Entity> searchInternal(SearchOptions options, SearchFilter filter) throws IDSException;
	
	/**
	 * 
	 * @param id
	 * @param password
	 * @param checkPwdPolicyWarning
	 * @param options
	 * @throws IDSException
	 */
	abstract void verifyPasswordInternal(String id, char[] password, boolean checkPwdPolicyWarning, ReadOptions options) throws IDSException;
	
	abstract boolean isCreateCapable();
	
	abstract boolean isModifyCapable();
	
	abstract boolean isDeleteCapable();
	
	abstract boolean isSearchCapable();
	
	abstract boolean isPasswordVerifyCapable();
	
	abstract AbstractEntityManager getManager();
	
	/**
	 * This method should get the management chain
	 * @param id
	 * @return
	 */
	List<String> getManagementChain(String id) throws IDSException {
		return Collections.emptyList();
	}
	
	private List<ModAttribute> getModAttributes(List<ModificationItem> modItems) throws NamingException {
		javax.naming.directory.Attribute curAttr = null;
		Object attrVal = null;
		ModAttribute modAttr = null;
		String attrName = null;
		List<ModAttribute> attributes = new ArrayList<ModAttribute>(modItems.size());
		for (ModificationItem modItem : modItems) {
			//get the modification operation and get the corresponding ims modification type
			attrVal = null;
			curAttr = modItem.getAttribute();
			int modOption = modItem.getModificationOp();
			attrName = curAttr.getID();
			//get the attribute values
			if (curAttr.size() == 0) {
				//this corresponds to the remove operation
			}
			else if(curAttr.size() > 1) {
				//get the attributes as an iteration
				attrVal = convertMVAttributeAsList(curAttr);
			}
			else{
				attrVal = curAttr.get();
			}
			
			if(attrVal instanceof List) {
				modAttr = new ModAttribute(attrName, (List<Object>)attrVal, getModAttributeType(modOption));
			}
			else {
				modAttr = new ModAttribute(attrName, attrVal, getModAttributeType(modOption));
			}
			attributes.add(modAttr);
		}//end of loop over modification items
		
		return attributes;
	}
	
	private List<Object> convertMVAttributeAsList(javax.naming.directory.Attribute attr)throws NamingException {
		List<Object> values = new ArrayList<Object>(attr.size());
		NamingEnumeration attrEnum = attr.getAll();
		while(attrEnum.hasMore())
			values.add(attrEnum.next());
		
		return values;
					
	}
	
	private ModAttribute.ModType getModAttributeType(int modType) {
		ModAttribute.ModType type;
		switch(modType){
			case DirContext.ADD_ATTRIBUTE:
				type = ModAttribute.ModType.ADD_VALUE;
				break;
			case DirContext.REPLACE_ATTRIBUTE:
				type = ModAttribute.ModType.REPLACE_VALUE;
				break;
			case DirContext.REMOVE_ATTRIBUTE:
				type = ModAttribute.ModType.DELETE_VALUE;
				break;
			default:
				type = ModAttribute.ModType.REPLACE_VALUE;
		}
		return type;
	}

	private static HashMap<String, Object> mapEntity(Map<String,Attribute> entityAttrs) {
		Attribute a;
	      
        HashMap<String, Object> pair = new HashMap<String, Object>(entityAttrs.size());
        for(Map.Entry<String, Attribute> attr : entityAttrs.entrySet()){
        	String key = attr.getKey();
        	a = attr.getValue();
        	if(a.isEmpty()) {
        		continue;
        	}
        	if (a.size() > 1) {
        		List<Object> values = new ArrayList<Object>(a.size());
        		Iterator iter = a.iterator();
        		while (iter.hasNext())
        			values.add(iter.next());

        		pair.put(key, values);
        	}
        	else {
        		pair.put(key, a.get(0));
        	}
        }
        
        return pair;
	}
	
	private void mapFilter(Object object, SearchFilterBuilder builder) {
		if (object instanceof SearchCriteria) {
			SearchCriteria criteria  = (SearchCriteria)object;

			mapFilter(criteria.getFirstArgument(), builder);
			mapFilter(criteria.getSecondArgument(), builder);

			if(criteria.getFirstArgument() instanceof SearchCriteria){
				//then this is an operator - add it to filter
				builder.addLogicalOperator(criteria.getOperator());
			}
			else {
				// this is leaf level   
				//map the current criteria as a search filter 
				builder.addLeafFilter(criteria);
			}
		}
	}
	
	abstract boolean isRenameCapable();
	
	abstract boolean isContainerChangeCapable();
	
	/**
	 * This method renames an entity to newName
	 */
	public Entity rename(String id, String newName, Map<String, String> generalOptions) throws IDSException {
		String METHOD_NAME = "rename";
		IDSUtils.debugMethodParams(getClass().getName(), METHOD_NAME, id, newName);

		if (!isRenameCapable()) {
			
		}
		
		ReadOptions ropt = new ReadOptions();
		
		if (generalOptions != null) {
			String searchBase = generalOptions.get("searchBase");
			if ((searchBase == null) || searchBase.isEmpty()) {
			}
			else {
				ropt.setSearchBase(searchBase, true);
			}
		}
		
		Entity idsEntity = searchInternal(ropt, id);
		renameInternal(new ModifyOptions(), idsEntity, newName);
		return this.searchInternal(ropt, id);
	}
	
	abstract void renameInternal(ModifyOptions options, Entity entity, String newName) throws IDSException;
	
	
	/**
	 * This method moves an entity to the container newContainerDN
	 */
	public Entity changeContainer(String id, String newContainerDN, Map<String, String> generalOptions) throws IDSException {
		String METHOD_NAME = "changeContainer";
		IDSUtils.debugMethodParams(getClass().getName(), METHOD_NAME, id, newContainerDN);

		if (!isContainerChangeCapable()) {
			
		}
		
		ReadOptions ropt = new ReadOptions();
		
		if (generalOptions != null) {
			String searchBase = generalOptions.get("searchBase");
			if ((searchBase == null) || searchBase.isEmpty()) {
			}
			else {
				ropt.setSearchBase(searchBase, true);
			}
		}
		Entity idsEntity = searchInternal(ropt, id);
		changeContainerInternal(new ModifyOptions(), idsEntity, newContainerDN);
		ReadOptions options = new ReadOptions();
		options.setSearchBase(newContainerDN, true);
		return searchInternal(options, id);
	}
	
	abstract void changeContainerInternal(ModifyOptions options, Entity entity, String newContainerDN) throws IDSException;
}
