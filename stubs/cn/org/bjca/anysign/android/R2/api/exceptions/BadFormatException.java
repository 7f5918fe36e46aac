// Stand-in for the BJCA AnySign signature SDK: thrown when a signature call cannot be done (BadFormatException).
package cn.org.bjca.anysign.android.R2.api.exceptions;

public class BadFormatException extends Exception {
	public BadFormatException(String message) {
		super(message);
	}
}
