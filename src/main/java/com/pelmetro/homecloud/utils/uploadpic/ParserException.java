/*
 * Checked exception that AuthToken.parse throws for unparseable token strings.
 */
package com.pelmetro.homecloud.utils.uploadpic;

public class ParserException extends Exception {
	public ParserException(String message) {
		super(message);
	}

}
