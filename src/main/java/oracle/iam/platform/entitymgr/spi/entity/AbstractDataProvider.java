package oracle.iam.platform.entitymgr.spi.entity;

import java.util.HashMap;
import java.util.List;

/**
 * An abstract class to facilitate development of a Data Provider class. This is
 * a partial implementation of the DataProvider interface. The classes
 * created by ESP developers can subclass this class if they do not want to
 * implement the full set of methods necessary when directly implementing the
 * DataProvider interface. Some of the methods implemented are
 * 'placeholders' that return null values and are to be overridden in a subclass
 * if a value needs to be returned.
 */
public abstract class AbstractDataProvider implements DataProvider
{

   public void initialize(Repository repository, HashMap<String, Object> config,
         HashMap<String, DataProvider> childEntityProviders)
   {

   }

   @Override
   public boolean isCapable(Class cap)
   {
      return false;
   }

   @Override
   public List<Class> listAllCapabilities()
   {
      // override it to list the capabilities
      return null;
   }

   @Override
   public Object getCapability(Class cap)
   {
      return this;
   }

}
