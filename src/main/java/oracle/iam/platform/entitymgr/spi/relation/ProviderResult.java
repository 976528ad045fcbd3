package oracle.iam.platform.entitymgr.spi.relation;

/**
 * This class tracks the status of a Entity Operation. Because every operation needs
 * to return the status, this class has been implemented to pass back status.
 * 
 */
public abstract class ProviderResult {
	private Status m_status;
	private String m_error;
	private Throwable m_reason;
	
	public static enum Status {
		SUCCESS, FAILURE, PENDING;
	}
	
	/**
	 * Creates a result instance with the given status
	 * @param status status of the operation
	 */
	protected ProviderResult(Status status) {
		setStatus(status);
		m_error = null;
	}

	/**
	 * Creates a status instance with a reason
	 * @param status status of the operation
	 * @param reason a throwable that gives out details about failure
	 */
	protected ProviderResult(Status status, Throwable reason) {
		setStatus(status);
		setReason(reason);
		m_error = null;
	}

	/**
	 * gets the status of the operation.
	 * 
	 * @see Status
	 */
	public Status getStatus() {
		return m_status;
	}

	/**
	 * status of the operation
	 * @param status
	 */
	public void setStatus(Status status) {
		m_status = status;
	}

	/**
	 * Gets the error message of the operation, if any.
	 * @return the error message
	 */
	public String getError() {
		return m_error;
	}
	
	
	public void setError(String mesg) {
		m_error = mesg;
	}
	
	/**
	 * If state = FAILURE, then it is expected that an exception of some type is 
	 * set here
	 * @return a throwable instance
	 */
	public Throwable getReason() {
		return m_reason;
	}

	/**
	 * The operation can set the exception to provide more details when the
	 * operation fails.
	 * @param reason type of the exception.
	 */
	public void setReason(Throwable reason) {
		this.m_reason = reason;
	}
}
