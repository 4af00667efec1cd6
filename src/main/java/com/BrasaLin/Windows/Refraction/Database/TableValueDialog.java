/*
 * Provides a modal dialog that sets one chosen numeric column to a typed value in the receiver
 * table, the shot table or both, then writes the change to the database. Toggling a checkbox
 * reloads the column list from the database through refreshItems. Combo changes and reloads run
 * validateInput, which decides whether the apply button is enabled. Apply sends the value through
 * applyToTable and updateRows, then notifies the shared RefractionContext. All labels and table or
 * column names come from the strings table, which a static initializer fills when the class is
 * initialized, before any instance field is set.
 */
package com.BrasaLin.Windows.Refraction.Database;

import com.PecosCore.Data.Table_Abstract;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.GenericObjectListener;
import com.PecosCore.Tools.Tools_Widget;
import com.PecosCore.Windows.Shared.ComboStringListWrapper;
import com.PecosCore.Windows.Shared.GridLayoutWidget;
import com.PecosCore.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Java2D.Paintables.FlowCounter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

@SuppressWarnings("serial")
public class TableValueDialog extends JDialog implements GenericObjectListener.Listener, ActionListener
{
	protected RefractionContext	refraction;

	/**
	 * These initializers can index strings because the static initializer has already run by the
	 * time any instance is built.
	 */
	protected JButton					cancelButton		= new JButton(	strings[17]);
	protected JButton					applyButton			= new JButton(	strings[28]);
	protected JCheckBox				shotCheckBox		= new JCheckBox(strings[13]);
	protected JCheckBox				receiverCheckBox	= new JCheckBox(strings[19]);
	protected ComboStringListWrapper		valueCombo		= new ComboStringListWrapper();
	protected JTextField				valueField			= new JTextField( strings[21]);
	protected JLabel					statusLabel			= new JLabel(	strings[23]);


	public TableValueDialog()
	{
		try
		{
			refraction		= RefractionContext.getInstance();

			getContentPane().setLayout(new BorderLayout() );

			{	LinearLayoutWidget	mainLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
				LinearLayoutWidget	buttonLayout;

				{	LinearLayoutWidget valueLayout = mainLayout.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, strings[18], 0);
					valueLayout.addComponent(valueCombo, 0);
					valueLayout.addComponent(statusLabel, 0);

					// Selection changes reach handleGenericObjectListener, which revalidates the
					// input.
					valueCombo.listener().addListener(this);

					valueCombo.setPreferredSelected(strings[27]);
				}

				{	LinearLayoutWidget valueLayout = mainLayout.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, strings[15], 0);
					GridLayoutWidget	gridLayout	   = valueLayout.createGridLayoutWidget(3, 0);

					gridLayout.addSimple(0, new JLabel( strings[4]), valueField);
				}

				{	LinearLayoutWidget optionsLayout = mainLayout.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, strings[29], 0);

					optionsLayout.addComponent(shotCheckBox, 0);
					optionsLayout.addComponent(receiverCheckBox, 0);

					shotCheckBox.addActionListener(this);
					// Both boxes start checked, so the first refreshItems call lists only the
					// columns the two tables share.
					shotCheckBox.setSelected(true);

					receiverCheckBox.addActionListener(this);
					receiverCheckBox.setSelected(true);
				}

				{	buttonLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);

					buttonLayout.addStretch(10);
					buttonLayout.addComponent(applyButton, 0);
					buttonLayout.addComponent(cancelButton, 0);
					buttonLayout.addStretch(10);

