/*
 * Builds a horizontal split view for querying and plotting point data. The left side holds Load
 * and Generate buttons, shared settings (row count, a name list, a thickness field and two style
 * choosers) and one control row per plot; the right side is a PlotPanel2 with one canvas per row.
 * Load fills every name and source list from the database. Generate runs up to two SQL queries per
 * active row and draws the results as red and blue point layers. The row-count combo sets how many
 * plots are shown and how many rows Generate renders.
 */
package com.BrasaLin.Windows.JDBC;

import com.PecosCore.Data.Table_Abstract;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.GenericObjectListener;
import com.PecosCore.Shared.Pecos;
import com.PecosCore.Tools.Tools_FontChanger;
import com.PecosCore.Tools.Tools_Widget;
import com.PecosCore.Windows.Shared.ComboStringListWrapper;
import com.PecosCore.Windows.Shared.GridLayoutWidget;
import com.PecosCore.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationFrame;
import com.BrasaLin.Windows.Java2D.MapLayerType.CanvasLayerOrder;
import com.BrasaLin.Windows.Java2D.PlotCanvas;
import com.BrasaLin.Windows.Java2D.PlotPanel2;
import com.BrasaLin.Windows.Java2D.StyleChooser;
import com.BrasaLin.Windows.Java2D.Paintables.GridPainter;
import com.BrasaLin.Windows.Java2D.Paintables.PointPaintable;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JSplitPane;
import javax.swing.JTextField;

public class JdbcSplitPanel extends JSplitPane implements ActionListener,GenericObjectListener.Listener,ItemListener, ApplicationFrame{
	/**
	 * One entry per plot row, in canvas order; index i here is drawn on paintPanel.getCanvas(i).
	 */
	protected ArrayList<RowControls> rows = new ArrayList<RowControls>();
	protected StyleChooser blueCanvas = new StyleChooser();
	protected StyleChooser redCanvas = new StyleChooser(); 
	protected JTextField thicknessField = new JTextField("");
	protected JComboBox<String> countCombo = new JComboBox<String>();
	protected ComboStringListWrapper nameList = new ComboStringListWrapper();
	
	protected JButton loadButton;
	protected JButton generateButton;
	
	
	/**
	 * Sets both the number of control rows and the plot panel's capacity, and so bounds the count
	 * combo.
	 */
	protected int rowCount = 5;
	protected PlotPanel2 paintPanel;
	
	private static final String[] lookupStrings;
    
	@Override
	public String  getTitle(){return lookupStrings[19];}
	@Override
	public String  getTooltip(){return lookupStrings[18];}
	@Override
	public String  getHeading(){return lookupStrings[11];}
	@Override
	public boolean isClosable(){return false;}

	/**
	 * The plot panel is created before the left panel because adding items to the count combo
	 * already fires itemStateChanged, which calls paintPanel. reloadOptions runs last so that the
	 * rows it fills already exist.
	 */
	public JdbcSplitPanel(){
		super(JSplitPane.HORIZONTAL_SPLIT);
		try {
			paintPanel = new PlotPanel2(rowCount);
			paintPanel.setPlotCount(3);
			paintPanel.setInteractive(false);
			
			this.setLeftComponent(createLeftPanel());		
			this.setRightComponent(paintPanel);
		
			reloadOptions();
		}
		catch (Exception e) {ExceptionMonitor.add(e);}
	}
	
	/**
	 * Returns null if building fails, so the split pane's left side is left empty.
	 */
	protected JComponent createLeftPanel(){
		try {
			LinearLayoutWidget result = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
			
			loadButton = result.createButton(lookupStrings[17], this, 0);
			generateButton = result.createButton(lookupStrings[15], this, 0);
			
			GridLayoutWidget grid = result.createGridLayoutWidget(0, lookupStrings[8], 0);
			grid.addSimple(0, new JLabel(lookupStrings[13]), countCombo);
			grid.addSimple(1, new JLabel(lookupStrings[7]), nameList);
			grid.addSimple(2, new JLabel(lookupStrings[9]), thicknessField);
			grid.addSimple(3, new JLabel(lookupStrings[14]), blueCanvas);
			grid.addSimple(4, new JLabel(lookupStrings[20]), redCanvas);
			
			nameList.setPreferredSelected(lookupStrings[5]);
			
			// Listeners are attached before the combo is filled. The first item added to an empty
			// combo becomes selected and sets the plot count to 1; setSelectedIndex(2) then raises
			// it to 3.
			nameList.listener().addListener(this);
			countCombo.addItemListener(this);
			
			grid = result.createGridLayoutWidget(0, lookupStrings[0], 0);
			for(int i=0; i<rowCount; i++){
				countCombo.addItem(Integer.toString(i+1));
				RowControls row = new RowControls(this,this);
				grid.addSimple(i, row.sourceList, row.firstCheck, row.secondCheck, 10, 0, 0);
				
				// Both layers start enabled, so Generate queries both tables for every active row.
				row.secondCheck.setSelected(true);
				row.firstCheck.setSelected(true);
				rows.add(row);
			}
			countCombo.setSelectedIndex(2);
			
			result.addStretch(10);
			Tools_FontChanger.changeSizeOfFont(result, -2, null, true);
			return result;
		}
		catch (Exception e) {ExceptionMonitor.add(e);}
		return null;
	}

