package oracle.iam.platform.entitymgr.spi.entity;

/**
 * Interface defining the operation that helps in discovering sub entities of an
 * entity. The key supplied as the argument to the operation identifies the
 * entity of any type, and the subentites can be of same type as supplied in the
 * key or any other type.
 * 
 */
public interface SubEntitiesFindable {
    /**
     * <b>Description</b>
     * <p>
     * Useful to discover entities that are considered as "sub" with respect to
     * the specified entity key (can be non-identity entity).
     * 
     * 
     * @param key
     *            Non-<code>null</code> primary key of an entity; entity could
     *            be of any type.
     * @return {@link DataProviderSearchResult} which encapsulates the keys of
     *         the entities that can be seen as children of the entity identified
     *         by the key.
     * 
     */

    DataProviderSearchResult findSubEntities(String key);
}
