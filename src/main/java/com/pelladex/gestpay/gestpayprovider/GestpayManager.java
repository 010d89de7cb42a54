/*
 * Hands out one GestpayManager per distinct set of Gestpay settings. managerFactory reads the
 * shared preferences on each call and throws GestpayContextException if no directory is set. It
 * then builds a GestpayToken from the directory, fee and test flag. It returns the manager cached
 * under an equal token, or creates and caches a GestpayManagerImpl.
 */
package com.pelladex.gestpay.gestpayprovider;

import com.pelladex.ebay.exception.AEbayException;
import com.pelladex.ebay.exception.GestpayContextException;
import com.pelladex.gestpay.gestpayprovider.data.GestpayPaymentInfo;
import com.pelladex.gestpay.gestpayprovider.inner.GestpayManagerImpl;
import com.pelladex.gestpay.gestpayprovider.inner.GestpayToken;
import com.pelladex.gestpay.gestpayprovider.preferences.GestpayPreferences;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class GestpayManager {

	private static final Map<GestpayToken, GestpayManager> managers = new HashMap<GestpayToken, GestpayManager>();
	private static final GestpayPreferences prefs = new GestpayPreferences();

	public static GestpayManager managerFactory() throws AEbayException {
		// Reading the settings again first means that changed settings give a new token, and so a
		// new manager.
		prefs.refreshPreferences();
		if ((prefs.getGestpayDirectory() == null) || prefs.getGestpayDirectory().isEmpty()) {
			throw new GestpayContextException("Settare i parametri nelle proprietà prima di procedere");
		}

		GestpayToken t = new GestpayToken(prefs.getGestpayDirectory(), prefs.getGestpayFee(),
				prefs.isGestpayTestEnv());

		GestpayManager mgr = managers.get(t);

		if (mgr != null) {
			return mgr;
		}

		synchronized (managers) {
			mgr = new GestpayManagerImpl(t);

			managers.put(t, mgr);
		}

		return mgr;
	}

	public abstract List<GestpayPaymentInfo> getPayments(Calendar dateFrom, Calendar dateTo) throws AEbayException;
}
