/*
 * Holds one entity, identified by type, id and a child flag, whose attributes are fetched lazily
 * in named groups through an EntityManager. Values sit in two maps: m_loadedAttrs for groups
 * loaded in full and m_localAttrs for groups pulled in one by one by getAttribute.
 * loadAttributeGroups later moves those groups across without a second query. A manager must be
 * set, by setEntityManager or a constructor taking one, before any fetch can happen. Child
 * entities are cached per attribute name in lists where position p is stored at index p-1.
 */
package oracle.iam.platform.entitymgr.vo;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;

import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.pluginframework.ResolvedEntity;

public class Entity implements ResolvedEntity {
	/**
	 * Assigns references only, so the new object shares every map, set and list with e, and a
	 * change made through either object is seen by both.
	 */
	protected Entity(Entity e) {
		this.m_type = e.m_type;
		this.m_id = e.m_id;
		this.m_childEntity = e.m_childEntity;
		this.m_parentType = e.m_parentType;
		this.m_parentID = e.m_parentID;
		this.m_loadedAttrs = e.m_loadedAttrs;
		this.m_loadedGroups = e.m_loadedGroups;
		this.m_childEntities = e.m_childEntities;
		this.m_entityMgr = e.m_entityMgr;
		this.m_entityDef = e.m_entityDef;
		this.m_localAttrs = e.m_localAttrs;
		this.m_localGroups = e.m_localGroups;
	}

	/**
	 * A non-null attrs map is kept by reference and becomes the loaded attributes, but
	 * m_loadedGroups stays empty until setEntityManager runs. Without a manager, getAttribute only
	 * returns values already held and the load methods do nothing.
	 */
	public Entity(String type, String id, boolean childEntity,
			HashMap<String, Object> attrs) {
		this.m_type = type;
		this.m_id = id;
		this.m_childEntity = childEntity;
		if (attrs != null) {
			this.m_loadedAttrs = attrs;
		} else {
			this.m_loadedAttrs = new HashMap<String, Object>();
		}
		this.m_loadedGroups = new HashSet<String>();
		this.m_childEntities = new HashMap<String, List<Entity>>();
		this.m_localAttrs = new HashMap<String, Object>();
		this.m_localGroups = new HashSet<String>();
	}

	public Entity(String type, String id, boolean childEntity,
			String parentType, String parentID, HashMap<String, Object> attrs) {
		this(type, id, childEntity, attrs);
		this.m_parentType = parentType;
		this.m_parentID = parentID;
	}

	public Entity(String type, String id, boolean childEntity,
			HashMap<String, Object> attrs, EntityManager mgr) {
		this(type, id, childEntity, attrs);
		setEntityManager(mgr);
	}

	public Entity(String type, String id, boolean childEntity,
			String parentType, String parentID, HashMap<String, Object> attrs,
			EntityManager mgr) {
		this(type, id, childEntity, parentType, parentID, attrs);
		setEntityManager(mgr);
	}

	/**
	 * Picks the child or top-level definition by m_childEntity, then rebuilds both group sets from
	 * the attribute names already held. Any exception, including the one from a null mgr, leaves
	 * m_entityDef null while m_entityMgr keeps the new value, which turns off lazy loading in
	 * getAttribute and loadAllAttributes.
	 */
	public void setEntityManager(EntityManager mgr) {
		this.m_entityMgr = mgr;
		try {
			if (this.m_childEntity)
				this.m_entityDef = this.m_entityMgr
						.getChildEntityDefinition(this.m_type);
			else {
				this.m_entityDef = this.m_entityMgr.getEntityDefinition(this.m_type);
			}
			Iterator i = this.m_loadedAttrs.keySet().iterator();
			while (i.hasNext()) {
				String attrName = (String) i.next();
				String groupName = this.m_entityDef
						.getAttributeGroupName(attrName);
				// One held attribute is enough to mark its whole group as loaded, and
				// loadAttributeGroups then skips that group without fetching its other attributes.
				if (!(this.m_loadedGroups.contains(groupName)))
					this.m_loadedGroups.add(groupName);
			}
			i = this.m_localAttrs.keySet().iterator();
			while (i.hasNext()) {
				String attrName = (String) i.next();
				String groupName = this.m_entityDef
						.getAttributeGroupName(attrName);
				if (!(this.m_localGroups.contains(groupName)))
					this.m_localGroups.add(groupName);
			}
		} catch (Exception e) {
			this.m_entityDef = null;
		}
	}

