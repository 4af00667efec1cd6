/*
 * Builds a vertical panel offering three grouping modes (no grouping, grouping by a header key
 * range, grouping by a fixed count) and turns the chosen mode into groups on an
 * EnsembleGroupManager. Radio clicks and Enter in the count field reach actionPerformed. It
 * enables only the input that belongs to the chosen mode, rebuilds groups through updateGroups,
 * then broadcasts on changeListener. The ensemble stays null until setEnsemble receives one, and
 * updateGroups passes that null to the manager. Settings are saved and restored through the
 * HelpTextBinder under the keys bound in the constructor.
 */
package com.BrasaLin.Windows.Refraction.Picking;

import com.PecosCore.Data.ParameterTree;
import com.PecosCore.Ensemble.Ensemble;
import com.PecosCore.Ensemble.EnsembleGroupManager;
import com.PecosCore.Ensemble.EnsembleHeaderDictionary;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.GenericObjectListener;
import com.PecosCore.Tools.Tools_FontChanger;
import com.PecosCore.Tools.Tools_Widget;
import com.PecosCore.Windows.Refraction.Picking.PickPlaneEnum;
import com.PecosCore.Windows.Shared.GridLayoutWidget;
import com.PecosCore.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Ensemble.EnsembleKeyWidget;
import com.BrasaLin.Windows.Shared.HelpTextBinder;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public class GroupingPanel extends LinearLayoutWidget
		implements ActionListener, GenericObjectListener.Listener
{
	// -----------------------
	//      DATA MEMBERS
	// -----------------------

	protected HelpTextBinder parameterBinder;
	protected PickPlaneEnum pickPlane;
	protected String startKey, endKey;
	protected EnsembleHeaderDictionary headerDictionary;
	protected Ensemble ensemble;
	protected EnsembleGroupManager groupManager;
	protected boolean enabled;
	protected GenericObjectListener changeListener;

	/**
	 * The three radios sit in radioGroup, so only one mode is selected at a time. updateGroups
	 * tests them in the order no-grouping, then count, and otherwise uses integer grouping.
	 */
	protected JRadioButton noGroupingRadio, integerGroupRadio, countGroupRadio;
	protected ButtonGroup radioGroup;
	protected EnsembleKeyWidget keyWidget;
	protected JTextField countField;
	/**
	 * Raised only inside the two Silently methods while they select a mode, and lowered again
	 * afterwards.
	 */
	protected boolean suppressEvents;

	// ----------------------
	//      CONSTRUCTORS
	// ----------------------

	public GroupingPanel()
	{
		super(LinearLayoutWidget.Direction.Vertical, 4, null);

		this.parameterBinder    = new HelpTextBinder();
		this.pickPlane          = PickPlaneEnum.Shot;
		this.headerDictionary   = new EnsembleHeaderDictionary();
		this.ensemble           = null;
		this.enabled            = true;
		this.groupManager       = new EnsembleGroupManager();
		this.changeListener     = new GenericObjectListener();
		this.noGroupingRadio    = new JRadioButton(stringTable[14]);
		this.integerGroupRadio  = new JRadioButton(stringTable[5]);
		this.countGroupRadio    = new JRadioButton(stringTable[2]);
		this.radioGroup         = new ButtonGroup();
		this.countField         = new JTextField(stringTable[9]);

		this.suppressEvents     = false;

		try {
			this.noGroupingRadio.addActionListener(this);
			this.integerGroupRadio.addActionListener(this);
			this.countGroupRadio.addActionListener(this);
			this.countField.addActionListener(this);

			this.keyWidget          = new EnsembleKeyWidget(0, stringTable[0]);

			this.keyWidget.getBroadcaster().addListener(this);
			this.keyWidget.addOption(PickPlaneEnum.Shot, stringTable[11], stringTable[15]);
			this.keyWidget.addOption(PickPlaneEnum.Receiver, stringTable[12], stringTable[13]);
			this.keyWidget.addOption(PickPlaneEnum.Bin, stringTable[1], stringTable[13]);

			this.radioGroup.add(this.noGroupingRadio);
			this.radioGroup.add(this.integerGroupRadio);
			this.radioGroup.add(this.countGroupRadio);

			addComponent(this.noGroupingRadio, 0);
			createGapLabel(12);
			addComponent(this.integerGroupRadio, 0);
			addComponent(this.keyWidget, 0);
			createGapLabel(12);
			addComponent(this.countGroupRadio, 0);

			final GridLayoutWidget grid = createGridLayoutWidget(3, 0);
			grid.addSimple(0, new JLabel(stringTable[4]), this.countField);
			createGapLabel(12);
			addStretch(10);

			// Starts in integer mode, with the same enabled state actionPerformed would set for
			// it: the key widget is editable and the count field is disabled.
			this.integerGroupRadio.setSelected(true);
			this.keyWidget.setEnabled(true);
			this.countField.setEnabled(false);
			Tools_FontChanger.changeSizeOfFont(this, -2, null, true);

			this.parameterBinder.bind(stringTable[7], this.countField, stringTable[6]);
			this.parameterBinder.bind(stringTable[10], 1);

			// All three radios are bound under the same binder key.
			this.parameterBinder.bind(stringTable[3], this.noGroupingRadio);
			this.parameterBinder.bind(stringTable[3], this.integerGroupRadio);
			this.parameterBinder.bind(stringTable[3], this.countGroupRadio);

			this.parameterBinder.bind(stringTable[16], this.keyWidget, stringTable[1], stringTable[13]);
		}
		catch(Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	// ----------------------------
	//      SETTERS & GETTERS
	// ----------------------------

	public void selectNoGrouping()
	{
		try {
			// Calling setSelected on a Swing button fires no ActionEvent, so this neither rebuilds
			// groups nor notifies listeners. Call updateGroups if the manager must follow the new
			// mode.
			this.noGroupingRadio.setSelected(true);
		}
		catch(Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public boolean isNoGroupingSelected()
	{
		return this.noGroupingRadio.isSelected();
	}

	public void setEnsemble(Ensemble ens)
	{
		try {
			// A null ensemble is ignored, which keeps the previous ensemble and its groups.
			if (ens == null) {
				return;
			}

			this.ensemble = ens;
			// The key widget takes the new ensemble's header dictionary before the groups are
			// rebuilt from its keys.
			this.keyWidget.setHeaderDictionary(ens.dictionary());
			updateGroups();
		}
		catch(Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public void loadParameters(ParameterTree session)
	{
		try {
			this.parameterBinder.load(session.ParameterTree_get(stringTable[8]));
		}
		catch(Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public void resetWidgets()
	{
		try {
			this.parameterBinder.reset();
		}
		catch(Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public void setPickPlane(PickPlaneEnum pick_plane)
	{
		try {
			this.pickPlane = pick_plane;
			this.keyWidget.setPickPlane(pick_plane);
		}
		catch(Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	// --------------------------------------------------
	// Signal and Slot Methods
	// --------------------------------------------------

	public void updateGroups()
	{
		try {
			// The parent is set first so that each prepare call works on the current ensemble. It
			// is still null if setEnsemble has not yet been given a non-null ensemble.
			this.groupManager.setParentEnsemble(this.ensemble);

			if (this.noGroupingRadio.isSelected()) {
				this.groupManager.prepareNoGrouping();
			} else if (this.countGroupRadio.isSelected()) {
				// The count is read from the text field on every rebuild, so an edit takes effect
				// the next time groups are prepared.
				final int count = Tools_Widget.extractInteger(this.countField, 100, 10, 1000);
				this.groupManager.prepareGroupsBasedOnCount(count);
			} else {
				final String start = this.keyWidget.getStartKey();
				final String end = this.keyWidget.getEndKey();
				this.groupManager.prepareGroupsBasedOnInteger(start, end);
			}
		}
		catch(Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public void selectNoGroupingSilently()
	{
		try {
			this.suppressEvents = true;
			this.noGroupingRadio.setSelected(true);
			this.suppressEvents = false;
		}
		catch(Exception e) {
			ExceptionMonitor.add(e);
		}
		// Repeated after the catch, so an exception thrown by setSelected cannot leave the flag
		// raised.
		this.suppressEvents = false;
	}

	public void selectIntegerGroupingSilently()
	{
		try {
			this.suppressEvents = true;
			this.integerGroupRadio.setSelected(true);
			this.suppressEvents = false;
		}
		catch(Exception e) {
			ExceptionMonitor.add(e);
		}
		this.suppressEvents = false;
	}

	@Override
	public void actionPerformed(ActionEvent action_event)
	{
		try {
			// Only the input of the selected mode stays editable, and the other input is disabled.
			this.keyWidget.setEnabled(this.integerGroupRadio.isSelected());
			this.countField.setEnabled(this.countGroupRadio.isSelected());

			// Groups are rebuilt before the broadcast, so a listener that calls getGroupManager
			// sees the new grouping.
			updateGroups();

			this.changeListener.broadcast(this, null);
		}
		catch(Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public void handleGenericObjectListener(Object obj_pub, Object arg)
	{
		try {
			// Only the key widget's events are relayed. Groups are not rebuilt here, so a key
			// change reaches the manager on the next updateGroups.
			if (obj_pub != this.keyWidget) {
				return;
			}

			this.changeListener.broadcast(this, null);
		}
		catch(Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public EnsembleGroupManager getGroupManager()
	{
		return this.groupManager;
	}

	public GenericObjectListener getChangeListener()
	{
		return this.changeListener;
	}
	// =============================================================================================
	// Encoded string table, decoded into a plain string array
	// Total string count: 17
	// =============================================================================================
	private static final String[] stringTable;
	/**
	 * Fills the 17-entry table once, when the class loads. Each character of a chunk is XORed with
	 * mask_seed ^ mask, where mask is picked from seven values by the position k % 7. Pieces are
	 * stored in order through piece_index, so every index used by the class must be below 17.
	 */
	static
	{
		String[] pieces = new String[17];
		int piece_index = 0;
		String string_list_encoded = "";
		int string_list_length = string_list_encoded.length();
		char chunk_size = '\u0013';
		int cursor = -1;

		outer:
		while(true) {
			int mask_seed = 6;
			cursor++;
			if (string_list_length == 0) { stringTable = pieces; break outer; }
			// The cursor was advanced past the previous length character, so this chunk starts
			// just after it and is chunk_size characters long.
			String chunk = string_list_encoded.substring(cursor, cursor + chunk_size);
			int decode_mode = -1;

			while(true) {
				char[] chunk_chars = chunk.toCharArray();
				int chunk_length = chunk_chars.length;
				int k = 0;

				while(true) {
					if (chunk_length <= k) {
						String decoded_chunk = new String(chunk_chars).intern();

						switch(decode_mode) {
						case 0:
							// Mode 0 marks the second list, and decoding stops once that list runs
							// out.
							pieces[piece_index++] = decoded_chunk;
							if ((cursor += chunk_size) < string_list_length) {
								// The character at the cursor holds the next chunk's length.
								chunk_size = string_list_encoded.charAt(cursor);
								break;
							}
							stringTable = pieces;
							break outer;
						default:
							pieces[piece_index++] = decoded_chunk;
							if ((cursor += chunk_size) < string_list_length) {
								chunk_size = string_list_encoded.charAt(cursor);
								continue outer;
							}
							// The first list is used up here. Reading moves to the second list,
							// with its own first chunk length, a cursor restarted at -1 and seed
							// 35.
							string_list_encoded = "";
							string_list_length = string_list_encoded.length();
							chunk_size = '\n';
							cursor = -1;
							break;
						}

						mask_seed = 35;
						cursor++;
						chunk = string_list_encoded.substring(cursor, cursor + chunk_size);
						decode_mode = 0;
						break;
					}

					int mask;
					switch(k % 7) {
					case 0:
						mask = 8;
						break;
					case 1:
						mask = 111;
						break;
					case 2:
						mask = 11;
						break;
					case 3:
						mask = 66;
						break;
					case 4:
						mask = 115;
						break;
					case 5:
						mask = 4;
						break;
					default:
						mask = 33;
						break;
					}
					chunk_chars[k] = (char)(chunk_chars[k] ^ (mask_seed ^ mask));
					k++;
				}
			}
		}
	}
}
