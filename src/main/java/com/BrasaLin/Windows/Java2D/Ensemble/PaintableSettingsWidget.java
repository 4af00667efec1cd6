/*
 * A Swing panel that edits how a ShapePaintable is drawn: fill and outline toggles with color
 * pickers, width and height fields with an auto-scale box, enabled and dashed boxes, and a
 * solid-or-pattern choice with a count field. The constructor lays out the rows and binds each
 * control to a key and default in settingsStore, which loadSettings fills from a ParameterTree
 * subtree and refreshSettings saves back. Every ActionEvent from a control goes through
 * actionPerformed, which handles the color dialogs and then broadcasts a change with this widget
 * as sender. applyTo copies the current state into a ShapePaintable, limiting the numeric fields.
 * setOptions and setCompact only record flags, which take effect when rebuild is called.
 */
package com.BrasaLin.Windows.Java2D.Ensemble;

import com.PecosCore.Data.ParameterTree;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.GenericObjectListener;
import com.PecosCore.Tools.Tools_FontChanger;
import com.PecosCore.Tools.Tools_Widget;
import com.PecosCore.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Tools.IconCatalog;
import com.BrasaLin.Tools.ToolIcon;
import com.BrasaLin.Windows.Java2D.Paintables.ShapePaintable;
import com.BrasaLin.Windows.Shared.HelpTextBinder;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public class PaintableSettingsWidget extends LinearLayoutWidget implements ActionListener, GenericObjectListener.Listener
	{
	/**
	 * The S lookups in these initializers work because the static block at the end of the class
	 * runs before any instance is built.
	 */
	protected JCheckBox fillCheckBox = new JCheckBox(S[5]);
	protected JButton fillColorButton;
	/**
	 * The two colors live only in these fields, not in a control; only the color dialogs and
	 * setColors change them.
	 */
	protected Color fillColor = Color.BLACK;
	protected JCheckBox outlineCheckBox = new JCheckBox(S[25]);
	protected JButton outlineColorButton;
	protected Color outlineColor = Color.RED;
	protected JCheckBox enabledCheckBox = new JCheckBox(S[12]);
	protected JCheckBox autoScaleCheckBox = new JCheckBox(S[1]);
	protected JTextField widthField = new JTextField("");
	protected JTextField heightField = new JTextField("");
	/**
	 * Each handled event ends in one broadcast to its listeners with a null message.
	 */
	protected GenericObjectListener changeBroadcaster = new GenericObjectListener();
	protected JCheckBox dashedCheckBox = new JCheckBox(S[19]);
	protected JRadioButton solidRadio = new JRadioButton(S[8]), patternRadio = new JRadioButton(S[22]);
	protected ButtonGroup radioGroup = new ButtonGroup();
	protected JTextField countField = new JTextField("");
	protected HelpTextBinder settingsStore = new HelpTextBinder();
	public GenericObjectListener getChangeBroadcaster()
		{
		return changeBroadcaster;
		}
	public void setDimensions(double width, double height)
		{
		try
			{
			// Double.toString writes 2 as "2.0" and 1.5 as "1.5"; applyTo parses the text back.
			widthField.setText(Double.toString(width));
			heightField.setText(Double.toString(height));
			}
		catch(Exception ex)
			{
			ExceptionMonitor.add(ex);
			}
		}
	public PaintableSettingsWidget(String caption)
		{
		// caption is only tested for null, deciding whether a stretch closes the panel.
		super(Direction.Vertical, 0, S[10]);
		LinearLayoutWidget widgets;
		int	columnWidth = 10;
		try
			{
			// First row: the fill box and its color button, a stretch, then the outline box and
			// its color button.
			widgets = this.createLinearLayoutWidget(Direction.Horizontal, 0, null, 0);
			widgets.addComponent(fillCheckBox, 0);
			fillCheckBox.setSelected(true);
			fillCheckBox.addActionListener(this);
			// The returned buttons are kept so actionPerformed can tell by event source which
			// color dialog to open.
			fillColorButton = IconCatalog.addButtonToLayout(widgets, ToolIcon.Color, S[24], this);
			widgets.addStretch(10);
			widgets.addComponent(outlineCheckBox, 0);
			outlineCheckBox.setSelected(false);
			outlineCheckBox.addActionListener(this);
			outlineColorButton = IconCatalog.addButtonToLayout(widgets, ToolIcon.Color, S[15], this);
			// The local is reused for the second row, holding width, height and the auto-scale
			// box.
			widgets = createLinearLayoutWidget(Direction.Horizontal, 0, null, 0);
			widgets.addComponent(new JLabel(S[7]), 0);
			widgets.addComponent(widthField, columnWidth);
			widgets.addComponent(new JLabel(S[26]), 0);
			widgets.addComponent(heightField, columnWidth);
			widgets.addComponent(autoScaleCheckBox, 0);
			heightField.addActionListener(this);
			widthField.addActionListener(this);
			autoScaleCheckBox.addActionListener(this);
			autoScaleCheckBox.setSelected(true);
			addComponent(enabledCheckBox, 0);
			enabledCheckBox.addActionListener(this);
			enabledCheckBox.setSelected(true);
			addComponent(dashedCheckBox, 0);
			dashedCheckBox.addActionListener(this);
			dashedCheckBox.setSelected(false);
			
			// rebuild hides whatever container holds solidRadio, so moving that radio changes what
			// rebuild hides.
			LinearLayoutWidget group = createVertical(0, S[23], 0);
			group.addComponent(solidRadio, 0);
			group.addComponent(patternRadio, 0);
			solidRadio.addActionListener(this);
			// The ButtonGroup makes the radios exclusive; solid starts selected, so the count
			// field below starts disabled.
			radioGroup.add(solidRadio);
			patternRadio.addActionListener(this);
			radioGroup.add(patternRadio);
			solidRadio.setSelected(true);
			group.addHorzPair(new JLabel(S[0]), 0, countField, columnWidth);
			countField.addActionListener(this);
			// The count only matters for the pattern choice; actionPerformed and
			// selectPatternRadio apply the same rule again.
			countField.setEnabled(patternRadio.isSelected());
			if(caption == null)
				addStretch(columnWidth);
			// Run after every row is added so all new children are covered.
			Tools_FontChanger.changeSizeOfFont(this, -2, null, true);
			// Each checkbox default matches the selection set above: enabled true, outline false,
			// fill true, auto-scale true, dashed false.
			settingsStore.bind(S[14], enabledCheckBox, true);
			settingsStore.bind(S[6], outlineCheckBox, false);
			settingsStore.bind(S[2], fillCheckBox, true);
			settingsStore.bind(S[20], autoScaleCheckBox, true);
			settingsStore.bind(S[3], dashedCheckBox, false);
			settingsStore.bind(S[18], countField, "");
			settingsStore.bind(S[11], widthField, S[17]);
			settingsStore.bind(S[9], heightField, S[21]);
			}
		catch(Exception ex)
			{
			ExceptionMonitor.add(ex);
			}
		}
	/**
	 * Required by the listener interface; messages are ignored.
	 */
	public void handleGenericObjectListener(Object sender, Object message)
		{
		}
	/**
	 * setSelected on a checkbox fires no ActionEvent, so no broadcast follows.
	 */
	public void setEnabledChecked(boolean is)
		{
		try
			{
			enabledCheckBox.setSelected(is);
			}
		catch(Exception ex)
			{
			ExceptionMonitor.add(ex);
			}
		}
	/**
	 * A null settings throws NullPointerException, which is caught and handed to ExceptionMonitor.
	 */
	public void loadSettings(ParameterTree settings)
		{
		try
			{
			settingsStore.load(settings.ParameterTree_get(S[13]));
			}
		catch(Exception ex)
			{
			ExceptionMonitor.add(ex);
			}
		}
	public void refreshSettings()
		{
		try
			{
			settingsStore.save();
			}
		catch(Exception ex)
			{
			ExceptionMonitor.add(ex);
			}
		}
	/**
	 * The defaults show everything; new values are seen only after rebuild.
	 */
	protected boolean enabledOption = true, patternOption = true, compact = false;
	/** Which options rebuild shows: the enabled box, the solid or pattern fill group */
	public void setOptions(boolean enabled, boolean pattern)
		{
		enabledOption = enabled;
		patternOption = pattern;
		}
	/** A compact widget leaves out the width and height row */
	public void setCompact(boolean compact)
		{
		this.compact = compact;
		}
	/** Shows the rows that the options and compactness ask for */
	public void rebuild()
		{
		try
			{
			enabledCheckBox.setVisible(enabledOption);
			solidRadio.getParent().setVisible(patternOption);
			// Hides the whole container of widthField, so the height field and auto-scale box go
			// with it.
			widthField.getParent().setVisible(!compact);
			revalidate();
			}
		catch(Exception ex)
			{
			ExceptionMonitor.add(ex);
			}
		}
	/**
	 * setSelected fires no ActionEvent, so the count field is enabled by hand here and nothing is
	 * broadcast.
	 */
	public void selectPatternRadio()
		{
		try
			{ 
			patternRadio.setSelected(true);
			countField.setEnabled(true);
			}
		catch(Exception ex)
			{
			ExceptionMonitor.add(ex);
			}
		}
	/**
	 * Neither call fires an ActionEvent, so listeners are not told.
	 */
	public void setOutlineAndFill(boolean outline, boolean fill)
		{
		outlineCheckBox.setSelected(outline);
		fillCheckBox.setSelected(fill);
		}
	public void setAutoScale(boolean is)
		{
		try
			{
			autoScaleCheckBox.setSelected(is);
			}
		catch(Exception ex)
			{
			ExceptionMonitor.add(ex);
			}
		}
	public void applyTo(ShapePaintable picture)
		{
		try
			{
			picture.autoScale = autoScaleCheckBox.isSelected();
			// Height and width pass the same 1.2 and 20.0 but different lower values, 1.0 for
			// height and 0.5 for width; the count passes 5, 2 and 20.
			picture.height = (float)Tools_Widget.extractDouble(heightField, 1.2, 1.0, 20.0);
			picture.width = (float)Tools_Widget.extractDouble(widthField, 1.2, 0.5, 20.0);
			picture.enabled = enabledCheckBox.isSelected();
			picture.fillEnabled = fillCheckBox.isSelected();
			// Color is immutable, so sharing one instance with the picture lets neither side alter
			// the other's color.
			picture.fillColor = fillColor;
			picture.outlineEnabled = outlineCheckBox.isSelected();
			picture.outlineColor = outlineColor;
			picture.dashed = dashedCheckBox.isSelected();
			picture.solid = solidRadio.isSelected();
			picture.count = Tools_Widget.extractInteger(countField, 5, 2, 20);
			}
		catch(Exception ex)
			{
			ExceptionMonitor.add(ex);
			}
		}
	public void setColors(Color fill, Color outline)
		{
		try
			{
			// Stores the colors only; no broadcast and no repaint of the buttons follow.
			outlineColor = outline;
			fillColor = fill;
			}
		catch(Exception ex)
			{
			ExceptionMonitor.add(ex);
			}
		}
	@Override public void actionPerformed(ActionEvent event) 
		{
		try
			{
			Color selected = null;
			if(event.getSource() == outlineColorButton)
				{
				// showDialog blocks until closed and returns null on cancel; the early return then
				// skips the broadcast, so cancelling reports no change.
				selected = JColorChooser.showDialog(this, S[4], outlineColor);
				if(selected == null)
					return;
				outlineColor = selected; 
				}
			if(event.getSource() == fillColorButton)
				{
				selected = JColorChooser.showDialog(this, S[16], fillColor);
				if(selected == null)
					return;
				fillColor = selected; 
				}
			// Checkbox and radio clicks and Enter in a text field skip both branches above and
			// reach here directly.
			countField.setEnabled(patternRadio.isSelected());
			changeBroadcaster.broadcast(this, null);
			}
		catch(Exception ex)
			{
			ExceptionMonitor.add(ex);
			}
		}
	/**
	 * Filled once by the static block; the class uses indices 0 to 26.
	 */
	private static final String[] S;
	
	// decodes the string table from two encoded sources, each a run of length-prefixed segments
	static {
		String[] strings_ = new String[27];
		int stringCount_ = 0;
		String source_ = "";
		int sourceLength_ = source_.length();
		char segmentLength_ = '\u0015';
		int position_ = -1;
		int cipherKey_ = 101;
		boolean lastSource_ = false;
		for(;;)
			{
			position_++;
			if(sourceLength_==0) break;
			char[] candidate_ = source_.substring(position_, position_ + segmentLength_).toCharArray();
			for(int ciphered_ = 0; ciphered_ < candidate_.length; ciphered_++)
				{
				int mask_;
				switch(ciphered_ % 7)
					{
					case 0:
						mask_ = 47;
						break;
					case 1:
						mask_ = 5;
						break;
					case 2:
						mask_ = 113;
						break;
					case 3:
						mask_ = 107;
						break;
					case 4:
						mask_ = 78;
						break;
					case 5:
						mask_ = 26;
						break;
					default:
						mask_ = 124;
						break;
					}
				// The mask cycles by index within the segment, so index 7 uses the same mask as
				// index 0, combined with the current source's key.
				candidate_[ciphered_] = (char)(candidate_[ciphered_] ^ (cipherKey_ ^ mask_));
				}
			strings_[stringCount_++] = new String(candidate_).intern();
			position_ += segmentLength_;
			if(position_ < sourceLength_)
				{
				// The char after each segment gives the next segment's length; when a source runs
				// out, the loop moves once to the second source with its own first length and key,
				// then stops after that.
				segmentLength_ = source_.charAt(position_);
				continue;
				}
			if(lastSource_)
				break;
			source_ = "";
			sourceLength_ = source_.length();
			segmentLength_ = '\r';
			position_ = -1;
			cipherKey_ = 12;
			lastSource_ = true;
			}
		S = strings_;
		}
}
