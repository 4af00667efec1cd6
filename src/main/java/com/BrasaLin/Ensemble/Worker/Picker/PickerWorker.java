/*
 * Configures and runs a pick step on an Ensemble. A two-tab Swing editor is built once, on first
 * request, and shows and edits values held in the inherited parameters store. work() reads those
 * values back, calls EnsemblePickHelper.pick and registers the pick color with the ensemble's pick
 * plot data. Slider and combo events go to storeWidgetValues, which copies each widget value into
 * parameters and can broadcast a change; the action button broadcasts its own message instead.
 * Output channel 0 returns the ensemble from the last work call, or null before any call.
 */
package com.BrasaLin.Ensemble.Worker.Picker;

import com.PecosCore.Ensemble.Ensemble;
import com.PecosCore.Ensemble.Worker.EnsembleWorker_Base;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Tools.Tools_FontChanger;
import com.PecosCore.Tools.Tools_Widget;
import com.PecosCore.Windows.Java2D.Java2D_PointSymbol;
import com.PecosCore.Windows.Parameter.IParameterWidgetListener;
import com.PecosCore.Windows.Parameter.SliderWidget;
import com.PecosCore.Windows.Shared.GridLayoutWidget;
import com.PecosCore.Windows.Shared.LinearLayoutWidget;

import com.BrasaLin.Ensemble.EnsemblePickHelper;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

public class PickerWorker extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener, ItemListener {

	protected Ensemble ensemble = null;
	protected float [] sampleData = null;
	
	protected JTabbedPane editorTabs;
	protected SliderWidget sizeSlider;
	protected JTextField entryField;
	protected JComboBox<String> symbolCombo;
	protected JComboBox<String> colorCombo;
	protected JButton actionButton;
	protected JCheckBox enabledCheckBox;
	protected JTextField widthField;
	protected JTextField heightField;
	
	/**
	 * These three are refreshed from parameters at the end of each storeWidgetValues call and keep
	 * their defaults until then.
	 */
	public boolean flagEnabled = false;
	public double minValue = 0.0;
	public double maxValue = 0.0;
	
	protected String pickName;
	
	/**
	 * Filled once by the static initializer; all labels, combo items and parameter keys in this
	 * class are looked up by index in it.
	 */
	private static final String[] strings;
	
	// decode the packed string table
	static {
		// Each chunk is decoded by XOR-ing every char with key ^ mask, where mask cycles through
		// seven constants by index mod 7; the char right after a chunk gives the next chunk's
		// length, and a second segment is read with key 26 and mode 0.
		String[] decoded = new String[49];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char chunkLength = '\n';
		int pos = -1;
		outer: while (true) {
			int key = 51;
			pos++;
			// A packed length of zero ends decoding at once and publishes the array as it stands.
			if (packedLength == 0) { strings = decoded; break outer; }
			String chunk = packed.substring(pos, pos + chunkLength);
			int mode = -1;
			while (true) {
				char[] chars = chunk.toCharArray();
				for (int i = 0; i < chars.length; i++) {
					int mask;
					switch (i % 7) {
						case 0:
							mask = 4;
							break;
						case 1:
							mask = 86;
							break;
						case 2:
							mask = 118;
							break;
						case 3:
							mask = 34;
							break;
						case 4:
							mask = 7;
							break;
						case 5:
							mask = 20;
							break;
						default:
							mask = 57;
							break;
					}
					// Worked case: at i = 8 the mask index is 8 % 7 = 1, so with key 51 the char
					// is XOR-ed with 51 ^ 86 = 101.
					chars[i] = (char) (chars[i] ^ (key ^ mask));
				}
				String value = new String(chars).intern();
				switch (mode) {
					case 0:
						decoded[count++] = value;
						if ((pos += chunkLength) < packedLength) {
							chunkLength = packed.charAt(pos);
							break;
						}
						strings = decoded;
						break outer;
					default:
						decoded[count++] = value;
						if ((pos += chunkLength) < packedLength) {
							chunkLength = packed.charAt(pos);
							continue outer;
						}
						packed = "";
						packedLength = "".length();
						chunkLength = '\r';
						pos = -1;
						break;
				}
				key = 26;
				pos++;
				chunk = packed.substring(pos, pos + chunkLength);
				mode = 0;
			}
		}
	}
	
	/**
	 * Sets the inherited descriptive fields; an exception is logged to ExceptionMonitor rather
	 * than failing construction.
	 */
	public PickerWorker() {
		pickName = strings[27];
		try {
			enabled = true;
			displayName = strings[47];
			category = strings[33];
			description = strings[38];
		} catch (Exception ee) {
			ExceptionMonitor.add(ee);
		}
	}//end constructor
	
	@Override
	public String uniqueID() {
		return strings[4];
	}
	
	/**
	 * Called by sizeSlider, which receives this as its listener, so slider moves are stored and
	 * broadcast.
	 */
	public void handleParameterWidgetChanged(Object oWidget) {
		try {
			storeWidgetValues( true );
		} catch (Exception e) {
			ExceptionMonitor.add( e );
		}
	}