	public String getEntityType() {
		return this.m_type;
	}

	public String getID() {
		return this.m_id;
	}

	public String toString() {
		return (this.m_type + ":" + this.m_id);
	}

	public boolean isChildEntity() {
		return this.m_childEntity;
	}

	/**
	 * Checks loaded values, then local values, then fetches every attribute in the group that
	 * holds name and keeps them in the local map. Returns null when there is no manager or
	 * definition, when the fetch fails (after a warning) or when the group has no value for name.
	 */
	public Object getAttribute(String name) {
		if (this.m_loadedAttrs.containsKey(name)) {
			return this.m_loadedAttrs.get(name);
		}
		if ((this.m_localAttrs != null) && (this.m_localAttrs.containsKey(name)))
			return this.m_localAttrs.get(name);

		Object value = null;
		if ((this.m_entityMgr != null) && (this.m_entityDef != null)) {
			// The timestamp is only returned when one of the maps already holds it; it never
			// triggers a fetch.
			if (name.equals("__TIMESTAMP__")) {
				return null;
			}
			String groupName = this.m_entityDef.getAttributeGroupName(name);
			Set attrNames = this.m_entityDef.getAttributeNames(groupName);
			try {
				Entity e = null;

				if (this.m_childEntity) {
					e = this.m_entityMgr.findChildEntity(this.m_parentType,
							this.m_parentID, this.m_type, this.m_id, attrNames);
				} else {
					e = this.m_entityMgr.findEntity(this.m_type, this.m_id,
							attrNames);
				}
				// Results go to the local map, not the loaded one, so a later loadAttributeGroups
				// can promote this group without a new query.
				this.m_localAttrs.putAll(e.m_loadedAttrs);
				this.m_localGroups.add(groupName);
				value = this.m_localAttrs.get(name);
			} catch (Exception e) {
				__.LOGGER.log(Level.WARNING, "IAM-0040021", e.toString());
			}
		}
		return value;
	}

	public void loadAllAttributes() {
		if (this.m_entityDef != null)
			loadAttributeGroups(this.m_entityDef.getAttributeGroupNames());
	}

	/**
	 * Turns attribute names into their group names, skipping names the definition maps to no
	 * group, and loads those groups in one pass.
	 */
	public void loadAttributes(Set<String> names) {
		if (this.m_entityDef != null) {
			Set groupNames = new HashSet<String>();
			Iterator i = names.iterator();
			while (i.hasNext()) {
				String name = (String) i.next();
				String groupName = this.m_entityDef
						.getAttributeGroupName(name);
				if ((groupName != null) && (!(groupNames.contains(groupName))))
					groupNames.add(groupName);
			}
			loadAttributeGroups(groupNames);
		}
	}

