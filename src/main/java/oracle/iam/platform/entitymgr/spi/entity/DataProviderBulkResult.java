package oracle.iam.platform.entitymgr.spi.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Result from a Bulk operation. This provides the status of the total bulk operation
 * status plus the collection of status results for the individual items in the bulk
 * operation.
 *
 */
public class DataProviderBulkResult extends DataProviderResult
{
   private ArrayList<DataProviderResult> resultList = new ArrayList<DataProviderResult>();
   private Map<String, Object> returnValues = new HashMap<String, Object>();

   public DataProviderBulkResult(Status status)
   {
      super(status);
   }

   public void add(DataProviderResult result)
   {
      resultList.add(result);
   }

   public DataProviderResult[] getResult()
   {
      return resultList.toArray(new DataProviderResult[0]);
   }

   public Map<String, Object> getReturnValues()
   {
      return returnValues;
   }

   public void setReturnValues(Map<String, Object> returnValues)
   {
      this.returnValues = returnValues;
   }

   public void addReturnValue(String key, Object value)
   {
      this.returnValues.put(key, value);
   }

}