	@Override
	public void getParametersFromWidget() {
		try {
			if( null==editorTabs ) {
				return;
			}
			
			storeWidgetValues( false ); // false => don't broadcast change event

		} catch (Exception e) {
			ExceptionMonitor.add( e );
		}
	}

	@Override
	public boolean hasEditorWidget() {
		return true;
	}

	/**
	 * The tabs are built only while editorTabs is null, so later calls return the same component;
	 * exceptions are logged and then rethrown.
	 */
	@Override
	public JComponent editorWidget() throws Exception {
		int[] flags = ControlFlags.getFlags();
		try {
			if( null==editorTabs ) {		
				RefractionContext context = RefractionContext.getInstance();
				boolean bHeadless = context.isDeveloperMode();
				editorTabs = new JTabbedPane();
				LinearLayoutWidget panel = LinearLayoutWidget.vert(3,null);
				editorTabs.addTab(strings[34],panel);

				JLabel l = new JLabel(strings[39]);
				l.setBorder(BorderFactory.createRaisedBevelBorder());
				panel.addComponent(l,0);
				
				// The slider starts at the stored size or 20.0 and is locked to 0.1–100.0, the
				// same range work() clamps to.
				double dDefaultSize = parameters.double_get(strings[32],20.0);
				sizeSlider = new SliderWidget(this, null, strings[24], 0, dDefaultSize, 0.1, 100.0);
				sizeSlider.setRangeLocked(true);
				Tools_FontChanger.changeSizeOfFont(sizeSlider,-1,null,true);
				panel.addComponent(sizeSlider,0);

				symbolCombo = new JComboBox<String>();
				colorCombo = new JComboBox<String>();
				symbolCombo.addItem(strings[14]);
				symbolCombo.addItem(strings[31]);
				symbolCombo.addItem(strings[23]);
				symbolCombo.addItem(strings[13]);
				symbolCombo.addItem(strings[11]);
				symbolCombo.addItem(strings[42]);
				colorCombo.addItem(strings[14]);
				colorCombo.addItem(strings[26]);
				colorCombo.addItem(strings[16]);
				colorCombo.addItem(strings[29]);
				colorCombo.addItem(strings[30]);
				colorCombo.addItem(strings[8]);
				String sSymbol = parameters.string_get(strings[48],strings[16]);
				String sColor = parameters.string_get(strings[21],strings[14]);
				symbolCombo.setSelectedItem(sSymbol);
				colorCombo.setSelectedItem(sColor);
				// Listeners are added after the initial selection so that setting the stored
				// values does not trigger storeWidgetValues or a broadcast while the editor is
				// still being built.
				symbolCombo.addActionListener(this);
				colorCombo.addActionListener(this);
				LinearLayoutWidget symbolPanel = panel.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, strings[10], 0);
				LinearLayoutWidget row = symbolPanel.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, null, 0);
				row.addComponent(new JLabel(strings[37]),0);
				row.addComponent(symbolCombo,10);
				row = symbolPanel.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, null, 0);
				row.addComponent(new JLabel(strings[25]),0);
				row.addComponent(colorCombo,10);
				// Outside developer mode the label is always strings[6]; in developer mode it is
				// strings[17] unless ControlFlags.getFlags() returned null.
				String sText = "";
				if( bHeadless ) {
					sText = strings[17];
					if( null==flags ) {
						sText = strings[6];
					}
				} else {
					sText = strings[6];
				}
				// The button's listener is this, so its clicks reach the button branch of
				// actionPerformed.
				actionButton = panel.createButton(sText,this,0);
				
				panel = LinearLayoutWidget.vert(3, null);
				editorTabs.addTab(strings[46], panel);
				GridLayoutWidget g = panel.createGridLayoutWidget(0, strings[22], 0);
				int r = 0;
				
				enabledCheckBox = new JCheckBox(strings[36]);
				enabledCheckBox.setSelected( parameters.bool_get(strings[3], false) );
				g.addComponent(enabledCheckBox, r, 1, 1.0, 10.0);
				r += 1;

				// The text fields have no listeners; their text is only read on the next
				// storeWidgetValues call.
				widthField = new JTextField(parameters.string_get(strings[12], ""));
				heightField = new JTextField(parameters.string_get(strings[9], strings[28]));
				g.addSimple(r++, new JLabel(strings[18]), widthField);
				g.addSimple(r++, new JLabel(strings[0]), heightField);
				
				panel.addStretch(10);
				
