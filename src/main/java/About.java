/*
 * Small dialog with the program name and version, the copyright line, the e-mail address and the
 * web address, closed with OK.
 */
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class About extends JDialog implements ActionListener {

	private JButton okB;

	About(String copyright,String email,String www,String ver,String app_name) {

		super(new Frame(),"About");

		JPanel p = new JPanel();

		p.setLayout(new GridLayout(4,1));

		p.add(new JLabel(app_name+" "+ver,JLabel.CENTER));

		p.add(new JLabel(copyright,JLabel.CENTER));

		p.add(new JLabel(email,JLabel.CENTER));

		p.add(new JLabel(www,JLabel.CENTER));

		add("Center",p);

		okB = new JButton("OK");

		okB.addActionListener(this);

		add("South",okB);

		setSize(400,160);

		setLocationRelativeTo(null);

		setResizable(false);

		setVisible(true);
	}

	public void actionPerformed(ActionEvent ae){
		if(ae.getSource() == okB) dispose();
	}
}
