/*
 * Eclipse preference page for the three settings GestpayPreferences reads: the zip directory, the
 * fee percentage and the flag that keeps files after import. Its field editors load from and store
 * into a ScopedPreferenceStore on the same configuration node. The fee uses a nested editor that
 * shows the number in the locale's format but stores a plain decimal string that BigDecimal can
 * parse.
 */
package com.pelladex.gestpay.gestpayprovider.preferences;

import java.io.IOException;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;

import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.DirectoryFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.StringFieldEditor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.preferences.ScopedPreferenceStore;

public class GestpayPreferencePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {

	private ScopedPreferenceStore preferences = new ScopedPreferenceStore(ConfigurationScope.INSTANCE,
			"com.pelladex.gestpay.gestpayprovider");

	public GestpayPreferencePage() {
		super(GRID);
		setPreferenceStore(preferences);
	}

	protected void createFieldEditors() {
		// Create the field editors
		StringFieldEditor stringEditor = new DirectoryFieldEditor(GestpayPreferences.GESTPAY_DIRECTORY,
				"Directory contenente i files gestpay", getFieldEditorParent());
		stringEditor.setTextLimit(StringFieldEditor.UNLIMITED);
		addField(stringEditor);

		// A precision of 5 and a scale of 2 make the formatter show at most three integer digits
		// and two fraction digits.
		stringEditor = new BigDecimalFieldEditor(GestpayPreferences.GESTPAY_FEE, "% commissione Gestpay",
				getFieldEditorParent(), 5, 2);
		stringEditor.setTextLimit(StringFieldEditor.UNLIMITED);
		addField(stringEditor);

		// This is the test flag: while it is set, GestpayManagerImpl.getPayments leaves the zips
		// it has read in place instead of deleting them.
		BooleanFieldEditor boolEditor = new BooleanFieldEditor(GestpayPreferences.GESTPAY_TEST_ENV,
				"Mantenere i files gestpay dopo l'importazione", getFieldEditorParent());
		addField(boolEditor);
	}

	@Override
	public boolean performOk() {
		try {
			// The store is saved here, before super.performOk writes the editors' values into it.
			// An IOException is only printed, and the page still closes as accepted.
			preferences.save();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return super.performOk();
	}

	public void init(IWorkbench workbench) {
	}

	class BigDecimalFieldEditor extends StringFieldEditor {

		private final NumberFormat formatter = new DecimalFormat();

		public BigDecimalFieldEditor(String name, String labelText, Composite parent, int precision, int scale) {
			super(name, labelText, parent);

			formatter.setMaximumFractionDigits(scale);
			formatter.setMaximumIntegerDigits(precision - scale);
		}

		@Override
		protected boolean checkState() {

			Text text = getTextControl();

			if (text == null) {
				return false;
			}

			String nbrTxt = text.getText();

			if (nbrTxt.isEmpty()) {
				clearErrorMessage();
				return true;
			}

			try {
				formatter.parse(nbrTxt);
				clearErrorMessage();
				return true;
			}

			catch (Exception e) {
				showErrorMessage();
				return false;
			}
		}

		@Override
		protected void doLoad() {
			Text text = getTextControl();
			if (text != null) {
				String value = getPreferenceStore().getString(getPreferenceName());
				value = fromPreference(value);
				text.setText(value);
				// Records the displayed text as the old value, so valueChanged only reports later
				// edits.
				oldValue = value;
			}

		}

		@Override
		protected void doLoadDefault() {
			Text text = getTextControl();
			if (text != null) {
				String value = getPreferenceStore().getDefaultString(getPreferenceName());
				value = fromPreference(value);
				text.setText(value);
			}
			valueChanged();
		}

		@Override
		protected void doStore() {
			Text text = getTextControl();
			if (text != null) {
				String value = toPreference(text.getText());
				getPreferenceStore().setValue(getPreferenceName(), value);
			}
		}

		private String fromPreference(String value) {
			if (value.isEmpty()) {
				return value;
			}

			BigDecimal bd = new BigDecimal(value);
			// Example in a locale that uses comma decimals: the stored "1.5" becomes 1.5f and is
			// shown as "1,5". An empty value means unset and is passed through unchanged.
			return formatter.format(bd.floatValue());
		}

		private String toPreference(String value) {
			if (value.isEmpty()) {
				return value;
			}

			try {
				// parse returns a Long or a Double, and its toString gives the stored form: "1,5"
				// becomes "1.5" and "2" stays "2". Text that cannot be parsed throws here,
				// although checkState normally rejects such text first.
				return formatter.parse(value).toString();
			} catch (ParseException e) {
				throw new RuntimeException(e);
			}
		}
	}
}
