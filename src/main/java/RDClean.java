/*
 * Swing window that loads MIDI or style files and either silences low drum note-ons on channels 9
 * and 10 or rewrites note numbers on two chosen channels through a named scheme. The constructor
 * builds the menus and controls, restores zoom and folders from an ini file, and fills the scheme
 * combos via readmaps. Open stores the chosen files, and the go button passes each one to
 * changeVolume. changeVolume copies every track event by event, calls remap1/remap2 for new note
 * numbers and zero/nodenavn for the log text, then writes the converted file and a CSV of the
 * changes. These methods share their state through static fields, so the constructor must have run
 * before any of them.
 */
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

import javax.sound.midi.MetaMessage;
import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiMessage;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Track;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * The frame is its own listener: menu items and buttons go to actionPerformed, and the two mode
 * checkboxes go to itemStateChanged.
 */
public class RDClean extends JFrame implements ActionListener,ItemListener {
	private String copyright = "\u00a9 2017-2020 Example Author";
	private String email = "info@drumtools.example";
	private String www = "http://www.drumtools.example/yamaha/software/rdclean";
	private String ver = "2.4";
	private	String app_name = "Revo Drum Cleaner";

	protected static String sep = System.getProperty("file.separator");

	/**
	 * The parent folder is created first because mkdir makes only one level, so logDir would fail
	 * if it were missing.
	 */
	private static File logDir0 = new File(System.getProperty("user.home"),"Application Data");
	private static File logDir = new File(System.getProperty("user.home"),"Application Data"+sep+"drumtools");

	/**
	 * view is the total zoom factor applied so far. view_ini is the factor read from the ini file.
	 * step is the ratio between neighbouring View menu sizes.
	 */
	private double view = 1.0,view_ini = 1.0,step;
	
	/**
	 * When false, the next resizeUI call also rescales the menu fonts and updates view. The call
	 * then sets it true so its recursive calls skip that part.
	 */
	private boolean set_once = false;
	private Dimension d =  Toolkit.getDefaultToolkit().getScreenSize();

	/**
	 * Last folders used to open and to save files. They are stored in the ini file and restored
	 * from it.
	 */
	private static String aaben = ".", gem = ".";
	/**
	 * changes collects one CSV line per altered note for the file being converted and is recreated
	 * for each file.
	 */
	private static ArrayList<String> changes,remaps;
	/**
	 * Resolution and time-signature numerator and denominator used by zero to turn ticks into
	 * bar:beat:tick positions.
	 */
	private static int fileRes,tsUp,tsDown;

	//vinduet:

	private JMenuBar bar;
	private JMenu filerMenu,viewMenu,remapMenu,helpMenu;
	private JMenuItem open,exit,w0,w1,w2,w3,w4,w5,editor,onlineHelp,help,tech_help,regis,about,checkNew;

	private static JCheckBox mute,remap,chan1,chan2;
	/**
	 * Parallel lists: maps[i] is a scheme name and data[i] is its comma-separated table of 128
	 * target notes, indexed by source note.
	 */
	private static ArrayList<String> maps,data;
	private static JComboBox<String> ch1,usermaps1,ch2,usermaps2;

	private JButton go,exitB;

	File stylefile;

	/**
	 * Files picked in the last Open dialog. It stays null until a selection is approved, so go
	 * does nothing before that.
	 */
	File[] files;

	public static void main(String[] args) {
		new RDClean();
	}

