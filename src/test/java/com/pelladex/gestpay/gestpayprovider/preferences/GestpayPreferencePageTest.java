/*
 * Tests the preference page by building it on a bare Shell, typing into its fields through
 * synthetic events and pressing OK. It then imports through GestpayManagerTest's helpers to check
 * that stored values reach the manager. Each test gets a fresh page under the Italian locale, and
 * the shared preference node carries values from one test to the next.
 */
package com.pelladex.gestpay.gestpayprovider.preferences;

import static com.pelladex.gestpay.gestpayprovider.GestpayManagerTest.importMarch;
import static com.pelladex.gestpay.gestpayprovider.GestpayManagerTest.row;
import static com.pelladex.gestpay.gestpayprovider.GestpayManagerTest.settings;
import static com.pelladex.gestpay.gestpayprovider.GestpayManagerTest.writeZip;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.pelladex.gestpay.gestpayprovider.GestpayManagerTest;
import com.pelladex.gestpay.gestpayprovider.data.GestpayPaymentInfo;

/** Drives the page as the preference dialog does, on a Shell. */
public class GestpayPreferencePageTest {

	private Shell shell;
	private GestpayPreferencePage page;
	/**
	 * Holds the text fields and check boxes in depth-first order, which is why directory, fee and
	 * the check box are read at indexes 0, 1 and 2.
	 */
	private final List<Control> controls = new ArrayList<Control>();

	@BeforeClass
	public static void startRuntime() throws Exception {
		GestpayManagerTest.startRuntime();
	}

	@Before
	public void openPage() {
		// Under the Italian locale a comma is the decimal mark, so the fee and amount are typed as
		// 1,5 and 10,05.
		Locale.setDefault(Locale.ITALY);
		shell = new Shell(Display.getDefault());
		page = new GestpayPreferencePage();
		// Calls init before createControl, in the order the dialog uses.
		page.init(null);
		page.createControl(shell);
		controls.clear();
		collect(page.getControl());
	}

	@After
	public void closePage() {
		shell.dispose();
	}

	private void collect(Control control) {
		// Check boxes are found by the SWT.CHECK style bit; composites are then walked so nested
		// fields are found too.
		if (control instanceof Text || (control.getStyle() & SWT.CHECK) != 0) {
			controls.add(control);
		}
		if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren()) {
				collect(child);
			}
		}
	}

	private Text directory() {
		return (Text) controls.get(0);
	}

	private Text fee() {
		return (Text) controls.get(1);
	}

	/**
	 * Types the text and leaves the field, as a user does: the fee is checked on key release, the
	 * directory on focus lost.
	 */
	private void type(Text text, String value) {
		text.setText(value);
		// Firing both events on every field covers whichever check the field uses.
		text.notifyListeners(SWT.KeyUp, new Event());
		text.notifyListeners(SWT.FocusOut, new Event());
	}

	@Test
	public void okStoresWhatTheManagerReads() throws Exception {
		File dir = Files.createTempDirectory("gestpay").toFile();
		// 10,05 parses as 10.05, so with a fee of 1,5 the fee is 0.15075, which rounds to 0.15.
		File zip = writeZip(dir, "page.zip", row("123", "ABC", "2026-03-10 09:00:00", "10,05"));
		type(directory(), dir.getPath());
		type(fee(), "1,5");
		((Button) controls.get(2)).setSelection(true);
		assertTrue(page.performOk());

		// The fee is stored with a dot whatever the locale, so the manager reads the same value
		// under any locale.
		assertEquals("1.5", settings().get(GestpayPreferences.GESTPAY_FEE, null));
		List<GestpayPaymentInfo> payments = importMarch();
		assertEquals(1, payments.size());
		assertEquals(new BigDecimal("0.15"), payments.get(0).getFee());
		assertTrue(zip.exists());
	}

	@Test
	public void feeIsCheckedLoadedAndStored() throws Exception {
		File dir = Files.createTempDirectory("gestpay").toFile();
		writeZip(dir, "page.zip", row("123", "ABC", "2026-03-10 09:00:00", "10,05"));
		type(directory(), dir.getPath());
		type(fee(), "abc");
		assertFalse(page.isValid());
		assertNotNull(page.getErrorMessage());

		// An empty fee is valid, is stored as an empty string and gives a zero fee with two
		// decimals.
		type(fee(), "");
		assertTrue(page.isValid());
		assertTrue(page.performOk());
		assertEquals("", settings().get(GestpayPreferences.GESTPAY_FEE, ""));
		assertEquals(new BigDecimal("0.00"), importMarch().get(0).getFee());

		settings().put(GestpayPreferences.GESTPAY_FEE, "1.5");
		closePage();
		openPage();
		// Reopening the page loads the stored 1.5 and shows it as 1,5 under the Italian locale.
		assertEquals("1,5", fee().getText());
	}
}
