/*
 * Exception the Gestpay code throws when settings are missing, the directory is invalid or
 * payments cannot be read.
 */
package com.pelladex.ebay.exception;

public class GestpayContextException extends AEbayException {

	private static final long serialVersionUID = 1L;

	public GestpayContextException() {
		super();
	}

	public GestpayContextException(String message, Throwable cause) {
		super(message, cause);
	}

	public GestpayContextException(String message) {
		super(message);
	}

	public GestpayContextException(Throwable cause) {
		super(cause);
	}

}