	/**
	 * Builds the whole UI, then readmaps fills the scheme combos, then resizeUI applies the saved
	 * zoom, and only then is the window shown.
	 */
	RDClean() {

		super("Revo Drum Cleaner");

		addWindowListener(
			new WindowAdapter() {
				public void windowClosing(WindowEvent e) {
					// Settings are written before the process exits, whichever way the window is
					// closed.
					save();
					System.exit(0); 
				}
			}
		);

		try {

			// Any failure here, including a missing ini file, is swallowed and the defaults stay:
			// zoom 1.0 and both folders ".".
			if(!logDir0.exists()) logDir0.mkdir();

			if(!logDir.exists()) logDir.mkdir();

			File f = new File(logDir,"RevoDrumCleaner.ini");

			try {

				// The ini file holds three lines: zoom factor, open folder, save folder. Any later
				// lines are ignored.
				BufferedReader in = new BufferedReader(new FileReader(f.getAbsolutePath()));

				String line=null;

				int i = 0;

				do{

					if((line=in.readLine())==null) break;

						if(i==0) view_ini = Double.parseDouble(line);
						if(i==1) aaben = line;
						if(i==2) gem = line;

						i++;

				}while(line!=null);

				in.close();

				in = null;

			}catch(Exception a){}

		}catch(Exception e){}		

		bar = new JMenuBar();

		setJMenuBar(bar);				

		////////////FILE////////////////

		filerMenu = new JMenu("File");

			open = new JMenuItem("Open Style / MIDI File(s)");

			open.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O,Event.CTRL_MASK));

			open.addActionListener(this);

		filerMenu.add(open);

		filerMenu.addSeparator();

			exit = new JMenuItem("Exit");

			exit.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X,Event.CTRL_MASK));

			exit.addActionListener(this);

		filerMenu.add(exit);

		bar.add(filerMenu);

		//////////VIEW MENU////////////////

		viewMenu = new JMenu("View");

		   w0 = new JMenuItem("Normal");

		   w0.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_0,Event.CTRL_MASK));

		   w0.addActionListener(this);

		viewMenu.add(w0);

		   w1 = new JMenuItem("Large");

		   w1.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_1,Event.CTRL_MASK));

		   w1.addActionListener(this);

		viewMenu.add(w1);

		   w2 = new JMenuItem("XL");

		   w2.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_2,Event.CTRL_MASK));

		   w2.addActionListener(this);

		viewMenu.add(w2);

		   w3 = new JMenuItem("XXL");

		   w3.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_3,Event.CTRL_MASK));

		   w3.addActionListener(this);

		viewMenu.add(w3);

		   w4 = new JMenuItem("XXXL");

		   w4.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_4,Event.CTRL_MASK));

		   w4.addActionListener(this);

		viewMenu.add(w4);

		   w5 = new JMenuItem("XXXXL");

		   w5.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_5,Event.CTRL_MASK));

		   w5.addActionListener(this);

		viewMenu.add(w5);

		bar.add(viewMenu);

		////////REMAPS////////////////

		remapMenu = new JMenu("Remaps!");

			editor = new JMenuItem("Remap Editor");

			editor.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_E,Event.CTRL_MASK));

			editor.addActionListener(this);

		remapMenu.add(editor);

		bar.add(remapMenu);

		/////////HELP////////////////

		helpMenu = new JMenu("Help");

			onlineHelp = new JMenuItem("Online Help");

			onlineHelp.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_W,Event.CTRL_MASK));

			onlineHelp.addActionListener(this);

		helpMenu.add(onlineHelp);

			help = new JMenuItem("Help");

			help.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_H,Event.CTRL_MASK));

			help.addActionListener(this);

		helpMenu.add(help);

			tech_help = new JMenuItem("Technical Help");

			tech_help.addActionListener(this);

		helpMenu.add(tech_help);

		helpMenu.addSeparator();

			checkNew = new JMenuItem("Check for new Version");

			checkNew.addActionListener(this);

		helpMenu.add(checkNew);

			regis = new JMenuItem("Registration");

			regis.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_R,Event.CTRL_MASK));

			regis.addActionListener(this);

		helpMenu.add(regis);

			about = new JMenuItem("About");

			about.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_A,Event.CTRL_MASK));

			about.addActionListener(this);

		helpMenu.add(about);

		bar.add(helpMenu);

		///////Hovedbilled///////////

		JPanel p = new JPanel();

		p.add(new JLabel("Select style / MIDI file(s) containing Drums to mute or remap!"));

		add("North",p);

		////////////CENTER//////////////

		p = new JPanel();

		p.setLayout(new GridLayout(4,2));

		mute = new JCheckBox("Mute Revo Drums below note 28");

		mute.addItemListener(this);

			p.add(mute);

		remap = new JCheckBox("Remap ALL Drum Kit types");

		remap.addItemListener(this);

			p.add(remap);

			// Selecting mute fires itemStateChanged, which clears remap, so the window starts in
			// mute mode.
			mute.setSelected(true); // default

		p.add(new JLabel(""));

		// PANEL2 //

		JPanel p2 = new JPanel();

		p2.setLayout(new GridLayout(1,4));

		chan1 = new JCheckBox("Remap");

			chan1.setSelected(true);

		p2.add(chan1);

		ch1 = new JComboBox<String>();
			for(int i=0;i<16;i++) ch1.addItem("chan. "+(1+i));

		p2.add(ch1);

		// Index 8 is the item "chan. 9", since the items are numbered from 1.
		ch1.setSelectedIndex(8);

		p2.add(new JLabel(" u. scheme"));

		usermaps1 = new JComboBox<String>();

		p2.add(usermaps1);

		p.add(p2);

		p.add(new JLabel(""));

		// PANEL3 //

		p2 = new JPanel();

			p2.setLayout(new GridLayout(1,4));

			chan2 = new JCheckBox("Remap");

			chan2.setSelected(true);

			p2.add(chan2);

			ch2 = new JComboBox<String>();
			for(int i=0;i<16;i++) ch2.addItem("chan. "+(1+i));

			p2.add(ch2);

			// Index 9 is "chan. 10".
			ch2.setSelectedIndex(9);

			p2.add(new JLabel(" u. scheme"));

			usermaps2 = new JComboBox<String>();

			p2.add(usermaps2);

			p.add(p2);

			p.add(new JLabel("Muted / remapped drums data are ",JLabel.RIGHT));

			p.add(new JLabel("saved in csv file in the output folder!"));

		add("Center",p);

		/////////SOUTH////////////

		p = new JPanel();

		p.setLayout(new GridLayout(1,3));

		p.add(new JLabel(""));

		go = new JButton("Mute / Remap now !");

		go.addActionListener(this);

		p.add(go);

		exitB = new JButton("Exit");

		exitB.addActionListener(this);

		p.add(exitB);

		add("South",p);

		//////////////////////////////

		readmaps();

		setIconImage(Toolkit.getDefaultToolkit().getImage("icon.gif"));

		setResizable(false);

		setSize(600,205);

	/////////////////////////

		double xs = Math.pow((double)d.width/getWidth(),0.2);
		// Example: on a 1920x1080 screen, xs = (1920/600)^0.2 ≈ 1.262 and ys = (1080/205)^0.2 ≈
		// 1.394, so step is 1.262 before the cap.
		double ys = Math.pow((double)d.height/getHeight(),0.2);

		if(xs > ys) step = ys; else step = xs;

		// With the cap, the XXXXL size is at most 1.148^5 ≈ 1.99 times Normal.
		if(step>1.148) step = 1.148; // max zoom

		// Reapplies the saved total factor. view starts at 1.0, so it ends up equal to view_ini.
		resizeUI(view_ini,this);

	///////////////////////////

		setVisible(true);

	}

	/**
	 * Scales fonts and sizes by a relative factor, not an absolute one. Callers pass
	 * target/current to reach a given total zoom.
	 */
	public void resizeUI(double view,Container cs) {

		if(!set_once) {
			// The parameter view shadows the field, so this.view accumulates the product of every
			// factor applied.
			this.view = this.view * view;
			for(int nm=0;nm<bar.getMenuCount();nm++){
				JMenu men = bar.getMenu(nm);
				for(int jm=0;jm<men.getMenuComponentCount();jm++){
					JMenuItem mi = men.getItem(jm);

				try {
					Font f = mi.getFont();
				
					int size = f.getSize();
					int style = f.getStyle();
					// The new size is rounded: a 12 pt font at factor 1.148 gives
					// (int)(13.776+0.5) = 14 pt. Items without a font, such as separators, throw
					// and are skipped.
					mi.setFont(new Font(null,style,(int)(view*size+0.5)));

				}catch(Exception e){continue;}

			}
		}
		set_once = true;
	}

	// Each container is resized and then recursed into, so nested panels and their children are
	// all scaled by the same factor.
	Component components[] = cs.getComponents();
	Dimension is = cs.getSize();
	is.height = (int)(view*is.height+0.5);
	is.width = (int)(view*is.width+0.5);
	cs.setSize(is);
	for(int i=0;i<components.length;i++) {
		try {
			Font f = components[i].getFont();
				
			int size = f.getSize();
			int style = f.getStyle();
			Font f2 = new Font(null,style,(int)(view*size+0.5));
			components[i].setFont(f2);
		}catch(Exception e){};
				
		if(components[i] instanceof Container ) {
			Container cs2 = (Container)components[i];
			resizeUI(view,cs2);
		}
		else {
			Dimension is2 = components[i].getSize();
			is2.height = (int)(view*is2.height+0.5);
			is2.width = (int)(view*is2.width+0.5);
			components[i].setSize(is2);
			}
	}
	// Centers the frame on the screen size captured in d. This runs again at the end of every
	// recursive call.
	setLocation(d.width/2 - getWidth()/2, d.height/2 - getHeight()/2);
	}

	/**
	 * Overwrites the ini file with the current total zoom and both folders, in the order the
	 * constructor reads them. IO errors are ignored.
	 */
	private void save(){
		try {
			File f = new File(logDir,"RevoDrumCleaner.ini");

			BufferedWriter out = new BufferedWriter(new FileWriter (f.getAbsolutePath(), false));

			out.write(""+view);
			out.newLine();
			out.write(""+aaben);
			out.newLine();
			out.write(""+gem);

			out.close();

			out = null;

		} catch (IOException e) {}

	}
	/**
	 * Keeps mute and remap opposite. The setSelected call fires an event on the other box, but
	 * that event only sets the first box to the value it already has, so the chain stops after one
	 * step.
	 */
	public void itemStateChanged(ItemEvent ie){
		if (ie.getSource() == mute && mute.isSelected()) remap.setSelected(false);
		else if (ie.getSource() == mute && !mute.isSelected()) remap.setSelected(true);
		else if (ie.getSource() == remap && remap.isSelected()) mute.setSelected(false);
		else if (ie.getSource() == remap && !remap.isSelected()) mute.setSelected(true);
	}

	public void actionPerformed(ActionEvent ae){
		if(ae.getSource() == exit || ae.getSource() == exitB){
			save();
			System.exit(0);
		}
		else if(ae.getSource() == w0){
			// Dividing by the current view brings the total factor back to 1.0.
			set_once = false; resizeUI(1/view,this);
		}
		else if(ae.getSource() == w1){
			set_once = false; resizeUI(1*step/view,this);
		}
		else if(ae.getSource() == w2){
			// Example: from Large (view = step) choosing XL passes step²/step = step, so the total
			// becomes step².
			set_once = false; resizeUI(1*step*step/view,this);
		}
		else if(ae.getSource() == w3){
			set_once = false; resizeUI(1*step*step*step/view,this);
		}
		else if(ae.getSource() == w4){
			set_once = false; resizeUI(1*step*step*step*step/view,this);
		}
		else if(ae.getSource() == w5){
			set_once = false; resizeUI(1*step*step*step*step*step/view,this);
		}
		else if(ae.getSource() == editor){
			// readmaps then rebuilds both scheme combos from the maps file.
			new RemapEditor();
			readmaps();
		}
		else if(ae.getSource() == onlineHelp){
			new Browse(www+"/help.htm");
		}
		else if(ae.getSource() == checkNew){
			new Browse(www+"/index.htm#"+ver);
		}
		else if(ae.getSource() == help){
			// A new Help window is only created while the static flag aktiv is false.
			if(!Help.aktiv) new Help("readme.txt",www+"/help.htm");
		}
		else if(ae.getSource() == tech_help){
			new Browse("http://www.drumtools.example/yamaha/articles/software_5.htm");
		}
		else if(ae.getSource() == regis){
			if(!Regis.aktiv) new Regis();
		}
		else if(ae.getSource() == about){
			new About(copyright,email,www,ver,app_name);
		}
		else if(ae.getSource() == open){
			try{
			JFileChooser a = new JFileChooser(aaben);
				a.setDialogTitle("Open Style / MIDI File(s)");
				a.setMultiSelectionEnabled(true);

				FileNameExtensionFilter midifilter = new FileNameExtensionFilter("MIDI Files", "mid", "midi");
				a.setFileFilter(midifilter);

				// setFileFilter both adds and selects a filter, so the style filter set last is
				// the one active when the dialog opens.
				FileNameExtensionFilter stylefilter = new FileNameExtensionFilter("Style Files",XG.validExtensions);
				a.setFileFilter(stylefilter);

			// Cancelling leaves files and aaben unchanged.
			if(a.showOpenDialog(new JFrame()) != JFileChooser.APPROVE_OPTION) return;

			files = a.getSelectedFiles();

			aaben = a.getCurrentDirectory().getAbsolutePath();
			}catch(Exception e){}
		}
	// A separate if rather than else-if, but only the go button can match it. Each file is
	// converted and saved on its own, with its own save dialog.
	if(ae.getSource() == go && files != null){

		for(int i=0;i<files.length;i++){
			filename = files[i].getName();
			// styleF must be cleared per file because changeVolume only ever sets it to true.
			styleF = false;
			changeVolume(files[i]);
		}
	}
	}//Actionperformed

	/**
	 * Each line of the maps file is "name|table", split at its last pipe. Any read or parse error
	 * ends reading, keeping the lines read so far.
	 */
	private static void readmaps(){

		maps = new ArrayList<String>();
		data = new ArrayList<String>();

		File f = new File(logDir,"RevoDrumCleanerMaps.txt");
			
		if(f != null){

		BufferedReader in = null;
		try {

			in = new BufferedReader(new FileReader(f.getAbsolutePath()));

			String line=null;

			do {
		
		if((line=in.readLine())==null) break;
			String[] parts = line.split("\\|(?=[^|]*$)");
			        	
				maps.add(parts[0]);
				data.add(parts[1]);
		}while(line!=null);

		in.close();
		in = null;
		}catch(Exception e){}
		finally{ try{ if(in != null) in.close(); }catch(Exception e){} }
		}

		// With no schemes from the file, two built-ins are added. One2One maps every note 0 to 127
		// to itself.
		if(maps.size()==0) {
			maps.add("One2One"); // 1 -128
				String d = "";
			for(int i=0;i<128;i++) d = d + i + ",";
			data.add(d);
			// Resulting table: notes 13-16 go to 42, 17-20 to 46, 21 to 44, 22 to 55. All 128
			// entries are written, so any note 0 to 127 has a target.
			maps.add("Default"); // Revo notes 13-22 mapped to standard hi-hat / splash notes
				String d2 = ""; // 0-12 and 23-127 unchanged
			for(int i=0;i<13;i++) d2 = d2 + i + ",";
				d2 = d2 + 42 + ","; //hh-c-0 - alt hh C-1
				d2 = d2 + 42 + ",";
				d2 = d2 + 42 + ",";
				d2 = d2 + 42 + ",";
				d2 = d2 + 46 + ","; //hh-o-0 - alt hh-o + c + o + c
				d2 = d2 + 46 + ",";
				d2 = d2 + 46 + ",";
				d2 = d2 + 46 + ",";
				d2 = d2 + 44 + ","; //hh-p-0
				d2 = d2 + 55 + ","; //splash
				for(int i=23;i<128;i++) d2 = d2 + i + ",";
			data.add(d2);
		}

		// Both combos list the same names in the same order as data, so a combo index is also an
		// index into data.
		usermaps1.removeAllItems();

			for(int i=0;i<maps.size();i++) usermaps1.addItem(maps.get(i));

		usermaps2.removeAllItems();

			for(int i=0;i<maps.size();i++) usermaps2.addItem(maps.get(i));
	}

	/**
	 * Per-file state shared between actionPerformed and changeVolume. filename is set by the
	 * caller before each call.
	 */
	static String filename;

	static	byte[] content;
	static	int value;
	static  int m_end;
	static  boolean styleF;

	/**
	 * Returns early and writes nothing if the header check, the size check or the save dialog
	 * fails. Any exception is shown in an error dialog.
	 */
	private static void changeVolume(File filn){

		long fileSize = filn.length();

		// The buffer is sized by the file length, so content.length below is the file size.
		content = new byte[(int)fileSize];

	try{
		FileInputStream fin = new FileInputStream(filn);

			int pos=0;

		while(true)
		{
				value =	fin.read();

			if(value==-1) break;

			content[pos] = (byte)value;

			// The first four bytes must equal fixed values, or the file is closed and skipped.
			if(pos==0 && content[0]!=77) {fin.close();return;}

			else if(pos==1 && content[1]!=84) {fin.close();return;}

			else if(pos==2 && content[2]!=104) {fin.close();return;}

			else if(pos==3 && content[3]!=100) {fin.close();return;}

			pos++;
		}//while

		fin.close();

		fin = null;

		// Files under 100 bytes are skipped.
		if(content.length < 100){ // too short to process

			fin = null;

			return;
		} // style uendrede...

			// "SInt" marks a style file
			for(int i=0;i<content.length-3;i++){
				if(content[i] == 83 && content[i+1] == 73 && content[i+2] == 110 && content[i+3] == 116){
					styleF = true;
					break;
				}
			}

			m_end = 0; // m slut pos !

			if(styleF){
				for(int j2=0;j2<content.length-2;j2++){
					// For style files, m_end is the index of the last byte of the first match of
					// this three-byte pattern. The bytes after it are appended unchanged to the
					// output later.
					if(content[j2] == -1 && content[j2+1] == 47 && content[j2+2] == 0){
						m_end = j2+2;
						break;
					}
				}
			}
	 // The file is parsed again, this time as a standard MIDI sequence, and each track is rebuilt
	 // in newStyle at the same resolution.
	 Sequence sequence = MidiSystem.getSequence(filn);

	 Track[]  tracks = sequence.getTracks();

	 fileRes = sequence.getResolution();

	 newStyle = new Sequence(Sequence.PPQ, fileRes);

	 changes = new ArrayList<String>();

	 // Reset to 4/4 for each file, so zero uses 4/4 until a time-signature event is seen.
	 tsUp = 4;
	 tsDown = 4;

	 for (int i = 0; i < tracks.length; i++) {

		Track newTrack = newStyle.createTrack();

		 for (int j2 = 0; j2 < tracks[i].size(); j2++) {

			MidiEvent event = tracks[i].get(j2);

			MidiMessage message = event.getMessage();

			byte[] bytes = message.getMessage();

			long tick = event.getTick();

			int status = message.getStatus();

			if (status == MetaMessage.META && bytes[1] == 0x58) { // time signature meta event

				tsUp = bytes[3];

				// The denominator is stored as a power of two: a byte value of 3 gives tsDown = 8.
				tsDown =(int)Math.pow(2.00,bytes[4]);
			}

			// The remap branches run only when mute is off. The remap checkbox is not read here;
			// itemStateChanged keeps it opposite to mute.
			if (mute.isSelected()){

		// Note-offs and all other events are copied unchanged in mute mode. Only note-ons with
		// note number 28 or lower are altered.
		if (status >= ShortMessage.NOTE_ON && status < 159 && (status%16 == 8 || status%16 == 9)){ // note on, chan. 9/10 - revo 0-28

			if(((ShortMessage)message).getData1() <= 28){

		ShortMessage newMessage = new ShortMessage();

				// The status and note are kept and the velocity becomes 0.
				newMessage.setMessage(status,((ShortMessage)message).getData1(),0); // velocity

					newTrack.add(new MidiEvent(newMessage,tick));

			// Logs the original velocity. zero prints it as changed to 0 because mute is selected.
			changes.add(zero(tick,status%16+1,((ShortMessage)message).getData1(),((ShortMessage)message).getData2(),true));

			} else newTrack.add(event);
			} else newTrack.add(event);
				} else if(chan1.isSelected() && status >= ShortMessage.NOTE_OFF && status < 160 && status%16==ch1.getSelectedIndex()){
					ShortMessage newMessage=new ShortMessage();
						// Status 128 to 159 covers note-offs and note-ons. Both are remapped, so
						// matching note-offs get the same new note as their note-ons, and the
						// velocity is kept.
						newMessage.setMessage(status,remap1(ch1.getSelectedIndex(),((ShortMessage)message).getData1()),((ShortMessage)message).getData2());
						newTrack.add(new MidiEvent(newMessage,tick));
					// status 144 and above is a note-on, which is logged as Note On. Lower values
					// are logged as Note Off.
					if(status >= ShortMessage.NOTE_ON) changes.add(zero(tick,ch1.getSelectedIndex()+1,((ShortMessage)message).getData1(),remap1(ch1.getSelectedIndex(),((ShortMessage)message).getData1()),true));
					else changes.add(zero(tick,ch1.getSelectedIndex()+1,((ShortMessage)message).getData1(),remap1(ch1.getSelectedIndex(),((ShortMessage)message).getData1()),false));
				} else if(chan2.isSelected() && status >= ShortMessage.NOTE_OFF && status < 160 && status%16==ch2.getSelectedIndex()){
					ShortMessage newMessage=new ShortMessage();
						newMessage.setMessage(status,remap2(ch2.getSelectedIndex(),((ShortMessage)message).getData1()),((ShortMessage)message).getData2());
						newTrack.add(new MidiEvent(newMessage,tick));
					if(status >= ShortMessage.NOTE_ON) changes.add(zero(tick,ch2.getSelectedIndex()+1,((ShortMessage)message).getData1(),remap2(ch2.getSelectedIndex(),((ShortMessage)message).getData1()),true));
					else changes.add(zero(tick,ch2.getSelectedIndex()+1,((ShortMessage)message).getData1(),remap2(ch2.getSelectedIndex(),((ShortMessage)message).getData1()),false));
				} else newTrack.add(event);

			}
		 }

			// The save dialog offers the input name prefixed with an underscore.
			File f = new File("_"+filename);

			JFileChooser er = new JFileChooser(gem);

			er.setSelectedFile(f);

			er.setDialogTitle("Save Converted File");

		// Cancelling skips this file: nothing is written, not even the CSV.
		if(er.showSaveDialog(new Frame()) != JFileChooser.APPROVE_OPTION ) return;

			f = new File(er.getCurrentDirectory()+sep+er.getSelectedFile().getName() );

			gem = er.getCurrentDirectory().getAbsolutePath();

	 // Written as a type 1 (multi-track) MIDI file.
	 MidiSystem.write(newStyle,1,f);

	 sequence = null;

		FileOutputStream filut;

		// Opened in append mode so the remaining style bytes follow the MIDI data just written.
		filut = new FileOutputStream(f,true);

		if(styleF) filut.write(content, m_end+1, content.length -m_end-1); // restliga data

		filut.close();

		filut = null;

		f = null;

		// The CSV gets the saved name up to its last dot, or the whole name if it has none,
		// plus ".csv".
		File f2 = new File(er.getCurrentDirectory(),er.getSelectedFile().getName().replaceAll("\\.[^.]*$","") + ".csv"); //nb .mid - .csv

		BufferedWriter out = new BufferedWriter(new FileWriter (f2.getAbsolutePath(), false));

		for(int i=0;i<changes.size();i++){
			out.write(changes.get(i));
			out.newLine();
		}
		out.close();
		out=null;
		f2=null;
	}catch(Exception e){JOptionPane.showMessageDialog(null,filn.getName()+": "+e,"Conversion failed",JOptionPane.ERROR_MESSAGE);}
}//changevolume end

