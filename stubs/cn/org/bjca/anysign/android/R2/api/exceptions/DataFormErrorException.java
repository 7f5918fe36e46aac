// Stand-in for the BJCA AnySign signature SDK: thrown when a signature call cannot be done (DataFormErrorException).
package cn.org.bjca.anysign.android.R2.api.exceptions;

public class DataFormErrorException extends Exception {
	public DataFormErrorException(String message) {
		super(message);
	}
}
