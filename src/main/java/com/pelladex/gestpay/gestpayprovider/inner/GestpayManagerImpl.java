package com.pelladex.gestpay.gestpayprovider.inner;

import com.pelladex.ebay.exception.AEbayException;
import com.pelladex.ebay.exception.GestpayContextException;
import com.pelladex.gestpay.gestpayprovider.GestpayManager;
import com.pelladex.gestpay.gestpayprovider.data.GestpayPaymentInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

/**
 * Reads payments from the tab-separated text files inside every .zip in the configured directory.
 */
public class GestpayManagerImpl extends GestpayManager {

	private final GestpayToken token;
	private final NumberFormat format = new DecimalFormat();
	private final DateFormat dFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	public GestpayManagerImpl(GestpayToken token) {
		super();
		this.token = token;
	}

	@Override
	public List<GestpayPaymentInfo> getPayments(Calendar dateFrom, Calendar dateTo) throws AEbayException {
		try {
			List<GestpayPaymentInfo> list = new ArrayList<GestpayPaymentInfo>();
			List<File> deletable = new ArrayList<File>();

			File[] files = getFiles(token.getGestpayDirectory());
			for (File file : files) {
				if (parseFile(file, list, dateFrom, dateTo)) {
					deletable.add(file);
				}
			}

			// Outside the test environment, the zips that parseFile allows are deleted once all have
			// been read, so a later call will not import their payments again and a zip that fails to
			// read loses none of the others.
			if (!token.isTestEnviroment()) {
				for (File file : deletable) {
					file.delete();
				}
			}

			return list;
		} catch (Exception e) {
			if (e instanceof AEbayException) {
				throw (AEbayException) e;
			}
			throw new GestpayContextException("Errore in fase di reperimento dei pagamenti", e);
		}
	}

	private boolean parseFile(File file, List<GestpayPaymentInfo> list, Calendar dateFrom, Calendar dateTo)
			throws ZipException, IOException {
		// Every entry in the zip is read as text. Rows that parseLine rejects are dropped without
		// error.
		List<String> outOfRange = new ArrayList<String>();
		ZipFile zFile = new ZipFile(file);

		try {
			Enumeration<? extends ZipEntry> e = zFile.entries();

			while (e.hasMoreElements()) {
				BufferedReader br = new BufferedReader(new InputStreamReader(zFile.getInputStream(e.nextElement())));
				String line;
				while ((line = br.readLine()) != null) {
					GestpayPaymentInfo info = parseLine(line, dateFrom, dateTo, outOfRange);
					if (info != null) {
						list.add(info);
					}
				}
				br.close();
			}
		} finally {
			// Closing the zip also closes the streams of its entries.
			zFile.close();
		}

		// The zip may be deleted only if none of its rows fell outside the range, so those rows
		// can still be imported by a later call.
		return outOfRange.isEmpty();
	}

	private GestpayPaymentInfo parseLine(String line, Calendar dateFrom, Calendar dateTo, List<String> outOfRange) {
		if (line.isEmpty()) {
			return null;
		}

		// Expected columns: 0 merchant code, 2 transaction reference, 5 timestamp, 6 amount. Rows
		// with fewer than 7 columns are skipped.
		String[] values = line.split("\\t");
		if (values.length < 7) {
			return null;
		}

		// Skips the header row.
		if (values[0].equals("Codice Esercente")) {
			return null;
		}

		Date date = null;
		try {
			date = dFormat.parse(values[5]);
		} catch (ParseException e) {
			return null;
		}

		// Both bounds are inclusive: a row stamped exactly at dateFrom or dateTo is kept. A row
		// outside them is added to outOfRange.
		if (dateFrom.getTime().after(date) || dateTo.getTime().before(date)) {
			outOfRange.add(line);
			return null;
		}

		GestpayPaymentInfo info = new GestpayPaymentInfo();

		// The id is "<merchant>_<reference>", trimmed, e.g. "123_ABC".
		info.setId(new StringBuilder(values[0].trim()).append("_").append(values[2].trim()).toString());

		try {
			// The amount is parsed with the default locale's separators, then turned into a
			// BigDecimal through the parsed number's string.
			info.setAmount(new BigDecimal(format.parse(values[6]).toString()));
		} catch (ParseException e) {
			return null;
		}

		// Fee = amount × percentage / 100, rounded half-up to 2 decimals. Example: 10.05 at 1.5%
		// gives 15.075 / 100 = 0.15075, which becomes 0.15.
		info.setFee(info.getAmount().multiply(token.getFeePercentage()).divide(new BigDecimal("100"), 2,
				RoundingMode.HALF_UP));

		return info;
	}

	private File[] getFiles(String dir) throws AEbayException {
		File f = new File(dir);
		if (!f.exists() || !f.isDirectory()) {
			throw new GestpayContextException(new StringBuilder("La directory ").append(dir)
					.append(" è inesistente o non valida").toString());
		}

		return f.listFiles(new FileFilter() {
			@Override
			public boolean accept(File pathname) {
				// The extension match ignores case, so ".zip" and ".ZIP" both count.
				return pathname.getName().toUpperCase().endsWith(".ZIP");
			}
		});
	}
}
