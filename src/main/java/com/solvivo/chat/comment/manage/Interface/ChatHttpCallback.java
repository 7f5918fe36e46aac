/*
 * Defines the three stages of a request: start, a result object on success, or the exception that
 * ended it.
 */
package com.solvivo.chat.comment.manage.Interface;

public interface ChatHttpCallback{

	public void onStart();

	public void onSuccess(Object obj);

	public void onFailure(Exception e);

}
