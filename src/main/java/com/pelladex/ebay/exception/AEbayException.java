/*
 * Gives application and provider failures one checked supertype, so a caller can catch them all in
 * one clause; each constructor passes its arguments to Exception.
 */
package com.pelladex.ebay.exception;

/**
 * Base of the checked exceptions raised by the eBay application and its providers.
 */
public abstract class AEbayException extends Exception {

	private static final long serialVersionUID = 1L;

	public AEbayException() {
		super();
	}

	public AEbayException(String message, Throwable cause) {
		super(message, cause);
	}

	public AEbayException(String message) {
		super(message);
	}

	public AEbayException(Throwable cause) {
		super(cause);
	}

}
