/*
 * Holds a schema as a map from attribute name to SchemaAttribute, either created empty or wrapping
 * a caller-supplied map.
 */
package oracle.iam.platform.entitymgr.vo;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class Schema
{
   private Map<String, SchemaAttribute> m_attrs;

   public Schema()
   {
      m_attrs = new HashMap<String, SchemaAttribute>();
   }

   public Schema(Map<String, SchemaAttribute> attrs)
   {
      m_attrs = attrs;
   }

   public void addAttribute(SchemaAttribute attr)
   {
      // Keys by the name at the time of adding, so an attribute with an existing name replaces the
      // earlier one.
      m_attrs.put(attr.getName(), attr);
   }

   public Map<String, SchemaAttribute> getAllAttributes()
   {
      return m_attrs;
   }

   public Set<String> getAttributeNames()
   {
      return m_attrs.keySet();
   }

   public SchemaAttribute getAttribute(String name)
   {
      return m_attrs.get(name);
   }
}
