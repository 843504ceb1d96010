/*
 * The Remap Editor's job: a scheme made there reaches the main window's combos and the remap run.
 */
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RemapEditorTest {

	@Rule
	public TemporaryFolder tmp = TemporaryFolder.builder().parentFolder(new File("target").getAbsoluteFile()).build();

	@Before
	public void reset() {
		Gui.reset();
	}

	/** Opens the Remap Editor from the main window and takes steps in it on the event thread. */
	static void inEditor(RDClean rd, Consumer<RemapEditor> steps) throws Exception {
		// Started before the click, so it is already polling when the editor appears, whether or
		// not the click returns first; waitFor tries for about 10 seconds (200 times 50 ms), and
		// the steps end by closing the editor.
		Thread user = new Thread(() -> {
			try {
				RemapEditor ed = Gui.waitFor(RemapEditor.class);
				SwingUtilities.invokeAndWait(() -> steps.accept(ed));
			}catch(Exception e){ throw new RuntimeException(e); }
		});
		user.start();
		Gui.menuItem(rd,"Remap Editor").doClick();
		user.join();
	}

	@Test
	public void aSchemeMadeInTheEditorIsListedAndUsedByTheMainWindow() throws Exception {
		RDClean rd = Gui.start();
		String[] unique = new String[1];
		inEditor(rd,ed -> {
			ed.newT.setText("Mine|2");
			ed.newB.doClick();
			// Row 20, column 1 set to 50: the run at the end expects note 20 to come out as 50 and
			// note 21 unchanged.
			Gui.all(ed.getContentPane(),JTable.class).get(0).setValueAt("50",20,1);
			ed.saveB.doClick();
			// Adding the same name again puts a warning into the name field instead of a second
			// scheme.
			ed.newB.doClick();
			unique[0] = ed.newT.getText();
			// Default is removed, so reopening lists only One2One and the new scheme.
			Gui.all(ed.getContentPane(),JComboBox.class).get(0).setSelectedItem("Default");
			ed.removeB.doClick();
			ed.closeB.doClick();
		});
		assertEquals("Names must be unique!",unique[0]);
		List<String> reopened = new ArrayList<String>();
		inEditor(rd,ed -> {
			reopened.addAll(RDCleanTest.items(Gui.all(ed.getContentPane(),JComboBox.class).get(0)));
			ed.closeB.doClick();
		});
		assertEquals(Arrays.asList("One2One","Mine|2"),reopened);

		// The main window's scheme combos show the change without a restart.
		List<JComboBox<String>> c = RDCleanTest.combos(rd);
		assertEquals(Arrays.asList("One2One","Mine|2"),RDCleanTest.items(c.get(1)));
		assertEquals(Arrays.asList("One2One","Mine|2"),RDCleanTest.items(c.get(3)));
		// Remap mode with the new scheme on the first channel combo, which starts at chan. 9 and
		// so matches status 0x98.
		Gui.button(rd,"Remap ALL Drum Kit types").doClick();
		c.get(1).setSelectedItem("Mine|2");
		File out = tmp.newFolder("out");
		Gui.convert(rd,out,Gui.midi(tmp.newFile("a.mid"),false,new int[][] {{0,0x98,20,100},{0,0x98,21,100}}));
		assertEquals(Arrays.asList("98 50 100","98 21 100"),Gui.notes(new File(out,"_a.mid")));
	}
}
