// Stand-in for the BJCA AnySign signature SDK: thrown when a signature call cannot be done (ConfigNotFoundException).
package cn.org.bjca.anysign.android.R2.api.exceptions;

public class ConfigNotFoundException extends Exception {
	public ConfigNotFoundException(String message) {
		super(message);
	}
}
