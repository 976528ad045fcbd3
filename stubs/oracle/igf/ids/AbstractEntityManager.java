/* Stand-in for Oracle Identity Governance Framework IDS API (oracle.igf.ids.AbstractEntityManager): declarations only for now. */
package oracle.igf.ids;

import oracle.igf.ids.config.AttributeDef;
import oracle.igf.ids.config.EntityDef;

public abstract class AbstractEntityManager {

    public EntityDef getEntityDef() {
        return null;
    }

    public AttributeDef getAttributeDef(String name) {
        return null;
    }

    public EntityCapabilities getCapabilities() {
        return null;
    }
}
