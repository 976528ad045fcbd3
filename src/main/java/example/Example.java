package example;

import oracle.iam.platform.Platform;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.vo.AttributeDefinition;
import oracle.iam.platform.entitymgr.vo.EntityDefinition;
import oracle.iam.platform.entitymgr.vo.RelationDefinition;

/**
 * Plays the host of the Entity Manager: gets it from the platform and runs a
 * few jobs on the shipped metadata, printing what comes back.
 */
public class Example {

    public static void main(String[] args) throws Exception {
        EntityManager em = Platform.getService(EntityManager.class);

        EntityDefinition user = em.getEntityDefinition("User");
        System.out.println("Entity " + user.getEntityType() + ", child entities " + user.getChildEntityNames());
        for (String name : user.getAttributeNames()) {
            AttributeDefinition attr = user.getAttributeDefinition(name);
            System.out.println("  " + name + " : " + attr.getType() + (attr.isRequired() ? ", required" : "")
                    + (attr.getDefaultValue() != null ? ", default " + attr.getDefaultValue() : ""));
        }
        RelationDefinition membership = em.getRelationDefinition("User", "roles");
        System.out.println("Relation " + membership.getRelationType() + ": " + membership.getEntityType1() + "."
                + membership.getAttributeNameInEntity1() + " <-> " + membership.getEntityType2() + "."
                + membership.getAttributeNameInEntity2() + ", attributes " + membership.getAttributeNames());
    }
}
