package oracle.iam.platform.entitymgr.spi.entity;

/**
 * Result of a DataProvider operation. This abstract class shows
 * the basics that all Result classes (typically subclasses of this
 * generic one) of DataProvider operations will implement. <br>
 * Status describes the result of a data retrieval from the data repository.
 *
 */
public abstract class DataProviderResult
{
   /**
    * Status is either success, failed, or pending (i.e., will be returned the
    * next time the caller calls get). All data providers guarantee atomicity
    * of the lookup within the data repository. The data provider may also
    * semantic optimization and the Status variable indicates success or failure
    * of those data provider specific optimizations.
    * .
    * For example, a ConnectorManager returns success when the request is passed
    * to the Connector Server successfully. In this case, PENDING will be
    * returned indicating that the operation succeeded locally to the data
    * provider. Provisioning on the external connected system may eventually
    * fail.
    */
   public enum Status
   {
      SUCCESS, FAILURE, PENDING
   }

   /*
    * Status
    */
   private Status     m_status;
   /*
    * The String to store the error message
    */
   private String     m_error;
   /*
    * The Throwable reference
    */
   private Throwable  throwable;
   private String     id;

   /**
    * Construct an Result. The Status must be SUCCESS, FAILED or PENDING
    *
    * @param status the Status of the operation
    */
   protected DataProviderResult(Status status)
   {
      setStatus(status);
      // Set the error to null
      m_error = null;
   }

   /**
    * Construct an Result. The Status must be FAILED
    *
    * @param status the Status of the operation
    * @param reason the reason for this failure
    */
   protected DataProviderResult(Status status, Throwable reason)
   {
      setStatus(status);
      m_error = reason == null ? null : reason.getMessage();
      throwable = reason;
   }

   /**
    * Get this Result's Status.
    *
    * @return status the Status of the result.
    */
   public Status getStatus()
   {
      return m_status;
   }
   
   /**
    * Sets the Status
    *
    * @param status the status of the operation
    */
   public void setStatus(Status status)
   {
      m_status = status;
   }

   /**
    * Get this Result's Error String.
    *
    * @return m_error the error String.
    */
   public String getError()
   {
      return m_error;
   }
   /**
    * Sets this Result's error.
    *
    * @param error the error message.
    */
   public void setError(String error)
   {
      this.m_error = error;
   }
   /**
    * Returns the Exception
    * @return reason the Cause of this Throwable
    */
   public Throwable getCause()
   {
      return throwable;
   }

   /**
    * Gets the ID
    * @return the ID
    */
   public String getId()
   {
      return id;
   }
   /** Sets the ID
    * @param id the ID
    */
   public void setId(String id)
   {
      this.id = id;
   }
   /**
    * Sets the reason (Exception reference)
    * @param reason the throwable reason.
    */
   public void setReason(Throwable reason)
   {
      this.throwable = reason;
   }
}
