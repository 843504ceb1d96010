/*
 * Window that shows a help text file, read from the folder the program is started in, with a
 * button that opens the online help in the browser. aktiv is true while a Help window is open, so
 * the menu opens one at a time.
 */
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.FileReader;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class Help extends JFrame implements ActionListener {

	static boolean aktiv = false;

	private String url;

	private JButton onlineB;

	Help(String file, String url) {

		super("Help");

		this.url = url;

		aktiv = true;

		setDefaultCloseOperation(DISPOSE_ON_CLOSE);

		addWindowListener(
			new WindowAdapter() {
				public void windowClosed(WindowEvent e) {
					aktiv = false;
				}
			}
		);

		JTextArea text = new JTextArea();

		text.setEditable(false);

		try {
			BufferedReader in = new BufferedReader(new FileReader(file));

			String data = null;

			while((data=in.readLine())!=null) text.append(data+"\n");

			in.close();

		}catch(Exception e){}

		text.setCaretPosition(0);

		add("Center",new JScrollPane(text));

		onlineB = new JButton("Online Help");

		onlineB.addActionListener(this);

		add("South",onlineB);

		setIconImage(Toolkit.getDefaultToolkit().getImage("icon.gif"));

		setSize(600,450);

		setLocationRelativeTo(null);

		setVisible(true);
	}

	public void actionPerformed(ActionEvent ae){
		if(ae.getSource() == onlineB) new Browse(url);
	}
}
