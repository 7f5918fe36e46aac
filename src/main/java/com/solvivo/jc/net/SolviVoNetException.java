/*
 * Unchecked exception offering RuntimeException's four usual constructors; each one that takes
 * arguments passes its message and cause unchanged to the superclass.
 */
package com.solvivo.jc.net;

public class SolviVoNetException extends RuntimeException {

	public SolviVoNetException() {
	}

	public SolviVoNetException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public SolviVoNetException(String detailMessage) {
		super(detailMessage);
	}

	public SolviVoNetException(Throwable throwable) {
		super(throwable);
	}

}
