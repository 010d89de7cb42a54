/*
 * Lists payment methods; every payment the Gestpay import returns carries the single constant.
 */
package com.pelladex.ebay.utils;

/**
 * How a payment was made.
 */
public enum PaymentMethod {
	INTEGRATED_MERCHANT_CREDIT_CARD
}
