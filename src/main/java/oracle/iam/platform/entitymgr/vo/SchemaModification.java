/*
 * Describes one change to a schema attribute: an Operation (Add, Modify or Remove), the attribute
 * name, an optional SchemaAttribute and default value, plus key and index flags. The constructors
 * start with every flag false and no foreign-key reference, and setPrimaryKey and setForeignKey
 * then mark the attribute, each clearing the other so at most one is true. setIndexed is
 * independent of both.
 */
package oracle.iam.platform.entitymgr.vo;

public class SchemaModification
{
   public enum Operation
   {
      Add,
      Modify,
      Remove
   }

   private String m_attrName;
   private Operation m_op;
   private SchemaAttribute m_attr;
   private String m_defaultValue;
   private boolean m_primaryKey;
   private boolean m_indexed;
   private boolean m_foreignKey;
   private String m_fkRefEntity;
   private String m_fkRefAttr;

   public SchemaModification(String attrName, Operation op, SchemaAttribute attr)
   {
      // Delegates with a null default value.
      this(attrName, op, attr, null);
   }

   public SchemaModification(String attrName, Operation op, SchemaAttribute attr,
      String defaultValue)
   {
      m_attrName = attrName;
      m_op = op;
      m_attr = attr;
      m_defaultValue = defaultValue;
      m_primaryKey = false;
      m_indexed = false;
      m_foreignKey = false;
      m_fkRefEntity = null;
      m_fkRefAttr = null;
   }

   public String getAttributeName()
   {
      return m_attrName;
   }

   public Operation getOperation()
   {
      return m_op;
   }

   public SchemaAttribute getAttribute()
   {
      return m_attr;
   }

   public String getDefaultValue()
   {
      return m_defaultValue;
   }

   /**
    * Also clears the foreign-key reference, so calling setForeignKey and then setPrimaryKey leaves
    * getFKRefEntityType and getFKRefAttribute returning null.
    */
   public void setPrimaryKey()
   {
      m_primaryKey = true;
      m_foreignKey = false;
      m_fkRefEntity = null;
      m_fkRefAttr = null;
   }

   public boolean isPrimaryKey()
   {
      return m_primaryKey;
   }

   public void setIndexed()
   {
      m_indexed = true;
   }

   public boolean isIndexed()
   {
      return m_indexed;
   }

   public void setForeignKey(String refEntityType, String refEntityAttr)
   {
      m_foreignKey = true;
      m_fkRefEntity = refEntityType;
      m_fkRefAttr = refEntityAttr;
      m_primaryKey = false;
   }

   public boolean isForeignKey()
   {
      return m_foreignKey;
   }

   public String getFKRefEntityType()
   {
      return m_fkRefEntity;
   }

   public String getFKRefAttribute()
   {
      return m_fkRefAttr;
   }
}
