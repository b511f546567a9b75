/*
 * Stand-in for the IM service SDK's checked exception: thrown when a call to the service fails.
 */
package com.easemob.exceptions;

public class EaseMobException extends Exception {

	public EaseMobException(String message) {
		super(message);
	}
}
