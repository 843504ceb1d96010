/*
 * The main window's jobs: start, open, mute, remap, the skip of files that are no MIDI, view
 * sizes and exit.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.sound.midi.MidiSystem;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RDCleanTest {

	/**
	 * Temporary files go under target, and the rule deletes them after each test.
	 */
	@Rule
	public TemporaryFolder tmp = TemporaryFolder.builder().parentFolder(new File("target").getAbsoluteFile()).build();

	@Before
	public void reset() {
		Gui.reset();
	}

	static List<String> lines(File f) throws Exception {
		return Files.readAllLines(f.toPath());
	}

	/**
	 * Item texts by index; the "" + turns each item into a string, so a null item would show as
	 * "null".
	 */
	static List<String> items(JComboBox<?> box) {
		List<String> list = new ArrayList<String>();
		for(int i=0;i<box.getItemCount();i++) list.add(""+box.getItemAt(i));
		return list;
	}

	/**
	 * Combo boxes of the content pane in layout order; the tests treat indexes 0 and 2 as the two
	 * channel choices and 1 and 3 as their schemes, as the assertions after start show.
	 */
	@SuppressWarnings("unchecked")
	static List<JComboBox<String>> combos(RDClean rd) {
		List<JComboBox<String>> list = new ArrayList<JComboBox<String>>();
		for(JComboBox<?> box : Gui.all(rd.getContentPane(),JComboBox.class)) list.add((JComboBox<String>)box);
		return list;
	}

	@Test
	public void startListsTheSchemesOfTheMapsFileInMuteMode() throws Exception {
		Gui.dir.mkdirs();
		// Two schemes written as name|list lines; the combos must show the names only, in file
		// order.
		Files.write(Gui.maps.toPath(),Arrays.asList("Rock|0,1,2,","Jazz|3,4,5,"));
		RDClean rd = Gui.start();
		assertEquals("Revo Drum Cleaner",rd.getTitle());
		List<JComboBox<String>> c = combos(rd);
		assertEquals("chan. 9",c.get(0).getSelectedItem());
		assertEquals(Arrays.asList("Rock","Jazz"),items(c.get(1)));
		assertEquals("chan. 10",c.get(2).getSelectedItem());
		assertEquals(Arrays.asList("Rock","Jazz"),items(c.get(3)));
		assertTrue(((JCheckBox)Gui.button(rd,"Mute Revo Drums below note 28")).isSelected());
		assertFalse(((JCheckBox)Gui.button(rd,"Remap ALL Drum Kit types")).isSelected());
	}

	@Test
	public void openTakesTheChosenFilesAndRemembersTheFolder() throws Exception {
		RDClean rd = Gui.start();
		File a = tmp.newFile("a.mid"), b = tmp.newFile("b.sty");
		List<String> filters = new ArrayList<String>();
		// The answer records the filter names and checks multi-selection before approving both
		// files.
		Gui.Chooser chooser = new Gui.Chooser(c -> {
			for(FileFilter f : c.getChoosableFileFilters()) filters.add(f.getDescription());
			assertTrue(c.isMultiSelectionEnabled());
			Gui.approve(null,a,b).accept(c);
		});
		Gui.menuItem(rd,"Open Style / MIDI File(s)").doClick();
		chooser.finish();
		assertTrue(filters.containsAll(Arrays.asList("MIDI Files","Style Files")));
		assertArrayEquals(new File[] {a,b},rd.files);

		File[] folder = new File[1];
		// A second Open must start in the folder of the files chosen before, and cancelling must
		// leave rd.files as it was.
		chooser = new Gui.Chooser(c -> { folder[0] = c.getCurrentDirectory(); c.cancelSelection(); });
		Gui.menuItem(rd,"Open Style / MIDI File(s)").doClick();
		chooser.finish();
		assertEquals(tmp.getRoot().getAbsoluteFile(),folder[0].getAbsoluteFile());
		assertArrayEquals(new File[] {a,b},rd.files);
	}

	@Test
	public void muteSilencesLowDrumNotesOnChannels9And10AndKeepsTheStyleTail() throws Exception {
		RDClean rd = Gui.start();
		// Events as {tick, status, note, velocity}: 0x99 and 0x98 are channels 10 and 9, 0x90 is
		// channel 1 and 0x89 a note-off; the third file gets a 6/8 time signature (6 over 2^3).
		int[][] events = {{0,0x99,20,100},{0,0x98,28,90},{0,0x99,29,80},{0,0x90,20,70},{2500,0x99,13,60},{2600,0x89,20,0}};
		File mid = Gui.midi(tmp.newFile("a.mid"),false,events);
		File sty = Gui.midi(tmp.newFile("b.sty"),true,events);
		File sixEight = Gui.midi(tmp.newFile("c"),false,new int[][] {{0,0xFF,6,3},{2500,0x99,13,60}});
		File out = tmp.newFolder("out");
		// One Open title, then one save dialog for each of the three files.
		assertEquals(Arrays.asList("Open Style / MIDI File(s)","Save Converted File","Save Converted File","Save Converted File"),Gui.convert(rd,out,mid,sty,sixEight));
		// Notes 28 and under on channels 9 and 10 get velocity 0, while note 29, the channel 1
		// note and the note-off are unchanged.
		List<String> muted = Arrays.asList("99 20 0","98 28 0","99 29 80","90 20 70","99 13 0","89 20 0");
		// Positions read bar:beat:tick at 480 ticks a quarter in 4/4: tick 2500 is 5 beats and 100
		// ticks, so bar 2, beat 2, tick 100.
		List<String> csv = Arrays.asList(
			"1:1:0,Chan. 10: Note On #20 - Ab-1 - velocity: 100 changed to 0",
			"1:1:0,Chan. 9: Note On #28 - E0 - velocity: 90 changed to 0",
			"2:2:100,Chan. 10: Note On #13 - C#-1 - velocity: 60 changed to 0");
		assertEquals(muted,Gui.notes(new File(out,"_a.mid")));
		assertEquals(1,MidiSystem.getMidiFileFormat(new File(out,"_a.mid")).getType());
		assertEquals(csv,lines(new File(out,"_a.csv")));
		assertEquals(muted,Gui.notes(new File(out,"_b.sty")));
		assertEquals(csv,lines(new File(out,"_b.csv")));
		byte[] style = Files.readAllBytes(new File(out,"_b.sty").toPath());
		// The style's bytes after the track must reach the end of the output unchanged.
		assertArrayEquals(Gui.styleTail,Arrays.copyOfRange(style,style.length-Gui.styleTail.length,style.length));
		// In 6/8 a beat is an eighth of 240 ticks: 2500 is 10 eighths and 100 ticks, and bar 2
		// starts at eighth 6, so beat 5, giving 2:5:100.
		assertEquals(Arrays.asList("2:5:100,Chan. 10: Note On #13 - C#-1 - velocity: 60 changed to 0"),lines(new File(out,"_c.csv")));
	}

	@Test
	public void remapRewritesNotesOnTheChosenChannelsThroughTheirSchemes() throws Exception {
		RDClean rd = Gui.start();
		assertEquals(Arrays.asList("One2One","Default"),items(combos(rd).get(1)));
		// Ticking the box turns on remapping; the expected output keeps every velocity, so no note
		// is muted in this run.
		Gui.button(rd,"Remap ALL Drum Kit types").doClick();
		combos(rd).get(1).setSelectedItem("Default");
		// The second channel moves from 10 to 16, so the channel 10 note below stays as it is.
		combos(rd).get(2).setSelectedItem("chan. 16");
		combos(rd).get(3).setSelectedItem("Default");
		File mid = Gui.midi(tmp.newFile("a.mid"),false,new int[][] {{0,0x98,17,100},{0,0x9F,21,90},{0,0x99,17,80},{100,0x88,17,0}});
		File out = tmp.newFolder("out");
		Gui.convert(rd,out,mid);
		// Default maps 17 to 46 and 21 to 44 on channels 9 and 16, note-offs included, while the
		// channel 10 note keeps 17.
		assertEquals(Arrays.asList("98 46 100","9f 44 90","99 17 80","88 46 0"),Gui.notes(new File(out,"_a.mid")));
		assertEquals(Arrays.asList(
			"1:1:0,Chan. 9: Note On #17 - F-1 - mapped to #46 - Bb+1",
			"1:1:0,Chan. 16: Note On #21 - A-1 - mapped to #44 - Ab+1",
			"1:1:100,Chan. 9: Note Off #17 - F-1 - mapped to #46 - Bb+1"),lines(new File(out,"_a.csv")));
	}

	@Test
	public void filesThatAreNoMidiOrTooShortAreSkippedAndBrokenOnesReported() throws Exception {
		RDClean rd = Gui.start();
		File text = tmp.newFile("a.mid"), shortMid = tmp.newFile("b.mid"), broken = tmp.newFile("c.mid");
		Files.write(text.toPath(),new byte[200]);
		Files.write(broken.toPath(),Arrays.copyOf("MThd".getBytes(),200));
		Files.write(shortMid.toPath(),"MThd\0\0\0\6\0\1\0\1\1\340MTrk\0\0\0\4\0\377\57\0".getBytes("ISO-8859-1"));
		File out = tmp.newFolder("out");
		// Only one failure message for three files, and none of them writes anything to out.
		assertEquals(Arrays.asList("Open Style / MIDI File(s)","Conversion failed"),Gui.convert(rd,out,text,shortMid,broken));
		assertEquals(0,out.list().length);
	}

	@Test
	public void viewSizeScalesTheWindowAndIsRestoredAtTheNextStart() throws Exception {
		RDClean rd = Gui.start();
		int font = Gui.button(rd,"Exit").getFont().getSize(), width = rd.getWidth();
		Gui.menuItem(rd,"XL").doClick();
		int zoomed = Gui.button(rd,"Exit").getFont().getSize();
		assertTrue(zoomed > font && rd.getWidth() > width);
		// Exit ends the program through System.exit(0); the trap turns that into a status, so the
		// test goes on and reads the ini, whose first line holds the view scale.
		assertEquals(0,Gui.exitStatus(() -> Gui.menuItem(rd,"Exit").doClick()));
		double view = Double.parseDouble(lines(Gui.ini).get(0));
		assertTrue(view > 1.2);
		// Disposed so that Gui.start, which returns the first showing RDClean, finds the new
		// window.
		rd.dispose();
		RDClean again = Gui.start();
		assertEquals(zoomed,Gui.button(again,"Exit").getFont().getSize());
		assertEquals(rd.getWidth(),again.getWidth());
	}

	@Test
	public void closingTheWindowWritesTheIniAndEnds() throws Exception {
		Gui.dir.mkdirs();
		Files.write(Gui.ini.toPath(),Arrays.asList("1.0","/open/here","/save/there"));
		RDClean rd = Gui.start();
		// Deleted after start, so the file read at the end can only come from the closing handler.
		Gui.ini.delete();
		assertEquals(0,Gui.exitStatus(() -> {
			// The listeners are called directly rather than through the event queue, so
			// System.exit happens inside the trap.
			for(WindowListener l : rd.getWindowListeners()) l.windowClosing(new WindowEvent(rd,WindowEvent.WINDOW_CLOSING));
		}));
		// The values read at start are written back unchanged.
		assertEquals(Arrays.asList("1.0","/open/here","/save/there"),lines(Gui.ini));
	}
}
