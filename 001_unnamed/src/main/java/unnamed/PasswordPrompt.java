package unnamed;

import com.ralvavex.j2me.gui.MainMidlet;

import javax.microedition.lcdui.Display;

/**
 * Shows a password dialog and hands the result back to a waiting background thread.
 */
public final class PasswordPrompt extends PasswordCodec implements InputListener {

	public static String propertyName;

	public static MainMidlet midlet;

private static int promptRequestCode = 1;

private String password;

private Runnable showPrompt = new Runnable() {
	public final void run() {
		InputDialog dialog = new InputDialog(midlet, getRequestCode(), "Password protected:", InputDialog.PASSWORD, PasswordPrompt.this);
		dialog.addField("Your password:", "", 30);
		dialog.show();
	}
};

public final void onDialogResult(int requestCode, boolean active, InputDialog dialog) {
	if (requestCode == promptRequestCode) {
		if (active) {
			password = dialog.getText();
		} else {
			// Cancel yields "" so a cancelled dialog differs from the initial null.
			password = "";
		}
		// Wakes the thread blocked in askPassword; notify must hold this object's monitor.
		synchronized (this) {
			notify();
		}

		return;
	}
}

/**
 * Hash the digits of a system property
 * @return the hash as 8 hexadecimal digits, or null if
 * the property is not set
 */
public final String getStoredHash() {
	String serialized = System.getProperty(propertyName);
	if (serialized == null) {
		return null;
	}
	byte[] encoded = new byte[30];
	// Digits go to every second byte; the others stay zero
	for (int i = 0, pos = 0; i < encoded.length; pos++) {
		// Needs 15 digits in the property. Non-digits are skipped, and a NUL character returns
		// null.
		char c = serialized.charAt(pos);
		if (c >= '0' && c <= '9') {
			encoded[i] = (byte) c;
			i += 2;
		} else if (c == 0) {
			return null;
		}
	}
	int hash = computeHash(encoded);
	char[] result = new char[8];
	// Eight uppercase hex digits, lowest nibble last; 0x1A2B3C4D gives "1A2B3C4D".
	for (int i = 0; i < 8; i++) {
		int b = hash & 0x0000000f;
		result[7 - i] = (char) (b < 10 ? '0' + b : 'A' + b - 10);
		hash >>= 4;
	}
	return new String(result);
}

/**
 * Show a password dialog and wait for the user to enter
 * or cancel.  The dialog is shown on the UI event thread,
 * so this must be called from a background thread.
 * @return The user's password, or an empty string if the dialog was cancelled
 */
public final String askPassword() {
	password = null;
	// callSerially runs the dialog on the UI thread, which must stay free while this thread waits.
	Display.getDisplay(midlet).callSerially(showPrompt);
	synchronized (this) {
		try {
			wait();
		} catch (InterruptedException ex) {
		}
	}
	return password;
}

public static int getRequestCode() {
	return promptRequestCode;
}

}
