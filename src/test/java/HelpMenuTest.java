/*
 * The Help menu's windows: Help, Registration and About.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.event.WindowEvent;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.Before;
import org.junit.Test;

/**
 * Runs before each test: deletes the settings files and closes any windows left by earlier tests,
 * then starts the main window the way main() does.
 */
public class HelpMenuTest {

	RDClean rd;

	@Before
	public void start() {
		Gui.reset();
		rd = Gui.start();
	}

	@Test
	public void helpShowsTheReadmeInOneWindowAtATime() throws Exception {
		JMenuItem item = Gui.menuItem(rd,"Help");
		// The second click comes while the first Help window is still open, so the count below
		// checks that the menu opens no second one.
		item.doClick();
		item.doClick();
		assertEquals(1,Gui.showing(Help.class).size());
		Help help = Gui.showing(Help.class).get(0);
		// Help appends a newline after every line it reads, so this match holds only when
		// readme.txt, read from the working folder, uses \n line ends and ends with one.
		String text = new String(Files.readAllBytes(Paths.get("readme.txt")));
		assertEquals(text,Gui.all(help.getContentPane(),JTextArea.class).get(0).getText());
		SwingUtilities.invokeAndWait(() -> help.dispatchEvent(new WindowEvent(help,WindowEvent.WINDOW_CLOSING)));
		// Closing with DISPOSE_ON_CLOSE queues the windowClosed event; this empty task waits until
		// that event has run and cleared aktiv.
		SwingUtilities.invokeAndWait(() -> {});
		assertFalse(Help.aktiv);
		item.doClick();
		assertEquals(1,Gui.showing(Help.class).size());
		assertTrue(Help.aktiv);
	}

	@Test
	public void registrationOpensOneWindowAtATime() throws Exception {
		JMenuItem item = Gui.menuItem(rd,"Registration");
		item.doClick();
		item.doClick();
		assertEquals(1,Gui.showing(Regis.class).size());
		Gui.button(Gui.showing(Regis.class).get(0),"Close").doClick();
		// Same flush as in the Help test, so the windowClosed listener has reset aktiv before it
		// is checked.
		SwingUtilities.invokeAndWait(() -> {});
		assertFalse(Regis.aktiv);
		item.doClick();
		assertEquals(1,Gui.showing(Regis.class).size());
	}

	@Test
	public void aboutShowsNameVersionAndAddresses() throws Exception {
		Gui.menuItem(rd,"About").doClick();
		About about = Gui.showing(About.class).get(0);
		List<String> texts = new ArrayList<String>();
		for(JLabel l : Gui.all(about.getContentPane(),JLabel.class)) texts.add(l.getText());
		assertTrue(texts.contains("Revo Drum Cleaner 2.4"));
		assertTrue(texts.contains("info@drumtools.example"));
		Gui.button(about,"OK").doClick();
		assertFalse(about.isShowing());
	}
}
