/*
 * Dialog gathering a user name and a password, whose typed characters show as asterisks, in a
 * two-column grid of labels and fields.
 */
package unnamed;

import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.TextField;

/**
* Used to get the username/password
*/
public class LoginDialog extends BaseDialog 
{
	public TextField userField;
	public TextField passwordField;

	public LoginDialog(Frame parent)
	{
		super(parent, "JavaCharts Login", true);
		this.buildLayout();
	}
	private final void buildLayout()
	{
		this.userField = new TextField(20);
		this.passwordField = new TextField(20);
		this.passwordField.setEchoChar('*');
		this.panel.setLayout(new GridLayout(4, 2));
		this.panel.add(new Label("User:"));
		this.panel.add(this.userField);
		this.panel.add(new Label("Password:"));
		this.panel.add(this.passwordField);
		this.pack();
	}
	public final void clearFields()
	{
		// Clears only the password and selects the user text with focus there, so a retry can keep
		// or overwrite the name.
		this.passwordField.setText("");
		this.userField.selectAll();
		this.userField.requestFocus();
	}
}