/**
 * Uses the table of the scheme selected in usermaps1. Example: with the Default scheme, note 17
 * gives entry "46", so it returns 46.
 */
private static int remap1(int chan,int note){

	String s = data.get(usermaps1.getSelectedIndex());

	String[] s2 = s.split(",");

// Integer.decode also accepts 0x hex, and it reads a leading 0 as octal.
return Integer.decode(s2[note]);
}

private static int remap2(int chan,int note){

	String s = data.get(usermaps2.getSelectedIndex());

	String[] s2 = s.split(",");

return Integer.decode(s2[note]);
}

/**
 * Builds one CSV line. The first comma separates the bar:beat:tick position from the description.
 * In remap mode data2 is the new note; in mute mode it is the original velocity.
 */
private static String zero(long tick,int chan,int data1,int data2,boolean noteOn){

	// A beat is one 1/tsDown note. Example: resolution 480 in 4/4, tick 2500 gives bar
	// 1+2500/1920 = 2, beat 1+580/480 = 2, tick 2500%480 = 100, so the position is "2:2:100".
	// In 6/8 a beat is 240 ticks and a bar 1440, giving "2:5:100".
	int beatTicks = fileRes*4/tsDown;
	int bar = 1+(int)(tick/(beatTicks*tsUp));
	int beat = 1+(int)((tick-(bar-1)*(beatTicks*tsUp))/beatTicks);
	int beatTick = (int)(tick%beatTicks);

	String s1 = nodenavn(data1);

	String s2 = nodenavn(data2);

	String s = "Note On";
		if(!noteOn) s = "Note Off";

	if(mute.isSelected()) return bar +":"+ beat+":"+beatTick+",Chan. "+ chan + ": " + s + " #"+data1+" - "+s1 + " - velocity: "+data2+" changed to 0";
	else return bar +":"+ beat+":"+beatTick+",Chan. "+ chan + ": " + s + " #"+data1+" - "+s1 + " - mapped to #"+data2+" - "+s2;
}

