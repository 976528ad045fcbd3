/*
 * Records one failed operation: the parameters it was given, the Throwable that stopped it and an
 * optional id, which stays null when the two-argument constructor is used.
 */
package oracle.iam.platform.entitymgr.vo;

import java.util.HashMap;

public class FailedResult {
	private HashMap<String, Object> params;
	private Throwable reason;
	private String id;

	public FailedResult(HashMap<String, Object> params, Throwable reason) {
		this.params = params;
		this.reason = reason;
	}

	public FailedResult(String id, HashMap<String, Object> params,
			Throwable reason) {
		this(params, reason);
		this.id = id;
	}

	public HashMap<String, Object> getParams() {
		return this.params;
	}

	public Throwable getReason() {
		return this.reason;
	}

	public String getId() {
		return this.id;
	}
}