	/**
	 * Renders rows 0 through the selected combo index inclusive. For example, index 2 (item "3")
	 * renders rows 0, 1 and 2, and with no selection (-1) nothing is rendered. Exceptions from a
	 * row are caught inside renderRow, so the later rows and the refresh still run.
	 */
	protected void generate(){
		try {
			for(int i=0; i<=countCombo.getSelectedIndex(); i++)
				renderRow(i);
			paintPanel.refresh();
		}
		catch (Exception e) {ExceptionMonitor.add(e);}
	}
	/**
	 * Clears canvas i and rebuilds up to two layers from fresh queries. The query filters come
	 * from the shared name list and this row's source list. If a check is off, its paintable field
	 * keeps the object from the last render, but that object is no longer on the cleared canvas.
	 */
	protected void renderRow(int i){
		try {
			RefractionContext ref = RefractionContext.getInstance();
			
			RowControls row = rows.get(i);	
			PlotCanvas canvas = paintPanel.getCanvas(i);
			canvas.getAxes().setLayerOrder(CanvasLayerOrder.Normal);
			canvas.clear();
			
			
			
			String area = nameList.getSelectedString();
			String source = row.sourceList.getSelectedString();
			
			if(row.firstCheck.isSelected()){
				// The grid painter is added only with the first layer, so a row with just the
				// second check selected has no grid.
				canvas.addPaintable(new GridPainter(), -9999);
				
				String sql = String.format(lookupStrings[12], area, source, lookupStrings[1], lookupStrings[10]);				
				Table_Abstract table = ref.getDatabase().queryTable(lookupStrings[4], sql,Pecos.B);		
				
				row.firstPaintable = new PointPaintable();
				row.firstPaintable.enabled = true;
				row.firstPaintable.setTable(table);
				
				row.firstPaintable.setLabel(area);
				row.firstPaintable.setDescription(source);
				// The thickness field is read with 3, 1 and 500 passed, while the second layer
				// below passes 3, 3 and 21, so the same text can give the two layers different
				// sizes.
				row.firstPaintable.symbolSize = Tools_Widget.extractInteger(thicknessField, 3,1,500);
				row.firstPaintable.symbol = redCanvas.getStyle();
				row.firstPaintable.color = Color.red;
				canvas.addPaintable(row.firstPaintable, -9999);
			}
			
			
			if(row.secondCheck.isSelected()){
				String sql = String.format(lookupStrings[16], area, source, lookupStrings[2], lookupStrings[3]);				
				Table_Abstract table = ref.getDatabase().queryTable(lookupStrings[6], sql,Pecos.B);		
				
				row.secondPaintable = new PointPaintable();
				row.secondPaintable.enabled = true;
				row.secondPaintable.setTable(table);
				
				row.secondPaintable.setLabel(area);
				row.secondPaintable.setDescription(source);
				row.secondPaintable.symbolSize = Tools_Widget.extractInteger(thicknessField, 3, 3, 21);
				row.secondPaintable.symbol = blueCanvas.getStyle();
				row.secondPaintable.color = Color.blue;
				canvas.addPaintable(row.secondPaintable, -9999);
			}		
		}
		catch (Exception e) {ExceptionMonitor.add(e);}
	}
	
