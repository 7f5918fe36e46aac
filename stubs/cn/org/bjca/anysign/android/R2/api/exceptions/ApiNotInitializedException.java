// Stand-in for the BJCA AnySign signature SDK: thrown when a signature call cannot be done (ApiNotInitializedException).
package cn.org.bjca.anysign.android.R2.api.exceptions;

public class ApiNotInitializedException extends Exception {
	public ApiNotInitializedException(String message) {
		super(message);
	}
}