	/**
	 * Skips groups already loaded and moves groups held locally into the loaded map without a
	 * query. The remaining groups are fetched together in a single call. Example: for {Basic,
	 * Contact} with Basic held locally, Basic is moved and one find asks only for Contact's
	 * attribute names.
	 */
	public void loadAttributeGroups(Set<String> groups) {
		HashSet loadGroupNames = new HashSet();
		Set loadAttrNames = new HashSet();
		if (this.m_entityMgr != null) {
			Iterator i = groups.iterator();
			while (i.hasNext()) {
				String groupName = (String) i.next();
				if (this.m_loadedGroups.contains(groupName))
					continue;
				Set attrNames = this.m_entityDef
						.getAttributeNames(groupName);
				if (attrNames != null)
					if (this.m_localGroups.contains(groupName)) {
						Iterator k = attrNames.iterator();
						while (k.hasNext()) {
							String attrName = (String) k.next();
							Object value = this.m_localAttrs.remove(attrName);
							// A local value that is null is not copied across, yet the group is
							// still marked loaded.
							if (value != null)
								this.m_loadedAttrs.put(attrName, value);
						}
						this.m_localGroups.remove(groupName);
						this.m_loadedGroups.add(groupName);
					} else {
						loadGroupNames.add(groupName);
						loadAttrNames.addAll(attrNames);
					}
			}
			// Groups are marked loaded only after the fetch succeeds; on failure a warning is
			// logged and they stay unloaded, so a later call tries again.
			if (loadAttrNames.size() > 0)
				try {
					Entity e = null;

					if (this.m_childEntity) {
						e = this.m_entityMgr.findChildEntity(
								this.m_parentType, this.m_parentID,
								this.m_type, this.m_id, loadAttrNames);
					} else {
						e = this.m_entityMgr.findEntity(this.m_type,
								this.m_id, loadAttrNames);
					}
					this.m_loadedAttrs.putAll(e.m_loadedAttrs);
					this.m_loadedGroups.addAll(loadGroupNames);
				} catch (Exception e) {
					__.LOGGER.log(Level.WARNING, "IAM-0040021",
							e.toString());
				}
		}
	}

	public void loadAttributeGroup(String group) {
		HashSet names = new HashSet();
		names.add(group);
		loadAttributeGroups(names);
	}

	/**
	 * start and end are 1-based inclusive positions within the child list named by attrName. The
	 * cached list for that name is created on first use and filled as pages are fetched with the
	 * "Basic" attribute group.
	 */
	public List<Entity> loadChildEntity(String attrName, int start, int end) {
		List data = new ArrayList();
		if (!(this.m_childEntities.containsKey(attrName))) {
			this.m_childEntities.put(attrName, new ArrayList());
		}
		List el = this.m_childEntities.get(attrName);
		if (this.m_entityMgr != null) {
			String childEntityType;
			int s;
			EntityDefinition ceDef;
			List result;
			int j;
			// When the cache reaches position start, cached entries are returned until the first
			// gap, and then the whole range start..end is fetched again. Example: with size 5,
			// start 4 and end 7, positions 4 and 5 come from the cache. Position 6 triggers a
			// fetch whose four results overwrite indexes 3 and 4 and are appended at 5 and 6.
			if (el.size() >= start) {
				for (int i = 0; i <= end - start; ++i) {
					if ((el.size() >= start + i)
							&& (el.get(start + i - 1) != null)) {
						data.add((Entity) el.get(start + i - 1));
					} else {
						try {
							childEntityType = this.m_entityMgr
									.getEntityMetadata(this.m_type)
									.getChildEntityAttribute(attrName).getType();
							ceDef = this.m_entityMgr
									.getChildEntityDefinition(childEntityType);
							result = (List) this.m_entityMgr.findChildEntities(
									this.m_type, this.m_id, childEntityType,
									null, ceDef.getAttributeNames("Basic"),
									start, end, null, null);

							if (result == null)
								break;
							for (j = 0; j < result.size(); ++j) {
								if (el.size() >= start + j) {
									el.set(start + j - 1,
											(Entity) result.get(j));
								} else
									el.add((Entity) result.get(j));
							}
							// The fetched list replaces whatever cached entries were already
							// collected, so the caller gets exactly the manager's page.
							data = result;
							break;
						} catch (Exception e) {
							__.LOGGER.log(Level.WARNING, "IAM-0040020",
									new Object[] { attrName,
											Integer.valueOf(start), Integer.valueOf(end), getStackTrace(e) });

							break;
						}
					}
				}
			} else {
				try {
					childEntityType = this.m_entityMgr
							.getEntityMetadata(this.m_type)
							.getChildEntityAttribute(attrName).getType();
					ceDef = this.m_entityMgr
							.getChildEntityDefinition(childEntityType);
					result = (List) this.m_entityMgr.findChildEntities(
							this.m_type, this.m_id, childEntityType, null,
							ceDef.getAttributeNames("Basic"), start, end,
							null, null);
					if (result != null) {
						s = el.size();
						// Pads with nulls so the first fetched entity lands at index start-1.
						// Example: size 1 and start 4 add two nulls, making the size 3, and the
						// next add goes to index 3, which is position 4.
						if (s < start - 1) {
							for (j = 0; j < start - s - 1; ++j) {
								el.add(null);
							}
						}
						for (j = 0; j < result.size(); ++j) {
							el.add((Entity) result.get(j));
							data.add((Entity) result.get(j));
						}
					}
				} catch (Exception e) {
					__.LOGGER.log(Level.WARNING, "IAM-0040020",
							new Object[] { attrName, Integer.valueOf(start),
									Integer.valueOf(end), getStackTrace(e) });
				}
			}
		} else {
			// Without a manager only the cache is read; positions past its end, and padded gaps,
			// come back as null entries.
			for (int i = 0; i <= end - start; ++i) {
				if (el.size() >= start + i)
					data.add((Entity) el.get(start + i - 1));
				else
					data.add(null);
			}
		}
		return data;
	}

