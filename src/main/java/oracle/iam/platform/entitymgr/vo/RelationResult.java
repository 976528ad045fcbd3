/*
 * Carries the outcome for one pairing of two entity IDs: the two IDs, an attribute map and an
 * optional Throwable. The three-argument constructor leaves the reason null, while the
 * four-argument one stores whatever is passed, which may also be null.
 */
package oracle.iam.platform.entitymgr.vo;

import java.util.HashMap;

public class RelationResult
{
   private String m_e1ID;
   private String m_e2ID;
   private HashMap<String, Object> m_attrs;
   private Throwable m_reason;

   public RelationResult(String entity1ID, String entity2ID,
      HashMap<String, Object> attrs)
   {
      this.m_e1ID = entity1ID;
      this.m_e2ID = entity2ID;
      this.m_attrs = attrs;
      this.m_reason = null;
   }

   public RelationResult(String entity1ID, String entity2ID,
      HashMap<String, Object> attrs, Throwable reason)
   {
      this.m_e1ID = entity1ID;
      this.m_e2ID = entity2ID;
      this.m_attrs = attrs;
      this.m_reason = reason;
   }

   public String getEntity1ID()
   {
      return this.m_e1ID;
   }

   public String getEntity2ID()
   {
      return this.m_e2ID;
   }

   public HashMap<String, Object> getAttrs()
   {
      // Returns the same map object given to the constructor, so changes made through it are seen
      // by every holder of this result.
      return this.m_attrs;
   }

   public Throwable getReason()
   {
      return this.m_reason;
   }
}
