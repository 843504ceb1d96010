/*
 * Test helpers: start the program as main() does, find its menus and controls, answer its file
 * dialogs from another thread, trap System.exit, and write small MIDI and style files.
 */
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.security.Permission;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import javax.sound.midi.MetaMessage;
import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiMessage;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Track;
import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

class Gui {

	static final File dir = new File(System.getProperty("user.home"),"Application Data"+File.separator+"drumtools");
	static final File ini = new File(dir,"RevoDrumCleaner.ini");
	static final File maps = new File(dir,"RevoDrumCleanerMaps.txt");
	static final byte[] styleTail = "CASM\0\0\0\4abcdOTSc\0\0\0\0".getBytes();

	/** Removes the settings of earlier tests and closes their windows. */
	static void reset() {
		new File(System.getProperty("user.home")).mkdirs();
		ini.delete();
		maps.delete();
		for(Window w : Window.getWindows()) w.dispose();
	}

	static RDClean start() {
		RDClean.main(new String[0]);
		return showing(RDClean.class).get(0);
	}

	static <T extends Window> List<T> showing(Class<T> type) {
		List<T> list = new ArrayList<T>();
		for(Window w : Window.getWindows()) if(type.isInstance(w) && w.isShowing()) list.add(type.cast(w));
		return list;
	}

	static <T extends Window> T waitFor(Class<T> type) throws InterruptedException {
		for(int i=0;i<200 && showing(type).isEmpty();i++) Thread.sleep(50);
		return showing(type).get(0);
	}

	static JMenuItem menuItem(JFrame f, String text) {
		for(int m=0;m<f.getJMenuBar().getMenuCount();m++){
			JMenu menu = f.getJMenuBar().getMenu(m);
			for(int i=0;i<menu.getItemCount();i++)
				if(menu.getItem(i) != null && text.equals(menu.getItem(i).getText())) return menu.getItem(i);
		}
		throw new AssertionError("no menu item "+text);
	}

	/** All components of a type below c, in layout order. */
	static <T extends Component> List<T> all(Container c, Class<T> type) {
		List<T> list = new ArrayList<T>();
		for(Component child : c.getComponents()){
			if(type.isInstance(child)) list.add(type.cast(child));
			if(child instanceof Container) list.addAll(all((Container)child,type));
		}
		return list;
	}

	static AbstractButton button(Container c, String text) {
		for(AbstractButton b : all(c,AbstractButton.class)) if(text.equals(b.getText())) return b;
		throw new AssertionError("no button "+text);
	}

	/**
	 * Hands every file dialog that shows while it runs to answer, on the event thread, closes every
	 * message dialog, and keeps the dialogs' titles. answer must approve or cancel the chooser.
	 */
	static class Chooser extends Thread {
		final List<String> titles = new ArrayList<String>();
		private final Consumer<JFileChooser> answer;
		private volatile boolean done;

		Chooser(Consumer<JFileChooser> answer) {
			this.answer = answer;
			setDaemon(true);
			start();
		}

		public void run() {
			Map<Object,Boolean> seen = new IdentityHashMap<Object,Boolean>();
			try {
				while(!done){
					for(Window w : Window.getWindows()){
						if(!w.isShowing() || !(w instanceof Container)) continue;
						for(JFileChooser c : all((Container)w,JFileChooser.class)){
							if(seen.put(c,true) != null) continue;
							titles.add(c.getDialogTitle());
							SwingUtilities.invokeAndWait(() -> answer.accept(c));
						}
						for(JOptionPane p : all((Container)w,JOptionPane.class)){
							if(seen.put(p,true) != null) continue;
							titles.add(((Dialog)w).getTitle());
							SwingUtilities.invokeAndWait(() -> p.setValue(JOptionPane.OK_OPTION));
						}
					}
					Thread.sleep(50);
				}
			}catch(Exception e){ throw new RuntimeException(e); }
		}

		List<String> finish() throws InterruptedException {
			done = true;
			join();
			return titles;
		}
	}

	/** Runs r with System.exit turned into an exception; returns the exit status, or -1 without exit. */
	@SuppressWarnings("removal")
	static int exitStatus(Runnable r) {
		System.setSecurityManager(new SecurityManager() {
			public void checkPermission(Permission p) {}
			public void checkExit(int status) { throw new SecurityException(""+status); }
		});
		try {
			r.run();
			return -1;
		}catch(SecurityException e){
			return Integer.parseInt(e.getMessage());
		}finally{
			System.setSecurityManager(null);
		}
	}

	/**
	 * Writes a one-track file of {tick, status, note, velocity} events, padded past 100 bytes; status
	 * 0xFF gives a time signature of note/2^velocity. A style file gets an "SInt" marker and the
	 * style chunks after the track.
	 */
	static File midi(File f, boolean style, int[]... events) throws Exception {
		Sequence s = new Sequence(Sequence.PPQ,480);
		Track t = s.createTrack();
		if(style) t.add(new MidiEvent(new MetaMessage(6,"SInt".getBytes(),4),0));
		t.add(new MidiEvent(new MetaMessage(1,new byte[80],80),0));
		for(int[] e : events) t.add(new MidiEvent(e[1] == 0xFF ? new MetaMessage(0x58,new byte[] {(byte)e[2],(byte)e[3],24,8},4) : new ShortMessage(e[1],e[2],e[3]),e[0]));
		MidiSystem.write(s,1,f);
		if(style) Files.write(f.toPath(),styleTail,StandardOpenOption.APPEND);
		return f;
	}

	/** The note-ons and note-offs of a file, as "status note velocity". */
	static List<String> notes(File f) throws Exception {
		List<String> list = new ArrayList<String>();
		for(Track t : MidiSystem.getSequence(f).getTracks())
			for(int i=0;i<t.size();i++){
				MidiMessage m = t.get(i).getMessage();
				if(m instanceof ShortMessage && m.getStatus() >= 128 && m.getStatus() < 160)
					list.add(Integer.toHexString(m.getStatus())+" "+((ShortMessage)m).getData1()+" "+((ShortMessage)m).getData2());
			}
		return list;
	}

	/** Approves an open dialog with files, or a save dialog into folder out. */
	static Consumer<JFileChooser> approve(File out, File... files) {
		return c -> {
			if(c.getDialogType() == JFileChooser.SAVE_DIALOG) c.setSelectedFile(new File(out,c.getSelectedFile().getName()));
			else {
				c.setCurrentDirectory(files[0].getParentFile());
				c.setSelectedFiles(files);
			}
			c.approveSelection();
		};
	}

	/** Opens files through File > Open and runs "Mute / Remap now !", approving each save dialog. */
	static List<String> convert(RDClean rd, File out, File... files) throws Exception {
		Chooser chooser = new Chooser(approve(out,files));
		menuItem(rd,"Open Style / MIDI File(s)").doClick();
		button(rd,"Mute / Remap now !").doClick();
		return chooser.finish();
	}
}
