package com.BrasaLin.Windows.Refraction.Picking;

import com.PecosCore.Data.ParameterTree;
import com.PecosCore.Ensemble.Ensemble;
import com.PecosCore.Ensemble.EnsembleGroupManager;
import com.PecosCore.Ensemble.EnsembleHeaderDictionary;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.GenericObjectListener;
import com.PecosCore.Tools.Tools_FontChanger;
import com.PecosCore.Windows.Refraction.Picking.PickPlaneEnum;
import com.PecosCore.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Ensemble.EnsembleKeyWidget;
import com.BrasaLin.Windows.Shared.HelpTextBinder;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;

public class EnsemblePickingPanel extends LinearLayoutWidget
		implements ActionListener, GenericObjectListener.Listener
{
	// -----------------------
	//      DATA MEMBERS
	// -----------------------

	protected HelpTextBinder parameterBinder;
	protected PickPlaneEnum pickPlane;
	protected EnsembleGroupManager groupManager;
	protected GenericObjectListener changeListener;

	protected JRadioButton defaultRadio, alternateRadio;
	protected ButtonGroup radioGroup;
	protected EnsembleKeyWidget primarySortWidget, secondarySortWidget, groupingWidget;

	// ----------------------
	//      CONSTRUCTORS
	// ----------------------

	public EnsemblePickingPanel()
	{
		super(LinearLayoutWidget.Direction.Vertical, 4, null);

		this.parameterBinder = new HelpTextBinder();
		this.pickPlane       = PickPlaneEnum.Shot;
		this.groupManager    = new EnsembleGroupManager();
		this.changeListener  = new GenericObjectListener();
		this.radioGroup      = new ButtonGroup();

		try {
			this.defaultRadio   = new JRadioButton(stringTable[17]);
			this.alternateRadio = new JRadioButton(stringTable[14]);

			this.defaultRadio.addActionListener(this);
			this.alternateRadio.addActionListener(this);

			this.radioGroup.add(this.defaultRadio);
			this.radioGroup.add(this.alternateRadio);
			this.defaultRadio.setSelected(true);

			this.groupingWidget = new EnsembleKeyWidget(3, stringTable[4]);
			this.primarySortWidget = new EnsembleKeyWidget(3, stringTable[13]);
			this.primarySortWidget.addOption(PickPlaneEnum.Shot, stringTable[2], stringTable[5]);
			this.primarySortWidget.addOption(PickPlaneEnum.Receiver, stringTable[18], stringTable[5]);
			this.secondarySortWidget = new EnsembleKeyWidget(3, stringTable[6]);
			this.secondarySortWidget.addOption(PickPlaneEnum.Shot, stringTable[15], stringTable[8]);
			this.secondarySortWidget.addOption(PickPlaneEnum.Receiver, stringTable[9], stringTable[8]);

			this.primarySortWidget.getBroadcaster().addListener(this);
			this.secondarySortWidget.getBroadcaster().addListener(this);
			this.groupingWidget.getBroadcaster().addListener(this);

			addComponent(this.defaultRadio,        0);
			addComponent(this.primarySortWidget,   0);
			addComponent(this.secondarySortWidget, 0);
			createGapLabel(15);

			addComponent(this.alternateRadio, 0);
			addComponent(this.groupingWidget, 0);
			createGapLabel(15);

			addStretch(12);
			Tools_FontChanger.changeSizeOfFont(this, -2, null, true);

			this.parameterBinder.bind(stringTable[19], 0);

			this.parameterBinder.bind(stringTable[21], this.defaultRadio);
			this.parameterBinder.bind(stringTable[21], this.alternateRadio);

			this.parameterBinder.bind(stringTable[10], this.groupingWidget, stringTable[1], stringTable[11]);
			this.parameterBinder.bind(stringTable[3],  this.primarySortWidget, stringTable[15], stringTable[5]);
			this.parameterBinder.bind(stringTable[20], this.secondarySortWidget, stringTable[15], stringTable[8]);
		}
		catch(Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	// ----------------------------
	//      SETTERS & GETTERS
	// ----------------------------

	public void setGroupingValues(String start_key, String end_key)
	{
		try {
			this.groupingWidget.setKeys(start_key, end_key);
			this.alternateRadio.setSelected(true);
		}
		catch(Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public String getStartValue()
	{
		return this.groupingWidget.getStartKey();
	}

	public String getEndValue()
	{
		return this.groupingWidget.getEndKey();
	}

	public EnsembleGroupManager getGroupManager()
	{
		return this.groupManager;
	}

	public GenericObjectListener getChangeListener()
	{
		return this.changeListener;
	}

	public boolean isDefaultSelected()
	{
		return this.defaultRadio.isSelected();
	}

	public void sortEnsemble(Ensemble ensemble)
	{
		RefractionContext[] contexts = RefractionRegistry.getContexts();

		try {

			if (ensemble == null) {
				return;
			}

			String sort_type = this.primarySortWidget.getEndKey();
			boolean perform_integer_sort = (sort_type.equalsIgnoreCase(stringTable[7]) ||
					sort_type.equalsIgnoreCase(stringTable[16]) || sort_type.equalsIgnoreCase(stringTable[12]));

			if (perform_integer_sort) {
				ensemble.sortInt(0, this.primarySortWidget.getStartKey(), this.primarySortWidget.getEndKey(),
						this.secondarySortWidget.getStartKey(), this.secondarySortWidget.getEndKey());
				// without contexts the double sort below runs as well
				if (contexts != null) {
					return;
				}
			}
			ensemble.sortDouble(0, this.primarySortWidget.getStartKey(), this.primarySortWidget.getEndKey());
		}
		catch(Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Sets the specified header dictionary object in each of the
	 * EnsembleKeyWidgets.
	 *
	 * @param header_dictionary
	 *            Header dictionary to set in each nested EnsembleKeyWidget.
	 */
	public void setHeaderDictionary(EnsembleHeaderDictionary header_dictionary)
	{
		try {
			this.primarySortWidget.setHeaderDictionary(header_dictionary);
			this.secondarySortWidget.setHeaderDictionary(header_dictionary);
			this.groupingWidget.setHeaderDictionary(header_dictionary);
		}
		catch(Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public void loadParameters(ParameterTree session)
	{
		try {
			this.parameterBinder.load(session.ParameterTree_get(stringTable[0]));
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
			this.primarySortWidget.setPickPlane(pick_plane);
			this.secondarySortWidget.setPickPlane(pick_plane);
			this.groupingWidget.setPickPlane(pick_plane);
		}
		catch(Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	// --------------------------------------------------
	// Signal and Slot Methods
	// --------------------------------------------------

	@Override
	public void actionPerformed(ActionEvent action_event)
	{
		try {
			this.changeListener.broadcast(this, null);
		}
		catch(Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public void handleGenericObjectListener(Object obj_pub, Object arg)
	{
		try {
			this.changeListener.broadcast(this, null);
		}
		catch(Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	// =============================================================================================
	// Encoded string table, decoded into a plain string array
	// Total string count: 22
	// =============================================================================================
	private static final String[] stringTable;
	static
	{
		String[] pieces = new String[22];
		int piece_index = 0;
		String string_list_encoded = "";
		int string_list_length = string_list_encoded.length();
		char chunk_size = '\u000b';
		int cursor = -1;

		outer:
		while(true) {
			int mask_seed = 48;
			cursor++;
			if (string_list_length == 0) { stringTable = pieces; break outer; }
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
							pieces[piece_index++] = decoded_chunk;
							if ((cursor += chunk_size) < string_list_length) {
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
							string_list_encoded = "";
							string_list_length = string_list_encoded.length();
							chunk_size = '\u0005';
							cursor = -1;
							break;
						}

						mask_seed = 76;
						cursor++;
						chunk = string_list_encoded.substring(cursor, cursor + chunk_size);
						decode_mode = 0;
						break;
					}

					int mask;
					switch(k % 7) {
					case 0:
						mask = 105;
						break;
					case 1:
						mask = 43;
						break;
					case 2:
						mask = 93;
						break;
					case 3:
						mask = 77;
						break;
					case 4:
						mask = 122;
						break;
					case 5:
						mask = 18;
						break;
					default:
						mask = 3;
						break;
					}
					chunk_chars[k] = (char)(chunk_chars[k] ^ (mask_seed ^ mask));
					k++;
				}
			}
		}
	}
}