	/**
	 * Drops the cached list, so the next loadChildEntity for this name starts from an empty list.
	 */
	public void unloadChildEntity(String attrName) {
		this.m_childEntities.remove(attrName);
	}

	/**
	 * Copies e's entries over this object's; on equal keys e's value wins, and a child list is
	 * replaced whole, not combined.
	 */
	void merge(Entity e) {
		this.m_loadedAttrs.putAll(e.m_loadedAttrs);
		this.m_loadedGroups.addAll(e.m_loadedGroups);
		this.m_childEntities.putAll(e.m_childEntities);
		this.m_localAttrs.putAll(e.m_localAttrs);
		this.m_localGroups.addAll(e.m_localGroups);
	}

	private String getStackTrace(Exception e) {
		StringWriter sw = new StringWriter();
		e.printStackTrace(new PrintWriter(sw));
		return sw.toString();
	}

	/**
	 * Identity rests on type, id and the child flag only; parent ids and attribute values are
	 * ignored.
	 */
	public boolean equals(Object other) {
		if (other instanceof Entity) {
			Entity otherEntity = (Entity) other;
			if ((this.m_type.equals(otherEntity.m_type)) &&
					(this.m_id.equals(otherEntity.m_id)) &&
					(this.m_childEntity == otherEntity.m_childEntity))
				return true;
		}
		return false;
	}

	/**
	 * Uses the same three fields as equals and treats a null type or id as 0.
	 */
	public int hashCode() {
		int h = (this.m_type == null) ? 0 : this.m_type.hashCode();
		h = 31 * h + ((this.m_id == null) ? 0 : this.m_id.hashCode());
		return 31 * h + (this.m_childEntity ? 1 : 0);
	}

	public static final String TIMESTAMP = "__TIMESTAMP__";
	private String m_type;
	private String m_id;
	private String m_parentType;
	private String m_parentID;
	private boolean m_childEntity;
	/**
	 * Values of groups loaded in full; m_loadedGroups names those groups.
	 */
	private HashMap<String, Object> m_loadedAttrs;
	private HashSet<String> m_loadedGroups;
	private HashMap<String, List<Entity>> m_childEntities;
	/**
	 * Transient fields are skipped by Java serialization and come back null after deserialization.
	 * The null check on m_localAttrs in getAttribute covers that case for the local map.
	 */
	private transient EntityManager m_entityMgr;
	private transient EntityDefinition m_entityDef;
	private transient HashMap<String, Object> m_localAttrs;
	private transient HashSet<String> m_localGroups;
}
