package oracle.iam.platform.entitymgr.vo;

/**
 * ConnectivityException signals a failed communication to a source, wrapping the underlying exception.
 *
 */
public class ConnectivityException extends Exception {
	
	
	public ConnectivityException (Exception ex)
	{
		super (ex);			
	}
	
}
