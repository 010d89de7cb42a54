/*
 * Reads the Gestpay directory, fee percentage and test flag from the configuration-scope store
 * that GestpayPreferencePage writes to. It keeps them in fields that refreshPreferences updates.
 * The getters return the values as of the last refresh.
 */
package com.pelladex.gestpay.gestpayprovider.preferences;

import java.math.BigDecimal;

import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.ui.preferences.ScopedPreferenceStore;

public class GestpayPreferences {
	public static final String GESTPAY_TEST_ENV = "gestpay.test.env";
	public static final String GESTPAY_DIRECTORY = "gestpay.directory";
	public static final String GESTPAY_FEE = "gestpay.fee";

	private boolean gestpayTestEnv = false;
	private String gestpayDirectory = null;
	private BigDecimal gestpayFee = null;

	private ScopedPreferenceStore service = null;

	public ScopedPreferenceStore getService() {
		return service;
	}

	public GestpayPreferences() {
		loadPreferences();
	}

	private void loadPreferences() {
		service = new ScopedPreferenceStore(ConfigurationScope.INSTANCE, "com.pelladex.gestpay.gestpayprovider");
		refreshPreferences();
	}

	public void refreshPreferences() {
		gestpayDirectory = service.getString(GESTPAY_DIRECTORY);
		// A missing fee key reads as an empty string, which this maps to a fee of zero. A stored
		// string that is not numeric throws NumberFormatException.
		gestpayFee = new BigDecimal(service.getString(GESTPAY_FEE).isEmpty() ? "0" : service.getString(GESTPAY_FEE));
		gestpayTestEnv = service.getBoolean(GESTPAY_TEST_ENV);
	}

	public boolean isGestpayTestEnv() {
		return gestpayTestEnv;
	}

	public String getGestpayDirectory() {
		return gestpayDirectory;
	}

	public BigDecimal getGestpayFee() {
		return gestpayFee;
	}
}
