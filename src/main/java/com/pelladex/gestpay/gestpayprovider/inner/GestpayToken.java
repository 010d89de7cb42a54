/*
 * Immutable key holding the directory, fee percentage and test flag. GestpayManager caches one
 * manager per distinct key, so equals and hashCode must both cover all three fields.
 */
package com.pelladex.gestpay.gestpayprovider.inner;

import java.math.BigDecimal;

public class GestpayToken {

	private final String gestpayDirectory;
	private final BigDecimal feePercentage;
	private final boolean testEnviroment;

	public GestpayToken(String gestpayDirectory, BigDecimal feePercentage, boolean testEnviroment) {
		super();
		this.gestpayDirectory = gestpayDirectory;
		this.feePercentage = feePercentage;
		this.testEnviroment = testEnviroment;
	}

	public String getGestpayDirectory() {
		return gestpayDirectory;
	}

	public BigDecimal getFeePercentage() {
		return feePercentage;
	}

	public boolean isTestEnviroment() {
		return testEnviroment;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// BigDecimal's equals and hashCode take scale into account, so fees of 1.5 and 1.50 give
		// different tokens and so separate cached managers.
		result = prime * result + ((feePercentage == null) ? 0 : feePercentage.hashCode());
		result = prime * result + ((gestpayDirectory == null) ? 0 : gestpayDirectory.hashCode());
		// 1231 and 1237 are the values Boolean.hashCode uses for true and false.
		result = prime * result + (testEnviroment ? 1231 : 1237);
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Because this compares classes rather than using instanceof, an instance of a subclass
		// never equals a plain GestpayToken.
		if (getClass() != obj.getClass())
			return false;
		GestpayToken other = (GestpayToken) obj;
		if (feePercentage == null) {
			if (other.feePercentage != null)
				return false;
		} else if (!feePercentage.equals(other.feePercentage))
			return false;
		if (gestpayDirectory == null) {
			if (other.gestpayDirectory != null)
				return false;
		} else if (!gestpayDirectory.equals(other.gestpayDirectory))
			return false;
		if (testEnviroment != other.testEnviroment)
			return false;
		return true;
	}
}