/**
 * Note name plus an octave label derived from data1/12. Example: 42 gives F# and octave index 3,
 * so the result is "F#+1".
 */
private static String nodenavn(int data1){
	String s = "";

	if(data1%12 == 0) s = "C";
	else if(data1%12 == 1) s = "C#"; // Db
	else if(data1%12 == 2) s = "D";
	else if(data1%12 == 3) s = "Eb"; // D#
	else if(data1%12 == 4) s = "E";
	else if(data1%12 == 5) s = "F";
	else if(data1%12 == 6) s = "F#"; // GB
	else if(data1%12 == 7) s = "G";
	else if(data1%12 == 8) s = "Ab"; // G#
	else if(data1%12 == 9) s = "A";
	else if(data1%12 == 10) s = "Bb"; // A#
	else if(data1%12 == 11) s = "B";

	// Octave index 0 is labelled -2 and 2 is labelled 0. Indexes up to 10 are covered, which
	// includes every note 0 to 127.
	if(data1/12 == 0) s = s + "-2";
	else if(data1/12 == 1) s = s + "-1";
	else if(data1/12 == 2) s = s + "0";
	else if(data1/12 == 3) s = s + "+1";
	else if(data1/12 == 4) s = s + "+2";
	else if(data1/12 == 5) s = s + "+3";
	else if(data1/12 == 6) s = s + "+4";
	else if(data1/12 == 7) s = s + "+5";
	else if(data1/12 == 8) s = s + "+6";
	else if(data1/12 == 9) s = s + "+7";
	else if(data1/12 == 10) s = s + "+8";

	return s;
	}

	/**
	 * The converted sequence built by changeVolume and written by MidiSystem.write.
	 */
	static Sequence newStyle;

}//public slut
