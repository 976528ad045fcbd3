package oracle.iam.platform.entitymgr.spi.entity;

import java.util.HashMap;

/**
 * A change log entry found by a data provider
 */
public class DataProviderChangelog
{

   private String                  m_changeNumber;
   private String                  m_id;
   private String                  m_dn;
   private ChangeType              m_changeType;
   private EntityMatched             m_entityMatched;
   private HashMap<String, Object> m_data;

   /**
    * Add the enum for ChangeType
    */
   public enum ChangeType
   {
      ADD, MODIFY, DELETE, ADDRMODIFY
   }

   public enum EntityMatched{
      TRUE, FALSE, UNKNOWN
   }

   /**
    * Constructor for Data Provider Changelog
    * @param changeNumber changeNumber
    * @param id id
    * @param dn dn
    * @param changetype change type
    * @param data data
    * @param entitymatched entity match
    */
   public DataProviderChangelog(String changeNumber, String id, String dn, ChangeType changetype,
         HashMap<String, Object> data,EntityMatched entitymatched)
   {
      m_changeNumber = changeNumber;
      m_id = id;
      m_dn = dn;
      m_changeType = changetype;
      m_data = data;
      this.m_entityMatched=entitymatched;
   }
   /**
    * Returns the Change Number
    * @return change number
    */
   public String getChangeNumber()
   {
      return m_changeNumber;
   }

   /**
    * Sets the Change Number
    * @param changeNumber the Change number to set
    */
   public void setChangeNumber(String changeNumber)
   {
      m_changeNumber = changeNumber;
   }

   /**
    * Returns the ID
    * @return the ID
    */
   public String getId()
   {
      return m_id;
   }

   /**
    * Sets the ID
    * @param id the ID to set
    */
   public void setId(String id)
   {
      m_id = id;
   }

   /**
    * Returns the DN
    * @return the DN
    */
   public String getDn()
   {
      return m_dn;
   }

   /**
    * Sets the DN
    * @param dn the DN to set
    */
   public void setDn(String dn)
   {
      this.m_dn = dn;
   }

   /**
    * Returns the ChangeType
    * @return the Change Type
    */
   public ChangeType getChangeType()
   {
      return m_changeType;
   }

   /**
    * Sets the Change Type
    * @param changetype the Change Type to set
    */
   public void setChangeType(ChangeType changetype)
   {
      this.m_changeType = changetype;
   }

   /**
    * Returns the hash map
    * @return data
    */
   public HashMap<String, Object> getData()
   {
      return m_data;
   }

   /**
    * Sets the data
    * @param data the data
    */
   public void setData(HashMap<String, Object> data)
   {
      this.m_data = data;
   }
   /**
    * Returns the Entity Match

    * @return the match
    */
   public EntityMatched getEntityMatched() {
      return m_entityMatched;
   }
   /**
    * Sets the Enity Match
    * @param entityMatched the match to set
    */
   public void setEntityMatched(EntityMatched entityMatched)
   {


      this.m_entityMatched = entityMatched;
   }


}