	/**
	 * Fetches one list from intersectColumns over the two table names the queries use. The same
	 * list is given to every row's source list and to the name list.
	 */
	protected void reloadOptions(){
		try {
			RefractionContext ref = RefractionContext.getInstance();
			DatabaseConnection db = ref.getDatabase();
			ArrayList<String> tables = db.intersectColumns(lookupStrings[6], lookupStrings[4]);
			
			for(RowControls row : rows)
				row.sourceList.setStringArray(tables);
			
			nameList.setStringArray(tables);
		}
		catch (Exception e) {ExceptionMonitor.add(e);}
	}
	/**
	 * Changes in the name and source lists arrive here and do nothing, so the plots change only
	 * when Generate is pressed.
	 */
	public void handleGenericObjectListener(Object sender, Object args) {		
	}
	@Override
	public void itemStateChanged(ItemEvent e) {
		try {
			// The combo holds "1" to rowCount in order, so the selected index plus one is the
			// count shown (index 4 gives 5 plots).
			if(e.getSource() == countCombo)
				paintPanel.setPlotCount(countCombo.getSelectedIndex()+1);
		}
		catch (Exception ex) {ExceptionMonitor.add(ex);}
	}
	/**
	 * The row checkboxes also send their events here, but they match neither button, so toggling a
	 * layer takes effect only on the next Generate.
	 */
	@Override
	public void actionPerformed(ActionEvent e){
		try {
			RefractionContext.getInstance();
			if(e.getSource() == loadButton)
				reloadOptions();
			else if(e.getSource() == generateButton)
				generate();
		}
		catch (Exception ex) {ExceptionMonitor.add(ex);}
	}

	/**
	 * Controls for one plot row, plus the paintables most recently built for it, which renderRow
	 * replaces.
	 */
	protected class RowControls{
		public JCheckBox firstCheck;
		public JCheckBox secondCheck;
		public ComboStringListWrapper sourceList;
		
		protected PointPaintable firstPaintable;
		protected PointPaintable secondPaintable;
		static private final String[] lookupStrings;
		// Decodes the encoded string table of length-prefixed parts.
		static {
			// Each part is XORed by character with 65 ^ mask, where the mask is chosen by the
			// character's position modulo 7. The first part is 3 characters long, and after each
			// part the next character gives the next part's length.
			String[] decodedStrings = new String[2];
			int stringIndex = 0;
			String string = "";
			int end = string.length();
			int partLength = 3;
			int index = -1;
			while(true) {
				index++;
				if (end == 0) break;
				char[] chars = string.substring(index, index + partLength).toCharArray();
				for(int i=0; i<chars.length; i++){
					int mask;
					switch(i % 7){
						case 0: mask = 31; break;
						case 1: mask = 71; break;
						case 2: mask = 113; break;
						case 3: mask = 74; break;
						case 4: mask = 43; break;
						case 5: mask = 37; break;
						default: mask = 8; break;
					}
					chars[i] = (char) (chars[i] ^ (65 ^ mask));
				}
				
				decodedStrings[stringIndex++] = (new String(chars)).intern();
				index += partLength;
				if (index>=end) break;
				partLength = string.charAt(index);
			}
			lookupStrings = decodedStrings;
		}


		/**
		 * Toggling a checkbox reaches the action listener; a change in the source list reaches the
		 * generic listener.
		 */
		public RowControls(ActionListener listener, GenericObjectListener.Listener changeListener){
			firstCheck = new JCheckBox(lookupStrings[1]);
			secondCheck = new JCheckBox(lookupStrings[0]);
			sourceList = new ComboStringListWrapper();
			
			firstCheck.addActionListener(listener);
			secondCheck.addActionListener(listener);
			sourceList.listener().addListener(changeListener);
		}
	}
	// Decodes the encoded string table; it is stored in two blocks of length-prefixed parts.
	static {
		// Decodes up to 21 entries from two blocks. Each character is XORed with key ^ mask, where
		// the mask depends on position modulo 7. In each block the character after a part gives
		// the next part's length.
		String[] result = new String[21];
		int count = 0;
		String string = "";
		int end = string.length();
		int partLength = 13;
		int index = -1;
		int key = 109;
		boolean lastBlock = false;
		while(true) {
			index++;
			if (end == 0) break;
			char[] chars = string.substring(index, index + partLength).toCharArray();
			for(int n=0; n<chars.length; n++){
				int mask;
				switch(n % 7){
					case 0: mask = 88; break;
					case 1: mask = 57; break;
					case 2: mask = 21; break;
					case 3: mask = 64; break;
					case 4: mask = 113; break;
					case 5: mask = 80; break;
					default: mask = 38; break;
				}
				chars[n] = (char) (chars[n] ^ (key ^ mask));
			}
			result[count++] = new String(chars).intern();
			index += partLength;
			if (index<end) {
				partLength = string.charAt(index);
				continue;
			}
			// When the first block runs out, the loop restarts on the second block with its own
			// text, an initial part length of 31 and key 121. lastBlock ends the loop after that
			// block.
			if (lastBlock)
				break;
			string = "";
			end = string.length();
			partLength = 31;
			index = -1;
			key = 121;
			lastBlock = true;
		}
		lookupStrings = result;
	}

}
