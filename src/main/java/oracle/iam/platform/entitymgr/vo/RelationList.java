/*
 * Holds one entity's relations of a single relation type, either from a list given at construction
 * or fetched lazily through an entity manager on first iteration. Setting the manager also looks
 * up the relation definition, whose "Basic" attribute names choose which attributes the lazy fetch
 * asks for. Iteration yields an empty iterator instead of failing when nothing can be loaded.
 */
package oracle.iam.platform.entitymgr.vo;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import oracle.iam.platform.entitymgr.EntityManager;

public class RelationList
        implements Iterable<Relation>
{
        private String m_entityID;
        private String m_entityType;
        private String m_relationType;
        private String m_relationAttrName;
        /**
         * Null means not loaded yet; iterator() calls load() while this stays null.
         */
        private List<Relation> m_relations = null;

        /**
         * Being transient, the manager and definition are null after Java deserialization, so
         * load() does nothing until setEntityManager is called again.
         */
        private transient EntityManager m_entityMgr;
        private transient RelationDefinition m_relationDef;

        public RelationList(String entityID, String entityType, String relationType, String relationAttrName)
        {
                this.m_entityID = entityID;
                this.m_entityType = entityType;
                this.m_relationType = relationType;
                this.m_relationAttrName = relationAttrName;
        }

        public RelationList(String entityID, String entityType, String relationType, String relationAttrName,
                        List<Relation> relations) {
                this(entityID, entityType, relationType, relationAttrName);
                this.m_relations = relations;
        }

        public RelationList(String entityID, String entityType, String relationType, String relationAttrName,
                        EntityManager mgr) {
                this(entityID, entityType, relationType, relationAttrName);
                setEntityManager(mgr);
        }

        public RelationList(String entityID, String entityType, String relationType, String relationAttrName,
                        List<Relation> relations, EntityManager mgr) {
                this(entityID, entityType, relationType, relationAttrName, relations);
                setEntityManager(mgr);
        }

        /**
         * Any exception from the definition lookup, including a null manager, leaves the
         * definition null, which later stops load() from querying.
         */
        public void setEntityManager(EntityManager mgr) {
                this.m_entityMgr = mgr;
                try {
                        this.m_relationDef = mgr.getRelationDefinition(this.m_relationType);
                } catch (Exception e) {
                        this.m_relationDef = null;
                }
        }

        @Override
        public Iterator<Relation> iterator()
        {
                // Because a failed load leaves the list null, each later iteration retries the
                // fetch.
                if (this.m_relations == null) {
                        load();
                        if (this.m_relations == null) {
                                return Collections.emptyIterator();
                        }
                }
                return this.m_relations.iterator();
        }

        private void load() {
                // Both the manager and the definition must be set; an exception from the fetch is
                // swallowed and leaves the list as it was.
                if ((this.m_entityMgr != null) && (this.m_relationDef != null)) try {
                                Entity e = new Entity(this.m_entityType, this.m_entityID, false, null, this.m_entityMgr);

                                this.m_relations = this.m_entityMgr.findRelation(e,
                                                this.m_relationAttrName, this.m_relationDef.getAttributeNames("Basic"), 1L, Long.MAX_VALUE, null, null);
                        }
                        catch (Exception e)
		{
		}
	}
}
