package oracle.iam.platform.entitymgr.provider.ids;

import java.security.Principal;
import java.util.List;

import javax.naming.InvalidNameException;
import javax.naming.ldap.LdapName;

import oracle.igf.ids.AbstractEntityManager;
import oracle.igf.ids.Attribute;
import oracle.igf.ids.CreateOptions;
import oracle.igf.ids.DeleteOptions;
import oracle.igf.ids.Entity;
import oracle.igf.ids.GroupManager;
import oracle.igf.ids.IDSException;
import oracle.igf.ids.IDSPrincipal;
import oracle.igf.ids.ModifyOptions;
import oracle.igf.ids.ReadOptions;
import oracle.igf.ids.ResultSet;
import oracle.igf.ids.SearchFilter;
import oracle.igf.ids.SearchOptions;

final class RoleManagementSvc extends EntityManagementSvc
{

    private GroupManager manager;

    private static String idAttribute;
    
    RoleManagementSvc(GroupManager manager)
    {
        this.manager = manager;
    }

    @Override
    Entity createInternal(CreateOptions options, List<Attribute> attributes) throws IDSException
    {
        Principal principal = manager.createGroup(attributes, options);
        return manager.getGroup(principal, new ReadOptions());
    }

    @Override
    void deleteInternal(DeleteOptions options, String id) throws IDSException
    {
        boolean isDN = true;
        try
        {
            new LdapName(id);
        }
        catch (InvalidNameException ie)
        {
            isDN = false;
        }
        if (isDN)
        {
            Principal principal = new IDSPrincipal(id);
            manager.deleteGroup(principal, options);
        }
        else
        {
            manager.deleteGroup(getIdAttribute(), id, options);
        }
    }

    /**
     * Fetch the Entity with the matching identifier.
     * 
     * @param options {@link ReadOptions}
     * @param id The id of the entity to fetch
     * @return Entity The entity that matches the id
     * @throws IDSException
     */
    @Override
    Entity searchInternal(ReadOptions options, String id) throws IDSException
    {
        boolean isDN = true;
        Entity entity = null;

        //is it a DN based query?
        try
        {
            new LdapName(id);
        }
        catch (InvalidNameException e)
        {
            isDN = false;
        }

        if (isDN)
        {
            Principal principal = new IDSPrincipal(id);
            entity = manager.getGroup(principal, options);
        }
        else
        {
            try
            {
                // try and do a search using Role Key
                entity = manager.searchGroup(getIdAttribute(), id, options);
            }
            catch (IDSException ex)
            {
                entity = manager.searchGroup("Hash Key", id, options);
            }
        }

        return entity;
    }

    /**
     * Search for a list of entities that match the search filter supplied.
     * 
     * @param options {@link SearchOptions}
     * @param filter {@link SearchFilter}
     * @return ResultSet<? extends Entity> The list of matching entities
     * @throws IDSException
     */
    @Override
    ResultSet<? extends Entity> searchInternal(SearchOptions options, SearchFilter filter) throws IDSException
    {
        return manager.searchGroups(filter, options);
    }

    @Override
    boolean isCreateCapable()
    {
        return manager.getCapabilities().isCreateCapable();
    }

    @Override
    boolean isModifyCapable()
    {
        return manager.getCapabilities().isUpdateCapable();
    }

    @Override
    boolean isDeleteCapable()
    {
        return manager.getCapabilities().isDeleteCapable();
    }

    @Override
    boolean isSearchCapable()
    {
        return manager.getCapabilities().isSearchCapable();
    }

    @Override
    void verifyPasswordInternal(String id, char[] password, boolean checkPwdPolicyWarning, ReadOptions options)
    {
        // not supported
    }

    @Override
    boolean isPasswordVerifyCapable()
    {
        // not supported
        return false;
    }

    @Override
    AbstractEntityManager getManager()
    {
        return manager;
    }
    
    @Override
    public String getIdAttribute()
    {
        return "Role Key";
    }
    
    /**
     * Indicates whether this IDS implementation is capable of renaming the existing 
     * entity to similar entity with different name and same container.
     * 
     * @return true if rename operation is supported otherwise false.
     */
    @Override
    boolean isRenameCapable() 
    {
        return true;
    }
    
    /**
     * Indicates whether this IDS implementation is capable of changing container of the existing 
     * entity to similar entity with different DN and name.
     * 
     * @return true if change container operation is supported otherwise false.
     */
    @Override
    boolean isContainerChangeCapable()
    {
        return true;
    }
    
    /**
     * Rename the existing IDS Entity to given new name. 
     *
     * @param options {@link ModifyOptions}
     * @param idsEntity the Entity to be renamed
     * @param newName  New name of Entity
     * @throws IDSException
     */
    @Override
    void renameInternal(ModifyOptions options, Entity idsEntity, String newName) throws IDSException
    {
        Principal idsPrincipal = idsEntity.getPrincipal();
        //To rename Entity, pass null as newContainerDN argument of rename method of GroupManager
        manager.rename(idsPrincipal, newName, null, options);
       
    }
    
    /**
     * Change the container of the existing IDS Entity to new container. 
     *
     * @param options  {@link ModifyOptions}
     * @param idsEntity existing entity whose container is to be changed
     * @param newContainerDN new container DN of the entity
     * @throws IDSException
     */
    @Override
    void changeContainerInternal(ModifyOptions options, Entity idsEntity, String newContainerDN) throws IDSException
    {
        Principal idsPrincipal = idsEntity.getPrincipal();
        //The second argument of rename method is used for renaming Entity and not needed for container change.
        //Hence existing name of the IDSEntity is passed
        String name  = idsEntity.getName();
        manager.rename(idsPrincipal, name, newContainerDN, options);
        
    }

}
