/*
 * Runs the Gestpay plug-in without the full application. It starts the OSGi runtime on a given
 * configuration area, then either prints the payments in a date range or shows the plug-in's
 * preference page. main starts the runtime first, dispatches on the second argument, and shuts the
 * framework down before it exits with the import's status. The tests reuse startRuntime so that
 * ConfigurationScope preferences work in a plain JVM.
 */
package com.pelladex.gestpay.gestpayprovider.example;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.runtime.adaptor.EclipseStarter;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.jface.preference.PreferenceNode;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.osgi.framework.BundleContext;
import org.w3c.dom.Element;

import com.pelladex.ebay.exception.AEbayException;
import com.pelladex.gestpay.gestpayprovider.GestpayManager;
import com.pelladex.gestpay.gestpayprovider.data.GestpayPaymentInfo;

/**
 * Example host: does the part of the eBay application that loads this plug-in, and of the
 * workbench that shows its preference page, no more.
 * 
 * Usage: GestpayHost CONFIGURATION import FROM TO (dates yyyy-MM-dd), or GestpayHost CONFIGURATION
 * preferences.
 */
public class GestpayHost {

	public static void main(String[] args) throws Exception {
		// The runtime must run before GestpayManager is loaded, as its preferences open the store.
		startRuntime(args[0]);
		// Stays 0 for the preferences command and for any unknown command; only an import that
		// throws AEbayException sets 1.
		int status = 0;
		try {
			if (args[1].equals("import")) {
				status = importPayments(args[2], args[3]);
			} else if (args[1].equals("preferences")) {
				openPreferences();
			}
		} finally {
			// Runs even when the command throws, so the framework is stopped before the exception
			// leaves main and System.exit is skipped.
			EclipseStarter.shutdown();
		}
		System.exit(status);
	}

	/**
	 * Starts Equinox with its configuration area in the given folder, and the preferences service
	 * that ConfigurationScope stands on.
	 */
	public static void startRuntime(String configurationArea) throws Exception {
		Map<String, String> props = new HashMap<String, String>();
		props.put("osgi.configuration.area", configurationArea);
		EclipseStarter.setInitialProperties(props);
		BundleContext context = EclipseStarter.startup(new String[0], null);
		// These internal activators are started by hand on the framework's context; they back the
		// preference service that ConfigurationScope resolves nodes through.
		new org.eclipse.core.internal.preferences.Activator().start(context);
		new org.eclipse.core.internal.runtime.PlatformActivator().start(context);
	}

	private static int importPayments(String from, String to) throws Exception {
		// The dates carry no time, so both bounds fall at local midnight; a malformed date throws
		// ParseException out of main.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		Calendar dateFrom = Calendar.getInstance();
		dateFrom.setTime(format.parse(from));
		Calendar dateTo = Calendar.getInstance();
		dateTo.setTime(format.parse(to));

		try {
			// Prints one line per payment, giving its id, amount, fee and method separated by
			// tabs.
			for (GestpayPaymentInfo info : GestpayManager.managerFactory().getPayments(dateFrom, dateTo)) {
				System.out.println(info.getId() + "\t" + info.getAmount() + "\t" + info.getFee() + "\t"
						+ info.getPaymentMethod());
			}
			return 0;
		} catch (AEbayException e) {
			System.out.println(e.getMessage());
			return 1;
		}
	}

	/**
	 * Opens the page that plugin.xml contributes in a preference dialog; on OK the dialog stores
	 * the fields and saves the page's store.
	 */
	private static void openPreferences() throws Exception {
		Display display = new Display();
		Element page;
		// Takes the first page element of the plugin.xml on the classpath, and its class, name and
		// id attributes then build the page and its node.
		try (InputStream in = GestpayHost.class.getResourceAsStream("/plugin.xml")) {
			page = (Element) DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in)
					.getElementsByTagName("page").item(0);
		}
		// Builds the page through its no-argument constructor, as the workbench does for a
		// contributed page.
		IWorkbenchPreferencePage prefPage = (IWorkbenchPreferencePage) Class.forName(page.getAttribute("class"))
				.getDeclaredConstructor().newInstance();
		// There is no workbench here, so init receives null.
		prefPage.init(null);
		prefPage.setTitle(page.getAttribute("name"));

		PreferenceManager manager = new PreferenceManager();
		manager.addToRoot(new PreferenceNode(page.getAttribute("id"), prefPage));
		new PreferenceDialog(null, manager).open();
		display.dispose();
	}
}
