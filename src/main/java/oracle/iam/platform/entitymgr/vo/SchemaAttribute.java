/*
 * Describes one schema attribute: name, type, target type, length, precision, required flag and
 * description, all set by the constructor and each changeable through its own setter. Length and
 * precision are Integer objects, so they hold null when the constructor is given null, but their
 * setters take a primitive int and so always store a value.
 */
package oracle.iam.platform.entitymgr.vo;

public class SchemaAttribute
{
   private String m_name;
   private String m_type;
   private String m_targetType;
   private String m_desc;
   private Integer m_len;
   private Integer m_precision;
   private boolean m_required;

   public SchemaAttribute(String name, String type, String targetType, Integer len, 
      Integer precision, boolean required, String desc)
   {
      m_name = name;
      m_type = type;
      m_targetType = targetType;
      m_len = len;
      m_precision = precision;
      m_required = required;
      m_desc = desc;
   }

   public String getName()
   {
      return m_name;
   }

   /**
    * Renaming does not re-key a Schema that already holds this attribute, so lookups there still
    * use the old name.
    */
   public void setName(String name)
   {
      m_name = name;
   }

   public String getType()
   {
      return m_type;
   }

   public void setType(String type)
   {
      m_type = type;
   }

   public String getTargetType()
   {
      return m_targetType;
   }

   public void setTargetType(String targetType)
   {
      m_targetType = targetType;
   }

   public Integer getLength()
   {
      return m_len;
   }

   /**
    * The int is boxed into a new Integer; there is no setter that returns the length to null.
    */
   public void setLength(int len)
   {
      m_len = new Integer(len);
   }

   public Integer getPrecision()
   {
      return m_precision;
   }

   public void setPrecision(int precision)
   {
      m_precision = new Integer(precision);
   }

   public boolean isRequired()
   {
      return m_required;
   }

   public void setRequired(boolean required)
   {
      m_required = required;
   }

   public String getDescription()
   {
      return m_desc;
   }

   public void setDescription(String desc)
   {
      m_desc = desc;
   }
}
