/* Stand-in for Oracle Identity Governance Framework IDS API (oracle.igf.ids.AbstractEntityManager): what the managers of one entity of the profile share. */
package oracle.igf.ids;

import java.security.Principal;

import oracle.igf.ids.config.AttributeDef;
import oracle.igf.ids.config.EntityDef;

public abstract class AbstractEntityManager {

    final IdentityDirectory directory;
    private final String entityName;

    AbstractEntityManager(IdentityDirectory directory, String entityName) {
        this.directory = directory;
        this.entityName = entityName;
    }

    public EntityDef getEntityDef() {
        return directory.getEntitiesConfig().getEntity(entityName);
    }

    /**
     * @return the profile's definition of the logical attribute (attributes are defined for all entities)
     */
    public AttributeDef getAttributeDef(String name) {
        return directory.attributeDef(name);
    }

    public EntityCapabilities getCapabilities() {
        return directory.capabilities(entityName);
    }

    /**
     * @param newContainerDN the container the entity moves to, or null to stay
     */
    public Principal rename(Principal principal, String newName, String newContainerDN, ModifyOptions options)
        throws IDSException {
        return directory.rename(getEntityDef(), principal.getName(), newName, newContainerDN);
    }
}