					applyButton.addActionListener(this);
					cancelButton.addActionListener(this);
				}

				getContentPane().add(mainLayout, strings[2]);
				getContentPane().add(buttonLayout, strings[24]);
			}

			// Application modality makes setVisible below block until the dialog is disposed, so
			// the constructor returns only after cancel or a window close.
			setModalityType(ModalityType.APPLICATION_MODAL);
			setDefaultCloseOperation(DISPOSE_ON_CLOSE);

			pack();

			// Fills the combo and sets the status label before the dialog is shown.
			refreshItems();

			setTitle( strings[3]);
			setLocationRelativeTo(null);	// - center it on the screen
			setVisible(true);
			requestFocus();
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * Exactly one checked box picks that table's column names, and both boxes pick the columns
	 * common to the two tables. Neither leaves items null, which disables the combo so
	 * validateInput reports it.
	 */
	protected void refreshItems()
	{
		try
		{
			boolean							refreshReceivers	= receiverCheckBox.isSelected();
			boolean							refreshShots		= shotCheckBox.isSelected();
			ArrayList<String>				items				= null;

			if ( refreshShots && !refreshReceivers)
			{
				items	= getDbAccess().getColumnNames( strings[6]);
			}

			if ( !refreshShots && refreshReceivers )
			{
				items	= getDbAccess().getColumnNames( strings[5]);
			}

			if ( refreshShots && refreshReceivers)
			{
				items	= getDbAccess().intersectColumns( strings[16], strings[1]);
			}

			valueCombo.setEnabled( items != null);

			if (items != null)
				valueCombo.setStringArray(items);

			validateInput();
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	protected void	apply()
	{
		try
		{
			// Rechecks the input so that an invalid selection writes nothing.
			if ( !validateInput() )
				return;

			String	valueName	= valueCombo.getSelectedString();

			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

			// Each checked table is first changed in memory row by row, then the named column is
			// written back with updateRows; receivers are handled before shots.
			if ( receiverCheckBox.isSelected() )
			{
				applyToTable(refraction.receiverTable());
				getDbAccess().updateRows(refraction.receiverTable(), valueName);
			}

			if ( shotCheckBox.isSelected() )
			{
				applyToTable( refraction.shotTable());
				getDbAccess().updateRows(refraction.shotTable(), valueName);
			}

			// Listeners are told once, after every checked table is done.
			refraction.notifyDataChanged();
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}

		// Kept in its own try so the wait cursor is reset even when the update above throws.
		try
		{
			setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	protected void	applyToTable(Table_Abstract table)
	{
		RefractionContext[]	projectList	= TableEditorDialog.getProjects();

		try
		{
			FlowCounter			filter		= refraction.getFlowCounter();
			String				valueName	= valueCombo.getSelectedString();
			table.name();
			// Read once per table call, passing 0.0 and the bounds -1.0e30 and 1.0e30 along with
			// the field.
			double				value		= Tools_Widget.extractDouble(valueField, 0.0, -1.0e30, 1.0e30);
			int					xColumn		= table.column_indexOfColumn( strings[22]);
			int					yColumn		= table.column_indexOfColumn( strings[8]);
			int					column		= table.column_indexOfColumn(valueName);

			// Only rows whose x and y, taken from the two coordinate columns, fall inside the flow
			// counter's region get the new value; other rows keep theirs.
			for (int row=0 ; row<table.row_count() ; row++)
			{
				double 	v	= table.getDouble(row, column);
				double 	x	= table.getDouble(row, xColumn);
				double 	y	= table.getDouble(row, yColumn);

				if (projectList != null)
					return;

				if (filter.contains(x, y))
					table.putDouble(row, column, value);
			}
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	protected boolean	validateInput()
	{
		try
		{
			// At least one table must be checked.
			boolean	inputIsValid	= receiverCheckBox.isSelected() || shotCheckBox.isSelected();

			// Disabled up front so every failing path, including an exception, leaves apply
			// disabled; only the success path turns it back on.
			applyButton.setEnabled(false);

			if ( !inputIsValid )
			{
				statusLabel.setText( strings[11]);
				statusLabel.setForeground(Color.red);
				return false;
			}

			if ( !valueCombo.isEnabled() )
			{
				statusLabel.setText( strings[9]);
				statusLabel.setForeground(Color.red);
				return false;
			}


			// A case-insensitive match against any of these seven reserved column names rejects
			// the choice.
			if ( valueCombo.getSelectedString().equalsIgnoreCase( strings[30]) ||
					valueCombo.getSelectedString().equalsIgnoreCase( strings[20]) ||
					valueCombo.getSelectedString().equalsIgnoreCase( strings[10]) ||
					valueCombo.getSelectedString().equalsIgnoreCase( strings[25]) ||
					valueCombo.getSelectedString().equalsIgnoreCase( strings[26]) ||
					valueCombo.getSelectedString().equalsIgnoreCase( strings[7]) ||
					valueCombo.getSelectedString().equalsIgnoreCase( strings[12])
				)
					inputIsValid	= false;

			if (!inputIsValid)
			{
				statusLabel.setText( strings[0]);
				statusLabel.setForeground(Color.red);
				return false;
			}


			statusLabel.setText( strings[14]);
			statusLabel.setForeground(Color.blue);

			applyButton.setEnabled(true);

			return true;
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}

		return false;
	}

	/**
	 * Returns null if the context lookup throws; callers then fail inside their own try blocks and
	 * report through ExceptionMonitor.
	 */
	protected DatabaseConnection getDbAccess()
	{
		try
		{
			return RefractionContext.getInstance().getDatabase();
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}

		return null;
	}

	/**
	 * Called when the combo selection changes; rechecks the input so the apply button and the
	 * status follow the chosen column.
	 */
	public void handleGenericObjectListener(Object source, Object data)
	{
		try
		{
			validateInput();
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public void actionPerformed(ActionEvent event)
	{
		try
		{
			// Toggling either box reloads the column list. Apply leaves the dialog open; only
			// cancel disposes it.
			if (event.getSource() == receiverCheckBox || event.getSource() == shotCheckBox)
				refreshItems();
			else
			if (event.getSource() == applyButton)
				apply();
			else
			if (event.getSource() == cancelButton)
				dispose();
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	static private final String[] strings;
	/**
	 * The second call starts at the index the first one returned, so its entries follow the first
	 * call's in the 31-slot array.
	 */
	static
	{
		String[] strings0 = new String[31];
		int count = decodeStrings("", 29, 44, strings0, 0);
		decodeStrings("", 19, 33, strings0, count);
		strings = strings0;
	}

	// - decodes length-prefixed chunks of the encoded string table into target, returns the next free index
	private static int decodeStrings(String data, int chunkLength, int key, String[] target, int count)
	{
		int length = data.length();
		int i = -1;

		while (true)
		{
			if (length == 0) return count;
			// Because i starts at -1, the first word covers indices 0 to chunkLength-1, and on
			// later passes ++i skips the length character read below. With chunkLength 29, the
			// first word is chars 0 to 28, char 29 holds the next length, and the next word starts
			// at 30.
			String word = data.substring(++i, i + chunkLength);
			char[] array = word.toCharArray();
			for (int d = 0; d < array.length; d++)
			{
				int mask;
				// Each character is XORed with key and a mask that repeats every seven positions,
				// so position 8 uses the same mask as position 1.
				switch (d % 7)
				{
					case 0:		mask = 107;	break;
					case 1:		mask = 126;	break;
					case 2:		mask = 27;	break;
					case 3:		mask = 36;	break;
					case 4:		mask = 46;	break;
					case 5:		mask = 126;	break;
					default:	mask = 66;	break;
				}
				array[d] ^= key ^ mask;
			}
			// Interned, so equal decoded entries share one instance.
			target[count++] = new String(array).intern();

			// Stops when the next read would start at or past the end; otherwise the character at
			// i gives the length of the next chunk.
			if ((i += chunkLength) >= length)
				return count;

			chunkLength = data.charAt(i);
		}
	}
}
