/*
 * The registration window: tells how to register the program and closes with its button. It makes
 * no key, checks none and unlocks nothing. aktiv is true while it is open, so the menu opens one
 * at a time.
 */
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class Regis extends JFrame implements ActionListener {

	static boolean aktiv = false;

	private JButton closeB;

	Regis() {

		super("Registration");

		aktiv = true;

		setDefaultCloseOperation(DISPOSE_ON_CLOSE);

		addWindowListener(
			new WindowAdapter() {
				public void windowClosed(WindowEvent e) {
					aktiv = false;
				}
			}
		);

		JPanel p = new JPanel();

		p.setLayout(new GridLayout(3,1));

		p.add(new JLabel(" To register Revo Drum Cleaner, write to the e-mail address"));

		p.add(new JLabel(" shown in Help > About, or see Help > Online Help."));

		p.add(new JLabel(" You will get your registration details by e-mail."));

		add("Center",p);

		closeB = new JButton("Close");

		closeB.addActionListener(this);

		add("South",closeB);

		setIconImage(Toolkit.getDefaultToolkit().getImage("icon.gif"));

		setSize(420,150);

		setLocationRelativeTo(null);

		setVisible(true);
	}

	public void actionPerformed(ActionEvent ae){
		if(ae.getSource() == closeB) dispose();
	}
}
