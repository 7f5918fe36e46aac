// Stand-in for the BJCA AnySign signature SDK: thrown when a signature call cannot be done (DocumentNotSpecifiedException).
package cn.org.bjca.anysign.android.R2.api.exceptions;

public class DocumentNotSpecifiedException extends Exception {
	public DocumentNotSpecifiedException(String message) {
		super(message);
	}
}
