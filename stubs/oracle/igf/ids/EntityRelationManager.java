/* Stand-in for Oracle Identity Governance Framework IDS API (oracle.igf.ids.EntityRelationManager): the profile's relationships between entities (memberships, role hierarchy, manager), kept as attribute values of the entries; a relationship's attribute "principal" stands for the DN. */
package oracle.igf.ids;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import com.unboundid.ldap.sdk.Filter;
import com.unboundid.ldap.sdk.Modification;
import com.unboundid.ldap.sdk.ModificationType;

import oracle.igf.ids.config.EntityDef;
import oracle.igf.ids.config.EntityRelationship;

public class EntityRelationManager {

    private final IdentityDirectory directory;

    EntityRelationManager(IdentityDirectory directory) {
        this.directory = directory;
    }

    public List<EntityRelationship> getEntityRelationships() {
        return directory.relationships();
    }

    public void createEntityRelationship(String relationship, Entity fromEntity, Entity toEntity,
        CreateOptions options) throws IDSException {
        modifyLink(ModificationType.ADD, relationship, fromEntity, toEntity);
    }

    public void deleteEntityRelationship(String relationship, Entity fromEntity, Entity toEntity,
        DeleteOptions options) throws IDSException {
        modifyLink(ModificationType.DELETE, relationship, fromEntity, toEntity);
    }

    private void modifyLink(ModificationType type, String relationship, Entity fromEntity, Entity toEntity)
        throws IDSException {
        String[] link = link(relationship, fromEntity, toEntity);
        List<Modification> mods = new ArrayList<Modification>();
        mods.add(new Modification(type, link[1], link[2]));
        directory.modify(link[0], mods);
    }

    public boolean entityRelationExists(String relationship, Entity fromEntity, Entity toEntity,
        ReadOptions options) throws IDSException {
        String[] link = link(relationship, fromEntity, toEntity);
        return directory.compare(link[0], link[1], link[2]);
    }

    public ResultSet<Entity> searchEntityRelationship(String relationship, Entity fromEntity, int nestedLevels,
        SearchFilter filter, SearchOptions options) throws IDSException {
        return related(directory.relationship(relationship), fromEntity.getPrincipal().getName(), nestedLevels, filter,
            options);
    }

    /**
     * @param fromEntityId the key of the entity the relationship starts from
     */
    public ResultSet<Entity> searchEntityRelationship(String relationship, String fromEntityId, int nestedLevels,
        SearchFilter filter, SearchOptions options) throws IDSException {
        EntityRelationship rel = directory.relationship(relationship);
        EntityDef from = directory.entity(rel.getFromEntity());
        ReadOptions all = new ReadOptions();
        all.setSearchBase("");
        String dn = directory.searchOne(from, directory.keyAttr(from), fromEntityId, all).getPrincipal().getName();
        return related(rel, dn, nestedLevels, filter, options);
    }

    /**
     * @return the entry, attribute and value that hold the relationship between the two entities
     */
    private String[] link(String relationship, Entity from, Entity to) throws IDSException {
        EntityRelationship rel = directory.relationship(relationship);
        if (!from.entityDef.getName().equals(rel.getFromEntity()) || !to.entityDef.getName().equals(rel.getToEntity())) {
            throw new IDSException("Relationship " + relationship + " joins " + rel.getFromEntity() + " to "
                + rel.getToEntity() + ", not " + from.entityDef.getName() + " to " + to.entityDef.getName());
        }
        String fromDN = from.getPrincipal().getName();
        String toDN = to.getPrincipal().getName();
        if (IdentityDirectory.PRINCIPAL.equalsIgnoreCase(rel.getToAttr())) {
            return new String[] { fromDN, rel.getFromAttr(), toDN };
        }
        if (IdentityDirectory.PRINCIPAL.equalsIgnoreCase(rel.getFromAttr())) {
            return new String[] { toDN, rel.getToAttr(), fromDN };
        }
        return new String[] { fromDN, rel.getFromAttr(), String.valueOf(to.getAttribute(rel.getToAttr()).get(0)) };
    }

    /**
     * The entities of the relationship's target reached from the entry, through nestedLevels levels (0 or
     * less: all) of groups: a group reached leads on as the entry did.
     */
    private ResultSet<Entity> related(EntityRelationship rel, String fromDN, int nestedLevels, SearchFilter filter,
        SearchOptions options) throws IDSException {
        EntityDef to = directory.entity(rel.getToEntity());
        Set<String> seen = new HashSet<String>();
        seen.add(IdentityDirectory.normalize(fromDN));
        List<Filter> keys = new ArrayList<Filter>();
        List<com.unboundid.ldap.sdk.Entry> level = new ArrayList<com.unboundid.ldap.sdk.Entry>();
        level.add(directory.entry(fromDN));
        if (level.get(0) == null) {
            throw new IDSException("No entity " + fromDN);
        }
        for (int depth = 1; !level.isEmpty() && (nestedLevels <= 0 || depth <= nestedLevels); depth++) {
            List<com.unboundid.ldap.sdk.Entry> next = new ArrayList<com.unboundid.ldap.sdk.Entry>();
            for (com.unboundid.ldap.sdk.Entry from : level) {
                for (com.unboundid.ldap.sdk.Entry reached : directory.step(rel, from)) {
                    if (!seen.add(IdentityDirectory.normalize(reached.getDN()))) {
                        continue;
                    }
                    if (directory.isOf(to, reached)) {
                        keys.add(Filter.createEqualityFilter(directory.keyAttr(to),
                            reached.getAttributeValue(directory.keyAttr(to))));
                    }
                    if (directory.isGroup(reached)) {
                        next.add(reached);
                    }
                }
            }
            level = next;
        }
        if (keys.isEmpty()) {
            return new IdentityDirectory.Results<Entity>(directory, to, new ArrayList<com.unboundid.ldap.sdk.Entry>());
        }
        Filter found = Filter.createORFilter(keys);
        if (filter != null && filter.getFilter() != null) {
            found = Filter.createANDFilter(found, filter.getFilter());
        }
        return directory.search(to, found, options);
    }
}
