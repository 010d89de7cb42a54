/*
 * Carries one payment's id, amount and fee as plain mutable properties, while subclasses supply
 * the payment method, so a payment exists only as a concrete provider type.
 */
package com.pelladex.ebay.data;

import java.math.BigDecimal;

import com.pelladex.ebay.utils.PaymentMethod;

/**
 * A payment as a provider reports it: its id, the amount paid and the fee taken on it.
 */
public abstract class PaymentInfo {

	private String id;
	private BigDecimal amount;
	private BigDecimal fee;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public BigDecimal getAmount() {
		return amount;
	}

	public void setAmount(BigDecimal amount) {
		this.amount = amount;
	}

	public BigDecimal getFee() {
		return fee;
	}

	public void setFee(BigDecimal fee) {
		this.fee = fee;
	}

	/**
	 * Gestpay payments answer INTEGRATED_MERCHANT_CREDIT_CARD, as the import tests assert.
	 */
	public abstract PaymentMethod getPaymentMethod();
}
