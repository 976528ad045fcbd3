package oracle.iam.platform.entitymgr.spi.entity;

import java.util.List;

/**
 * Interface defining the operation that helps in discovering keys of the
 * entities that can be seen as parent entities with respect to the entity whose
 * key is supplied to this discovery operation. The key supplied can be of any
 * entity type; the operation will return keys of the parent entities.
 * 
 */
public interface ParentKeysFindable {

    /**
     * <b>Description</b>
     * <p>
     * Useful to discover entities that are considered as "parent" with respect
     * to the specified entity key.
     * 
     * 
     * @param key
     *            Non-<code>null</code> primary key of an entity; entity could
     *            be of any type.
     * @return List of entity keys for all those entities that can be considered
     *         as parent of the entity identified by the key; will return an
     *         empty list if no parent entities exist.
     */
    List<String> findParentKeys(String key);
}
