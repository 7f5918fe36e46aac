// Stand-in for the BJCA AnySign signature SDK: thrown when a signature call cannot be done (WrongContextIdException).
package cn.org.bjca.anysign.android.R2.api.exceptions;

public class WrongContextIdException extends Exception {
	public WrongContextIdException(String message) {
		super(message);
	}
}
