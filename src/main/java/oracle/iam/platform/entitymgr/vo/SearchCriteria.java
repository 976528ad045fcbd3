package oracle.iam.platform.entitymgr.vo;

import java.io.Serializable;

/*
 * searchable attribute can be used with following operators:
 * - Operator.EQUAL
 * - Operator.NOT_EQUAL
 * - Operator.IN
 * - Operator.NOT_IN
 *
 * searchable + multi-valued attribute can be used with following operators:
 * - Operator.IN_HIERARCHY
 * - Operator.CONTAINS
 * - Operator.DOES_NOT_CONTAIN
 *
 */
public class SearchCriteria implements Serializable
{
   protected Object m_arg1;
   protected Object m_arg2;
   protected Operator m_operator;

   public enum Operator
   {
      AND, OR, NOT, 
      GREATER_THAN, GREATER_EQUAL, LESS_THAN, LESS_EQUAL, //arg1 is string attribute(in entity), arg2 is string
      CONTAINS, DOES_NOT_CONTAIN, //arg1 is string attribute(in entity), arg2 is string
      BEGINS_WITH, DOES_NOT_BEGIN_WITH, //arg1 is string attribute(in entity), arg2 is string
      ENDS_WITH, DOES_NOT_END_WITH, //arg1 is string attribute(in entity), arg2 is string
      EQUAL, NOT_EQUAL, //arg1 is string attribute(in entity), arg2 is string or int
      IN, NOT_IN, //arg1 is string attribute(in entity), arg2 is a set of string or int

      IN_HIERARCHY, //arg1 is the string attribute (name in entity is value in the hierarchy are stored)
                    //arg2 is a list of string. For example: node 1.1.1's full path is: 1.1/1.1.1.
                    //the valid arge2 search value is:
                    //a. 1.1 (if you want to return the value of 1.1, 1.1.1, 1.1.1.1..etc)
                    //b. 1.1.1 (if you want to return the value of 1.1.1, 1.1.1.1, 1.1.1.1.1...)
                    //etc
      SCOPE,
      RAW_LDAP_QUERY,  //this argument should be a string->string map.
                        //The map contains the attribute name and value of the returned entities.
      
      TABLE_OF_NUMBER,
      UNION_ALL;
   }
 
   public enum Argument
   {
      ParentID;
   }

   public SearchCriteria(Object arg1, Object arg2, Operator operator)
   {
      m_arg1 = arg1;
      m_arg2 = arg2;
      m_operator = operator;
   }

   protected SearchCriteria()
   {
   }

   public Operator getOperator()
   {
      return m_operator;
   }

   public Object getFirstArgument()
   {
      return m_arg1;
   }

   public Object getSecondArgument()
   {
      return m_arg2;
   }

   @Override
   public String toString()
   {
      StringBuffer buff = new StringBuffer("arg1 = (");
      buff.append(m_arg1);
      buff.append(") ");
      buff.append(m_operator);
      buff.append(" arg2 = (");
      buff.append(m_arg2);
      buff.append(")");
      return buff.toString();
   }
}
