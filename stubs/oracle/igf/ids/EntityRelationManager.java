/* Stand-in for Oracle Identity Governance Framework IDS API (oracle.igf.ids.EntityRelationManager): declarations only for now. */
package oracle.igf.ids;

import java.util.List;

import oracle.igf.ids.config.EntityRelationship;

public class EntityRelationManager {

    public List<EntityRelationship> getEntityRelationships() {
        return null;
    }

    public void createEntityRelationship(String relationship, Entity fromEntity, Entity toEntity,
        CreateOptions options) throws IDSException {
        throw new UnsupportedOperationException();
    }

    public void deleteEntityRelationship(String relationship, Entity fromEntity, Entity toEntity,
        DeleteOptions options) throws IDSException {
        throw new UnsupportedOperationException();
    }

    public boolean entityRelationExists(String relationship, Entity fromEntity, Entity toEntity,
        ReadOptions options) throws IDSException {
        return false;
    }

    public ResultSet<Entity> searchEntityRelationship(String relationship, Entity fromEntity, int nestedLevels,
        SearchFilter filter, SearchOptions options) throws IDSException {
        return null;
    }

    public ResultSet<Entity> searchEntityRelationship(String relationship, String fromEntityId, int nestedLevels,
        SearchFilter filter, SearchOptions options) throws IDSException {
        return null;
    }
}
