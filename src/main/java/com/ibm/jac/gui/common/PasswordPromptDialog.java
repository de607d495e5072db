package com.ibm.jac.gui.common;

import com.ibm.jac.utils.CommonLog;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

/**
 * A modal dialog that asks the user for a password.
 * <p>
 * show() displays the dialog; getPassword() returns what was typed
 * once the user has pressed OK.
 */
public class PasswordPromptDialog {

	private static final String CLASS_NAME = PasswordPromptDialog.class.getName();

	private String title;
	private String prompt;
	private String password;

	/**
	 * Create a password dialog.
	 *
	 * @param title the title of the dialog window
	 * @param prompt the text shown above the password field
	 */
	public PasswordPromptDialog(String title, String prompt) {
		CommonLog.entry(CLASS_NAME, "PasswordPromptDialog");
		this.title = title;
		this.prompt = prompt;
		password = null;
		CommonLog.exit(CLASS_NAME, "PasswordPromptDialog");
	}

	/**
	 * Show the dialog and wait for the user.
	 *
	 * @param parent the component the dialog is centred on, may be null
	 * @return true if the user pressed OK, false if the dialog was cancelled
	 */
	public boolean show(Component parent) {
		CommonLog.entry(CLASS_NAME, "show");
		final JPasswordField field = new JPasswordField(20);
		JPanel panel = new JPanel(new BorderLayout(0, 5));
		panel.add(new JLabel(prompt), BorderLayout.NORTH);
		panel.add(field, BorderLayout.CENTER);
		JOptionPane pane = new JOptionPane(panel, JOptionPane.PLAIN_MESSAGE, JOptionPane.OK_CANCEL_OPTION) {
			private static final long serialVersionUID = 1L;

			// the user types the password straight away
			public void selectInitialValue() {
				field.requestFocusInWindow();
			}
		};
		JDialog dialog = pane.createDialog(parent, title);
		dialog.setVisible(true);
		dialog.dispose();
		boolean ok = Integer.valueOf(JOptionPane.OK_OPTION).equals(pane.getValue());
		password = ok ? new String(field.getPassword()) : null;
		CommonLog.exit(CLASS_NAME, "show");
		return ok;
	}

	/**
	 * @return the password typed in the last show(), or null if it was cancelled.
	 */
	public String getPassword() {
		CommonLog.entryExit(CLASS_NAME, "getPassword");
		return password;
	}
}
