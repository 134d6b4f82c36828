package com.lc.ibps.base.core.exception;

/**
 * Stand-in for the IBPS platform's BaseException.
 */
@SuppressWarnings("serial")
public class BaseException extends RuntimeException {

	public BaseException(String message) {
		super(message);
	}

}
