/*
 * Edits named note remap schemes in a modal Swing dialog. Each scheme is a name plus 128
 * comma-separated target values, held in parallel lists that line up with the entries of a combo
 * box. The constructor loads "name|values" lines from a file, supplies two built-in schemes when
 * nothing loads, and shows the selected scheme in a two-column table. Picking another scheme
 * reloads the table. Save copies the table back into the list in memory only. close() writes every
 * scheme to the file and runs from both the Close button and the window's close box.
 */
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

public class RemapEditor
									extends
									JDialog
									implements ActionListener, ItemListener {

	protected static String sep = System.getProperty( "file.separator" );
	/**
	 * The load in the constructor and the save in close() both resolve the same file name inside
	 * this directory.
	 */
	private static File logDir = new File(System.getProperty("user.home"), "Application Data" + sep + "drumtools" );

	/**
	 * maps, data and the entries of mapsC share indexes. Entry i of maps names the scheme whose
	 * values are data entry i, so every add or remove must touch all three at the same position.
	 */
	private static ArrayList maps;
	private static ArrayList data;
	private static JComboBox mapsC;
	JTextField newT;
	JButton removeB;
	JButton newB;
	JButton saveB;
	JButton closeB;
	private JTable table = new JTable();
	private DefaultTableModel tableModel;
	private TableColumn sourceColumn, mappingColumn;
	JScrollPane pane;
	JComboBox notesC;

	RemapEditor() {

		// The owner is a new, never-shown Frame. Because the dialog is modal, setVisible(true) at
		// the end of the constructor blocks until the dialog is disposed.
		super( new Frame(), "Remap Editor", Dialog.ModalityType.APPLICATION_MODAL );


		addWindowListener( new WindowAdapter() {

			public void windowClosing( WindowEvent winEvt ) {

				close();

			}

		} );


		// load existing remaps from file
		maps = new ArrayList();
		data = new ArrayList();

		File mapsFile = new File( logDir, "RevoDrumCleanerMaps.txt" );
		if ( mapsFile != null ) {
			BufferedReader reader = null;
			try {
				reader = new BufferedReader( new FileReader( mapsFile.getAbsolutePath() ) );
				String line = null;
				do {
					line = reader.readLine();
					if ( line != null ) {
						// The line is split at its last pipe, so a name may hold pipes. A missing
						// file throws into the catch below and leaves both lists empty.
						String[] str = line.split("\\|(?=[^|]*$)");
						maps.add(str[0]);
						data.add(str[1]);
					}
				} while ( line != null );
				reader.close();
				reader = null;
			} catch ( Exception err ) {
			} finally {
				try { if ( reader != null ) reader.close(); } catch ( Exception err ) {}
			}
		}

		JPanel buttonP = new JPanel();
		buttonP.setLayout(new GridLayout(10,1));
		buttonP.add(new JLabel(" User Remap Schemes"));
		// With nothing loaded, two schemes are built. One2One maps each note 0–127 to itself.
		// Default keeps 0–12 and 23–127 unchanged, sends 13–16 to 42 and 17–20 to 46, and maps 21
		// to 44 and 22 to 55, giving 13+4+4+1+1+105 = 128 values.
		if (maps.size() == 0)
		{
			maps.add("One2One");
			String dat = "";
			for(int i=0;i<128;i++)
				dat += i+",";
			data.add(dat);
			maps.add("Default");
			dat = "";
			for(int i=0;i<13;i++) dat += i+",";
			dat += "42,";
			dat += "42,";
			dat += "42,";
			dat += "42,";
			dat += "46,";
			dat += "46,";
			dat += "46,";
			dat += "46,";
			dat += "44,";
			dat += "55,";
			for(int i=23;i<128;i++)
				dat += i+",";
			data.add(dat);
		}
		mapsC = new JComboBox();
		for (int i = 0; i<maps.size(); i++) mapsC.addItem(maps.get(i));
		mapsC.setSelectedIndex(0);
		mapsC.addItemListener(this);
		buttonP.add(mapsC);
		buttonP.add(new JLabel());
		removeB = new JButton("Remove this Scheme");
		removeB.addActionListener(this);
		buttonP.add(removeB);
		buttonP.add(new JLabel());
		buttonP.add(new JLabel(" Add new Scheme"));
		newT = new JTextField("<set new scheme name>");
		buttonP.add(newT);
		newB = new JButton("Create new Scheme");
		newB.addActionListener(this);
		buttonP.add(newB);
		buttonP.add(new JLabel());
		JLabel infoL = new JLabel();
		infoL.setOpaque(true);
		infoL.setBackground(Color.pink);
		infoL.setText(" Save after ANY change \u25BC");
		buttonP.add(infoL);
		add("West",buttonP);

		JPanel mapP = new JPanel();
		mapP.setLayout(new GridLayout(1,1));

		notesC = new JComboBox();
		notesC.setEditable( false );
		for(int i=0;i<128;i++)
			notesC.addItem(i+"");

		// A JTable built with no arguments creates a DefaultTableModel, so this cast holds.
		tableModel = ( DefaultTableModel )table.getModel();
		tableModel.addColumn( "Note Value" );
		tableModel.addColumn( "Mapped to..." );

		table.setAutoResizeMode( JTable.AUTO_RESIZE_OFF );
		table.setRowHeight(18);

		sourceColumn = table.getColumn( "Note Value" );
		sourceColumn.setWidth(200);

		mappingColumn = table.getColumn( "Mapped to..." );
		mappingColumn.setCellEditor( new DefaultCellEditor( notesC ) );
		mappingColumn.setWidth(200);

		String dat = (String) data.get(mapsC.getSelectedIndex());
		// split drops the trailing empty string, so "0,1,…,127," yields exactly 128 parts. A
		// scheme with fewer than 128 values throws at dataS[i].
		String[] dataS = dat.split(",");
		for(int i=0;i<128;i++)
			tableModel.addRow(new String[] {""+i,dataS[i]} );

		pane = new JScrollPane( table );

		mapP.add(  pane  );
		add( "Center", mapP );

		JPanel barP = new JPanel();
		barP.setLayout(new GridLayout(1,2,10,0));
		saveB = new JButton("Save changed and new Schemes");
		saveB.addActionListener(this);
		barP.add(saveB);
		closeB = new JButton("Close Window");
		closeB.addActionListener(this);
		barP.add(closeB);
		add("South",barP);

	   setSize(475,300);
	   Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
	   setLocation((dim.width-getWidth())/2,(dim.height-getHeight())/2);
	   setBackground(Color.lightGray);
	   setIconImage(  Toolkit.getDefaultToolkit().getImage("icon.gif") );
	   setResizable(false);
	   setVisible(true);
	}

	/**
	 * This also fires when items are added or removed and the selection changes, so data must
	 * already hold an entry at the new index.
	 */
	public void itemStateChanged(ItemEvent e) {
		if (e.getSource() == mapsC )
		{
			// reload table data
			for(int i=0; i<tableModel.getRowCount();i++) {
				tableModel.removeRow(i); i--;
			}
			String dat = (String) data.get(mapsC.getSelectedIndex());
			String[] dataS = dat.split(",");
			for(int i=0;i<128;i++)
				tableModel.addRow(new String[] {""+i,dataS[i]} );
		}
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getSource()==closeB)
		{
			close();
		}
		else if (e.getSource()==newB)
		{
			if (!maps.contains(newT.getText()))
			{
				maps.add(newT.getText());
				for(int i=0; i<tableModel.getRowCount();i++) {
					tableModel.removeRow(i); i--;
				}
				String dat = "";
				for(int i=0;i<128;i++)
				{
					tableModel.addRow(new String[] {""+i,""+i} );
					dat += i+",";
				}
				// data grows before the combo box does, because setSelectedItem triggers
				// itemStateChanged, which reads data at the new index.
				data.add(dat);
				mapsC.addItem(newT.getText());
				mapsC.setSelectedItem(newT.getText());
			}
			else newT.setText("Names must be unique!");
		}
		else if (e.getSource()==saveB)
		{
			String dat = "";
			for(int i=0;i<tableModel.getRowCount();i++)
			{
				dat += tableModel.getValueAt(i,1) + ",";
			}
			// Table edits reach data only here. Switching schemes before saving reloads the table
			// from data and discards them.
			data.set(mapsC.getSelectedIndex(),dat);
		}
		else if (e.getSource()==removeB)
		{
			// Index 0 can never be removed. Removing the combo entry last moves the selection, and
			// the listener then reloads from the already-shortened data list.
			if (mapsC.getSelectedIndex()>0)
			{
				maps.remove(mapsC.getSelectedIndex());
				data.remove(mapsC.getSelectedIndex());
				mapsC.removeItemAt(mapsC.getSelectedIndex());
			}
		}
	}

	public void close() {

		// save new remaps to file
		File mapsFile = null;
		try {
			mapsFile = new File( logDir, "RevoDrumCleanerMaps.txt" );
		// Passing false truncates the file, so it ends up holding exactly the schemes in memory,
		// one "name|values" line each. Any error is printed, and the dialog is still disposed.
		BufferedWriter writer = new BufferedWriter( new FileWriter( mapsFile.getAbsolutePath(), false ) );
		int size = maps.size();
		for ( int i=0; i<size; i++ ) {
			writer.write( maps.get(i).toString() + "|" + data.get(i).toString());
			writer.newLine();
		}
		writer.close();
		writer = null;
		} catch ( Exception err ) { System.out.println( err.toString() ); }
		dispose();
	}


}
