/*
 * Payment record for Gestpay imports; every instance reports integrated merchant credit card as
 * its payment method.
 */
package com.pelladex.gestpay.gestpayprovider.data;

import com.pelladex.ebay.data.PaymentInfo;
import com.pelladex.ebay.utils.PaymentMethod;

public class GestpayPaymentInfo extends PaymentInfo {

	public PaymentMethod getPaymentMethod() {
		return PaymentMethod.INTEGRATED_MERCHANT_CREDIT_CARD;
	}
}
