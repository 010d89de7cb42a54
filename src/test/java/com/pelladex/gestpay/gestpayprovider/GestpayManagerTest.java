/*
 * Tests the Gestpay import end to end. The helpers write tab-separated rows into zips in a
 * temporary folder, point the shared preference node at that folder, and read March 2026 back
 * through GestpayManager. The checks cover which rows become payments, how amounts and fees are
 * parsed and rounded, when zips are deleted, which settings are refused and when the factory
 * reuses a manager. One configuration node serves the whole JVM, so each test sets whatever it
 * relies on.
 */
package com.pelladex.gestpay.gestpayprovider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.eclipse.core.runtime.adaptor.EclipseStarter;
import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.junit.BeforeClass;
import org.junit.Test;
import org.osgi.service.prefs.Preferences;

import com.pelladex.ebay.exception.GestpayContextException;
import com.pelladex.ebay.utils.PaymentMethod;
import com.pelladex.gestpay.gestpayprovider.data.GestpayPaymentInfo;
import com.pelladex.gestpay.gestpayprovider.example.GestpayHost;
import com.pelladex.gestpay.gestpayprovider.preferences.GestpayPreferences;

public class GestpayManagerTest {

	/**
	 * Has the same seven columns as row, but with no date or number in them, so the import drops
	 * it just as it drops BADDATE.
	 */
	private static final String HEADER = "Codice Esercente\tx\tRiferimento\tx\tx\tData\tImporto";

	/** Starts the runtime once per JVM, before GestpayManager is loaded, as the host does. */
	@BeforeClass
	public static void startRuntime() throws Exception {
		// The guard lets both test classes call this in one JVM, with only the first call starting
		// the framework.
		if (!EclipseStarter.isRunning()) {
			GestpayHost.startRuntime(Files.createTempDirectory("configuration").toString());
		}
	}

	/** The node that GestpayPreferencePage saves to. */
	public static Preferences settings() {
		return ConfigurationScope.INSTANCE.getNode("com.pelladex.gestpay.gestpayprovider");
	}