				Tools_FontChanger.changeSizeOfFont(editorTabs,-2,null,true);
				
			}
			return editorTabs;

		} catch (Exception e) {
			ExceptionMonitor.add( e );
			throw e;
		}
	}

	/**
	 * Only writes the flag; nothing is broadcast.
	 */
	public void setPickEnabled() {
		try {
			parameters.bool_put(strings[20], true);
		} catch (Exception e) {
			ExceptionMonitor.add( e );
		}
	}
	
	/**
	 * Does nothing until editorWidget has created the widgets, since every widget field is still
	 * null before then.
	 */
	protected void storeWidgetValues( boolean bBroadcast ) {
		try {
			
			if( null==editorTabs ) {
				return;
			}
			
			parameters.double_put(strings[5], sizeSlider.getDoubleValue());
			parameters.string_put(strings[2], symbolCombo.getSelectedItem().toString() );
			parameters.string_put(strings[45],colorCombo.getSelectedItem().toString());
			parameters.bool_put(strings[1], enabledCheckBox.isSelected());
			parameters.double_put(strings[40], Tools_Widget.extractDouble(widthField, 0.0, 0.0, 1e6));
			parameters.double_put(strings[41], Tools_Widget.extractDouble(heightField, 0.0, 0.0, 1e6));
			// The public fields are read back from parameters after the writes above, so they
			// reflect the stored state.
			flagEnabled = parameters.bool_get(strings[3], false);
			minValue = parameters.double_get(strings[12], 0.0);
			maxValue = parameters.double_get(strings[9], 1e6);
			
			// getParametersFromWidget passes false; the widget listeners pass true.
			if( bBroadcast ) {
				broadcast(this,strings[44]);
			}
			
		} catch (Exception e) {
			ExceptionMonitor.add( e );
		}
	}

	// pick column name
	//__________________________________________________________________________	
	@Override
	public String getColumnName() {
		try {
			return parameters.string_get(strings[21],strings[7]);
		} catch (Exception e) {
			ExceptionMonitor.add( e );
		}
		return "";
	}
	
	public void reloadEditorWidgetFromParams() {
	}

	@Override
	public void itemStateChanged(ItemEvent arg0) {
		try {
			storeWidgetValues(true);
		} catch (Exception e) {
			ExceptionMonitor.add( e );
		}
	}

	/**
	 * A click on the action button only broadcasts strings[35]; any other source, here the two
	 * combos, stores the widget values and broadcasts a change.
	 */
	@Override
	public void actionPerformed(ActionEvent ev) {
		try {
			if( actionButton==ev.getSource() ) {
				broadcast(this,strings[35]);
				return;
			}
			storeWidgetValues(true);
		} catch (Exception e) {
			ExceptionMonitor.add( e );
		}
	}

	/**
	 * Failures inside the main block are recorded in workSucceeded and errorMessage instead of
	 * being thrown, and the flag reset at the end runs either way.
	 */
	protected void work(Ensemble ensemble) throws Exception {
		ControlFlags.getFlags();
		try {
			RefractionContext context = RefractionContext.getInstance();
			boolean bHeadless = context.isDeveloperMode();
			this.ensemble = ensemble;

			// The size is clamped to 0.1–100.0, so a stored 250 becomes 100 and 0 becomes 0.1.
			double dSize = parameters.double_get(strings[32],20.0);
			dSize = Math.max(dSize,0.1);
			dSize = Math.min(dSize,100.0);
			String sSymbol = parameters.string_get(strings[48],strings[26]);
			String sColor = parameters.string_get(strings[21],strings[14]);
			parameters.bool_get(strings[43],false);
			
			// Scaled by 0.01 before being passed as a float, so the default 20 becomes 0.2.
			dSize = dSize * 0.01f;
			try {
				EnsemblePickHelper.pick(ensemble, sSymbol, sColor, (float)dSize);
				ensemble.pickPlotData().addRequiredPick(sColor);
				// The drawn pick plot entry is added only outside developer mode; the required
				// pick is registered in both cases.
				if( !bHeadless ) {
					ensemble.pickPlotData().add(sColor, Color.red, 9, Java2D_PointSymbol.FilledOval);
				}
			} catch (Exception e) {
				throw e;
			}

			// The pick column is recorded as the color string chosen above.
			pickColumnSet = true;
			pickColumnName = sColor;

		} catch (Exception e) {
			ExceptionMonitor.add( e );
			workSucceeded = false;
			errorMessage = e.getMessage();
		}
		try {
			// Whenever RefractionContext.getState() is non-null, the flags are replaced with a
			// two-element zero array, whether the pick succeeded or not.
			if( null!=RefractionContext.getState() ) { // if there is a context
				ControlFlags.setFlags(new int[2]);
			}
		} catch (Exception e) {
			throw e;
		}
	}
	
	/** Return number of output channels that this worker returns. */
	public int outputCount() {
		return 1;
	}
	
	/** Return true if specified output is going to be non null. */
	public boolean outputValid(int nChannel) throws Exception {
		try {
			if( 0!=nChannel ) {
				return false;
			}
			return (null!=ensemble ? true : false);
		} catch (Exception e) {
			throw e;
		}
	}
	
	/** Return name of specified output. */
	public String outputName(int nChannel) throws Exception {
		try {
			if( 0==nChannel ) {
				return strings[19];
			}
		} catch (Exception e) {
			throw e;
		}
		return strings[15];
	}
	
	/** Return specified output. */
	@Override
	public Ensemble output( int nChannel ) throws Exception {
		try {
			if( 0==nChannel ) {
				return ensemble;
			}
			return null;
		} catch (Exception e) {
			throw e;
		}
	}
	
}//end class
