/*
 * Wraps an entity relation manager so callers can create, delete, check and search one kind of
 * relationship between directory entities. The relationship type and the manager are fixed at
 * construction, and every method passes that same type to the manager along with its own
 * arguments. Each method follows the same path: it logs its arguments through
 * IDSUtils.debugMethodParams, builds a fresh options object for the call, and hands the result or
 * any exception straight back to the caller. No calls need to happen in a set order, and the only
 * shared state is the two fields.
 */
package oracle.iam.platform.entitymgr.provider.ids;

import java.util.List;

import oracle.igf.ids.CreateOptions;
import oracle.igf.ids.DeleteOptions;
import oracle.igf.ids.Entity;
import oracle.igf.ids.EntityRelationManager;
import oracle.igf.ids.ReadOptions;
import oracle.igf.ids.ResultSet;
import oracle.igf.ids.SearchFilter;
import oracle.igf.ids.SearchOptions;

public final class EntityRelationManagementSvc {
	
	   /**
	    * Sent as the first argument on every manager call, so one instance only ever works on a
	    * single relationship type.
	    */
	   private String relationshipType;
	   private EntityRelationManager relationMgr;
	   
	   public EntityRelationManagementSvc(String relationshipType, EntityRelationManager relationMgr) {
		   this.relationshipType = relationshipType;
		   this.relationMgr = relationMgr;
	   }
	   
	   /**
	    * Links fromEntity to toEntity under this type, with the create base set to base through
	    * CreateOptions; failures from the manager are thrown back unchanged.
	    */
	   public void create(Entity fromEntity, Entity toEntity, String base) throws Exception {
			String METHOD_NAME = "create";
			IDSUtils.debugMethodParams(getClass().getName(), METHOD_NAME, fromEntity, toEntity, base);
			
			CreateOptions createOps = new CreateOptions(); 
			createOps.setCreateBase(base, true);
			relationMgr.createEntityRelationship(relationshipType, fromEntity, toEntity, createOps);
			
		}
		
		/**
		 * Passes a default DeleteOptions, so unlike the other operations no base or scope is set.
		 */
		public void delete(Entity fromEntity, Entity toEntity) throws Exception {
			String METHOD_NAME = "delete";
			IDSUtils.debugMethodParams(getClass().getName(), METHOD_NAME, fromEntity, toEntity);
			
			DeleteOptions deleteOps = new DeleteOptions(); 
			relationMgr.deleteEntityRelationship(relationshipType, fromEntity, toEntity, deleteOps);
			
		}
		
		/**
		 * Returns the manager's own existence result, checked across the whole subtree under base,
		 * with attrs as the requested attributes.
		 */
		public boolean validateRelationship(Entity fromEntity, Entity toEntity, List<String> attrs, String base) throws Exception {
			String METHOD_NAME = "findRelationship";
			IDSUtils.debugMethodParams(getClass().getName(), METHOD_NAME, fromEntity, toEntity, attrs, base);
			
			ReadOptions options = new ReadOptions(); 
			options.setSearchBase(base, true);
			options.setSearchScope(ReadOptions.SearchScope.SUBTREE);
			options.setRequestedAttrs(attrs);
			
			return relationMgr.entityRelationExists(relationshipType, fromEntity, toEntity, options);
		}
		
		
		/**
		 * Searches for entities related to fromEntity with paging and sorting; nestedLevels goes
		 * straight to the manager rather than into the options.
		 */
		public ResultSet findRelationship(Entity fromEntity, SearchFilter searchFilter, List<String> attrs, 
											 String base, int pageSize, int requestedPage, String[] sortAttrs, int nestedLevels) throws Exception {
			String METHOD_NAME = "findRelationship";
			IDSUtils.debugMethodParams(getClass().getName(), METHOD_NAME, fromEntity, searchFilter!=null ? searchFilter.toString() : null, attrs, base, pageSize, requestedPage, sortAttrs, nestedLevels);
			
			SearchOptions options = new SearchOptions(); 
			options.setSearchBase(base, true);
			options.setSearchScope(ReadOptions.SearchScope.SUBTREE);
			options.setRequestedAttrs(attrs);
			options.setPageSize(pageSize);
			options.setRequestedPage(requestedPage);
			options.setSortAttrs(sortAttrs);
			
			return relationMgr.searchEntityRelationship(relationshipType, fromEntity, nestedLevels, searchFilter, options);
		}
		
		
		/**
		 * Runs the same subtree search as the paged overload but sets no page size, page number or
		 * sort attributes, so SearchOptions keeps its defaults for those.
		 */
		public ResultSet findRelationship(Entity fromEntity, SearchFilter searchFilter, List<String> attrs, 
				 String base, int nestedLevels) throws Exception {
			String METHOD_NAME = "findRelationship";
			IDSUtils.debugMethodParams(getClass().getName(), METHOD_NAME, fromEntity, searchFilter!=null ? searchFilter.toString() : null, attrs, base, nestedLevels);
			
			SearchOptions options = new SearchOptions(); 
			options.setSearchBase(base, true);
			options.setSearchScope(ReadOptions.SearchScope.SUBTREE);
			options.setRequestedAttrs(attrs);
			return relationMgr.searchEntityRelationship(relationshipType, fromEntity, nestedLevels, searchFilter, options);
		}

		/**
		 * Names the source entity by its id string instead of an Entity object, and is the only
		 * search that also sets the sort direction from ascendingOrder.
		 */
		public ResultSet findRelationship(String fromEntityId, 
				 SearchFilter searchFilter, 
				 List<String> attrs, 
				 String base, 
				 int pageSize, 
				 int requestedPage, 
				 String [] sortAttrs,
				 boolean ascendingOrder, 
				 int nestedLevels) throws Exception {
			
			String METHOD_NAME = "findRelationship";
			IDSUtils.debugMethodParams(getClass().getName(), METHOD_NAME, fromEntityId, searchFilter!=null ? searchFilter.toString() : searchFilter, attrs, base, pageSize, requestedPage, sortAttrs);
			
			SearchOptions options = new SearchOptions(); 
			options.setSearchBase(base, true);
			options.setSearchScope(ReadOptions.SearchScope.SUBTREE);
			options.setRequestedAttrs(attrs);
			options.setPageSize(pageSize);
			options.setRequestedPage(requestedPage);
			options.setSortAttrs(sortAttrs);
			options.setSortOrder(ascendingOrder);
			
			return relationMgr.searchEntityRelationship(this.relationshipType, fromEntityId, nestedLevels, searchFilter, options);
			
		}
}