	/** Writes a zip whose entries hold the given texts, one entry each. */
	public static File writeZip(File dir, String name, String... entries) throws Exception {
		File file = new File(dir, name);
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
			for (int i = 0; i < entries.length; i++) {
				out.putNextEntry(new ZipEntry("rows" + i + ".txt"));
				out.write(entries[i].getBytes(StandardCharsets.UTF_8));
			}
		}
		return file;
	}

	public static String row(String merchant, String reference, String date, String amount) {
		// Merchant, reference, date and amount sit in columns 1, 3, 6 and 7, with x filling the
		// rest; the trailing newline lets rows be joined into one entry.
		return merchant + "\tx\t" + reference + "\tx\tx\t" + date + "\t" + amount + "\n";
	}

	public static List<GestpayPaymentInfo> importMarch() throws Exception {
		// Both bounds fall at midnight; DEF, dated exactly at the upper bound, is still imported,
		// so the range includes its end.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Calendar from = Calendar.getInstance();
		from.setTime(format.parse("2026-03-01 00:00:00"));
		Calendar to = Calendar.getInstance();
		to.setTime(format.parse("2026-03-31 00:00:00"));
		List<GestpayPaymentInfo> payments = GestpayManager.managerFactory().getPayments(from, to);
		payments.sort((a, b) -> a.getId().compareTo(b.getId()));
		return payments;
	}

	private static List<String> describe(List<GestpayPaymentInfo> payments) {
		List<String> lines = new ArrayList<String>();
		for (GestpayPaymentInfo info : payments) {
			assertEquals(PaymentMethod.INTEGRATED_MERCHANT_CREDIT_CARD, info.getPaymentMethod());
			// BigDecimal.toString keeps each value's scale, so the amount parsed from 3 prints as
			// 3 while fees print with two decimals.
			lines.add(info.getId() + " " + info.getAmount() + " " + info.getFee());
		}
		return lines;
	}

	@Test
	public void importsRowsInRangeAndDeletesZipsUnlessTestEnvironment() throws Exception {
		Locale.setDefault(Locale.US);
		File dir = Files.createTempDirectory("gestpay").toFile();
		// From this entry only ABC is imported: OUT lies one second before the range, SHORT has no
		// amount column, and BADDATE and BADAMOUNT fail to parse, none of them failing the import.
		// The spaces around 123 and ABC are trimmed.
		File first = writeZip(dir, "first.zip", HEADER + "\n" + row(" 123 ", " ABC ", "2026-03-01 00:00:00", "10.05")
				+ row("123", "OUT", "2026-02-28 23:59:59", "5") + "123\tx\tSHORT\tx\tx\t2026-03-02 10:00:00\n"
				+ row("123", "BADDATE", "not a date", "5") + row("123", "BADAMOUNT", "2026-03-02 10:00:00", "abc"));
		// The upper-case extension is still read, and both entries are imported; rows.txt is
		// ignored because it is not a zip.
		File second = writeZip(dir, "second.ZIP", row("123", "DEF", "2026-03-31 00:00:00", "1,234.5"),
				row("456", "GHI", "2026-03-15 12:30:00", "3"));
		File other = new File(dir, "rows.txt");
		Files.write(other.toPath(), row("123", "TXT", "2026-03-02 10:00:00", "5").getBytes(StandardCharsets.UTF_8));
		settings().put(GestpayPreferences.GESTPAY_DIRECTORY, dir.getPath());
		settings().put(GestpayPreferences.GESTPAY_FEE, "1.5");

		// Ids join merchant and reference with an underscore, and fees are 1.5% rounded to cents:
		// 10.05 gives 0.15075, so 0.15; 1234.5 gives 18.5175, so 18.52; 3 gives 0.045, so 0.05,
		// with halves rounding up.
		List<String> expected = List.of("123_ABC 10.05 0.15", "123_DEF 1234.5 18.52", "456_GHI 3 0.05");
		settings().putBoolean(GestpayPreferences.GESTPAY_TEST_ENV, true);
		assertEquals(expected, describe(importMarch()));
		assertTrue(first.exists() && second.exists());

		// A zip that fails to read keeps every zip, and a zip with a row outside the range is kept.
		settings().putBoolean(GestpayPreferences.GESTPAY_TEST_ENV, false);
		File corrupt = new File(dir, "corrupt.zip");
		Files.write(corrupt.toPath(), "not a zip".getBytes(StandardCharsets.UTF_8));
		try {
			importMarch();
			fail();
		} catch (GestpayContextException e) {
			assertTrue(first.exists() && second.exists());
		}
		corrupt.delete();
		// With the flag off, the import deletes second.ZIP, whose rows all lie in range, and
		// leaves the non-zip file alone.
		assertEquals(expected, describe(importMarch()));
		assertFalse(second.exists());
		assertTrue(first.exists() && other.exists());
	}

	@Test
	public void refusesMissingDirectory() throws Exception {
		settings().remove(GestpayPreferences.GESTPAY_DIRECTORY);
		try {
			GestpayManager.managerFactory();
			fail();
		} catch (GestpayContextException e) {
			assertEquals("Settare i parametri nelle proprietà prima di procedere", e.getMessage());
		}

		// A directory that is set but does not exist makes the import fail with a message that
		// names the path.
		File missing = new File(Files.createTempDirectory("gestpay").toFile(), "missing");
		settings().put(GestpayPreferences.GESTPAY_DIRECTORY, missing.getPath());
		try {
			importMarch();
			fail();
		} catch (GestpayContextException e) {
			assertEquals("La directory " + missing.getPath() + " è inesistente o non valida", e.getMessage());
		}
	}

	@Test
	public void cachesOneManagerPerSettings() throws Exception {
		settings().put(GestpayPreferences.GESTPAY_DIRECTORY, Files.createTempDirectory("gestpay").toString());
		settings().put(GestpayPreferences.GESTPAY_FEE, "1.5");
		GestpayManager manager = GestpayManager.managerFactory();
		assertSame(manager, GestpayManager.managerFactory());

		settings().put(GestpayPreferences.GESTPAY_FEE, "2");
		// A changed fee makes the factory build a new manager instead of returning the cached one.
		assertNotSame(manager, GestpayManager.managerFactory());
	}
}
