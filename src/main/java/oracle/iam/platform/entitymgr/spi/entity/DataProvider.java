package oracle.iam.platform.entitymgr.spi.entity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The DataProvider is the interface through which all data providers interact
 * with a data repository to find and maintain data. The ESP defines the basic
 * constructs to manage identity data - entities for describing the data (e.g.
 * User, Group, or Empty), repositories for storing the data, and capabilities
 * to define the operations that the repository can perform.
 *
 */
public interface DataProvider
{
   /**
    * enum OperationMode to determine type/mode of operation
    *
    *
    */
   public static enum OperationMode
   {
      SYNCHRONUS, ASYNCHRONUS, BULK
   }

   /** data provider initialization params */
   public static final String ESP_MLS_ATTR_NAMES      = "MLS_ATTR_NAMES";
   public static final String ESP_MR_ATTR_NAMES       = "MR_ATTR_NAMES";
   public static final String ESP_DEFAULT_LOCALE      = "DEFAULT_LOCALE";
   public static final String ESP_ATTR_DATA_TYPES      = "ATTR_DATA_TYPES";
   public static final String ESP_ENTITY_TYPE         = "ESP_ENTITY_TYPE";
   
   
   public static final String ESP_ENTITY_ATTRIBUTES_DEFINITION = "ESP_ENTITY_ATTRIBUTES_DEFINITION";

   //This constant allows a DP writer to have the map of all attributes per DP transporable between 
   //DP instances . Thus ESP Framework can validate that a set of attributes is acceptable to a
   //DP instance. 
   public static final String ESP_ENTITY_ATTRIBUTES_MAP = "ESP_ENTITY_ATTRIBUTES_MAP";
   
   //(FLEX) search string attributes prefix
   public static final String ESP_ENTITY_SEARCHABLE_STRING_PREFIX   = "flex_searchable_string_prefix";
   
   //(FLEX) non searchable string attributes prefix
   public static final String ESP_ENTITY_NON_SEARCHABLE_STRING_PREFIX  = "flex_non_searchable_string_prefix";
   
   //(FLEX) search date attributes prefix
   public static final String ESP_ENTITY_SEARCHABLE_DATE_PREFIX    = "flex_searchable_date_prefix";
   
   //(FLEX) non searchable date attributes prefix
   public static final String ESP_ENTITY_NON_SEARCHABLE_DATE_PREFIX   = "flex_non_searchable_date_prefix";
   
   //(FLEX) search number attributes prefix
   public static final String ESP_ENTITY_SEARCHABLE_NUMBER_PREFIX    = "flex_searchable_number_prefix";
   
   //(FLEX) non searchable number attributes prefix
   public static final String ESP_ENTITY_NON_SEARCHABLE_NUMBER_PREFIX   = "flex_non_searchable_number_prefix";
   
   //(FLEX) blob attributes prefix
   public static final String ESP_ENTITY_BLOB_PREFIX    =  "flex_blob_prefix";
   
   //External identity store hint for keeping the original value
   public static final String ESP_ENTITY_ORIGINAL_SUFFIX = "ORIG";
   
   //External identity store hint for keeping the normalized value
   public static final String ESP_ENTITY_NORMALIZED_SUFFIX = "NORM";
   
   
   /**
    * To initialize the data provider. 
    *
    * @param repository
    *           the repository of the DataProvider
    * @param config
    *           a map containing properties of the DataProvider.
    * @param entityAttributeDefinitons
    *           the attribute definitions of the entity
    * @param childProviders
    *           the data providers of child entities
    */
   
   public void initialize(final Repository repository, final HashMap<String, Object> config, final HashMap<String, Object> entityAttributeDefinitons, final HashMap<String, DataProvider> childProviders);

   /**
    * Indicates if the DataProvider implements a specific Capability.
    *
    * @param c
    *           the Class name of the capability to check.
    * @return true if the DataProvider implements the capability.
    */
   @SuppressWarnings("rawtypes")
   public boolean isCapable(Class c);

   /**
    * List all the capabilities supported by the DataProvider.
    *
    * @return the list of supported capabilities if any, null otherwise.
    *
    */
   @SuppressWarnings("rawtypes")
   public List<Class> listAllCapabilities();

   /**
    * Return the specified capability of this DataProvider.
    *
    * @return the capability requested
    */
   @SuppressWarnings("rawtypes")
   public Object getCapability(Class id);

   /**
    * Return the DataProvider's initialization parameters.
    *
    * @return name/value pairs that were configured when the DataProvider was
    *         initialized.
    *
    */
   public Map<String, Object> getInitParams();
}
