/*
 * Modal dialog for choosing how one delay record's model is sourced and which kind it covers, then
 * showing the matching editor panel. The constructor fills a source-type combo and a kind combo
 * according to the record's type, then builds the first detail panel. Any change in either combo
 * calls updateDetailPanel, which builds a new panel for the selected pair and swaps it into the
 * content pane. The ready flag keeps these rebuilds from running until both combos are filled. OK
 * only disposes the dialog, which ends a blocking showDialog call.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.GenericObjectListener;
import com.PecosCore.Windows.Shared.LinearLayoutWidget;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JPanel;

public class ModelTypeDialog extends JDialog implements ActionListener, GenericObjectListener.Listener, ItemListener
{
	/**
	 * The record is handed to every detail panel together with the selected kind.
	 */
	DelayRecord model;
	
	LinearLayoutWidget comboPanel;
	LinearLayoutWidget buttonPanel;
	JComboBox typeCombo;
	JComboBox subtypeCombo;
	/**
	 * Kept so the previous panel can be removed before its replacement is added; otherwise old
	 * panels would pile up in the content pane.
	 */
	JPanel detailPanel = null;
	JButton okButton = null;
	
	/**
	 * Stays false while the combos are filled, because addItem fires selection events that would
	 * otherwise build panels from a half-filled kind combo.
	 */
	Boolean ready = false;
	
	ModelPanel2 selectedPanel = null;
	
	public ModelTypeDialog(DelayRecord model)
	{
		try
		{
			this.model = model;
			getContentPane().setLayout(new BorderLayout());
			this.setModalityType(ModalityType.APPLICATION_MODAL);
			
			setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
			setSize(800,300);
			setLocationRelativeTo(null);
			{
				String name = model.getName();
				String kind = model.getType().toString();
				// The title is a string-table prefix followed directly by the record name and its
				// type.
				String strTitle = strings[6] + name + kind;
				setTitle(strTitle);
			}
			
			
			
			comboPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, null );
			buttonPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, null );

			{
				typeCombo = comboPanel.createSubComboBox(strings[5], this);
				subtypeCombo = comboPanel.createSubComboBox(strings[4], this);
				
				okButton = buttonPanel.createButton(strings[2], this,0);
				Dimension size = new Dimension(100,30);
				
				typeCombo.setMinimumSize(size);
				subtypeCombo.setMinimumSize(size);
				
				getContentPane().add(comboPanel, strings[3]);
				getContentPane().add(buttonPanel,strings[1]);
				
				ModelSourceType[] inSystemDataTypes = ModelSourceType.values();
				{
					
					// Uphole survey records are offered only the uphole source; every other record
					// type gets all five source types.
					if (model.getType() == ModelType.UpholeSurvey)
					{
						typeCombo.addItem(ModelSourceType.UpholeSurvey);
						typeCombo.setSelectedIndex(0);
					}
					else
					{
						typeCombo.addItem(ModelSourceType.AsciiTable);
						typeCombo.addItem(ModelSourceType.DelayTimeModel);
						typeCombo.addItem(ModelSourceType.Database);
						typeCombo.addItem(ModelSourceType.Function);
						typeCombo.addItem(ModelSourceType.UpholeSurvey);
					}
				}
				
				// The kinds offered depend on the record type. For example, a Refracting record
				// with elevation disabled but with velocity gets Velocity and then DelayTime.
				if (model.getType() == ModelType.Base) 				subtypeCombo.addItem(ModelKind.Velocity);
				if (model.getType() == ModelType.Refracting) 		
				{
					if (model.isElevationEnabled())
						subtypeCombo.addItem(ModelKind.Elevation);
					
					if (model.hasVelocity())
						subtypeCombo.addItem(ModelKind.Velocity);
					subtypeCombo.addItem(ModelKind.DelayTime);
				}
				
				if (model.getType() == ModelType.Free) 
				{
					subtypeCombo.addItem(ModelKind.Elevation);
					subtypeCombo.addItem(ModelKind.Velocity);
				}
		
				if (model.getType() == ModelType.UpholeSurvey)
				{
					subtypeCombo.addItem(ModelKind.Elevation);
					subtypeCombo.addItem(ModelKind.Velocity);
				}
			}
			ready = true;
			// The first added item is already selected, so selecting index 0 again fires no change
			// event and the first panel has to be built explicitly.
			subtypeCombo.setSelectedIndex(0);;
			
			updateDetailPanel();
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	public void showDialog()
	{
		try
		{
			setVisible(true);
			requestFocus();
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) 
	{
     	try
		{
			{
				if (e.getSource() == okButton)
				{
					// No result flag is kept here, so whatever the user chose is left in the
					// panels and the record.
					dispose();
				}
			}
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public void handleGenericObjectListener(Object caller, Object arg) 
	{
	}
	
	/**
	 * Builds a fresh panel on every call instead of reusing one, so state entered in the previous
	 * panel is dropped along with it.
	 */
	void updateDetailPanel()
	{
		try
		{
			if (ready)
			{
				{
					ModelSourceType selectedType = (ModelSourceType)typeCombo.getSelectedItem();
					ModelKind kind = (ModelKind)subtypeCombo.getSelectedItem();
					int index = (kind != null ) ? 0 : subtypeCombo.getItemCount();
					
					JPanel newPanel = null;
					if (selectedType == ModelSourceType.AsciiTable)
					{
						// After building the ASCII table panel, the record's owner is also
						// refreshed and then reset.
						newPanel = new ModelPanel2(model, kind);
						model.getOwner().refresh();
						model.getOwner().reset();
					}

			
					if (selectedType == ModelSourceType.DelayTimeModel)
					{
						newPanel = new DelayModelPanel(model, kind, false);
					}

			
					if (selectedType == ModelSourceType.Database)
					{
						newPanel = new DelayModelPanel(model, kind, true);
					}

			
					if (selectedType == ModelSourceType.Function)
					{
						newPanel = new FunctionPanel(model, kind, true);
					}
					
					if (selectedType == ModelSourceType.UpholeSurvey)
					{
						newPanel = new UpholePanel(model, kind);
					}
					
					if (detailPanel != null)
						this.getContentPane().remove(detailPanel);
					this.getContentPane().add(newPanel, strings[0]);
					detailPanel = newPanel;
					// nudges the size so the new panel gets laid out
					Dimension size = this.getSize();
					size.height++;size.width++;
					this.setSize(size);
					size.height--;size.width--;
					this.setSize(size);
					
				}
			}
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * JComboBox reports both the deselected and the selected item for one change, so a single
	 * change can rebuild the panel twice.
	 */
	@Override
	public void itemStateChanged(ItemEvent e) 
	{
		try
		{
			{
				if ((typeCombo == e.getSource() || (subtypeCombo == e.getSource())) )
				{
					updateDetailPanel();
				}
			}
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * Filled once by the static initializer; its entries supply the title prefix, the combo
	 * labels, the OK text and the BorderLayout constraints.
	 */
	private static final String[] strings;
	// decodes the dialog's text resources
	static
	{
		String[] decoded = new String[7];
		int count = 0;
		String source = "";
		int length = "".length();
		char segmentLength = (char)6;
		int key = 55;
		boolean lastPart = false;
		int pos = -1;
		// Each pass uses the same scheme as the picker dialog: each char in a segment is XORed
		// with key combined with a mask picked by position modulo 7, and the char after each
		// segment gives the next segment's length. The key and starting length change once when it
		// moves to the second source.
		for (;;)
		{
			pos++;
			if (length == 0) break;
			char[] cs = source.substring(pos, pos + segmentLength).toCharArray();
			for (int n = 0; n < cs.length; n++)
			{
				int mask;
				switch (n % 7)
				{
					case 0: mask = 13; break;
					case 1: mask = 89; break;
					case 2: mask = 68; break;
					case 3: mask = 5; break;
					case 4: mask = 124; break;
					case 5: mask = 51; break;
					default: mask = 77; break;
				}
				cs[n] = (char)(cs[n] ^ (key ^ mask));
			}
			decoded[count++] = new String(cs).intern();
			pos += segmentLength;
			if (pos < length)
			{
				segmentLength = source.charAt(pos);
				continue;
			}
			if (lastPart)
				break;
			source = "";
			length = "".length();
			segmentLength = (char)11;
			key = 122;
			lastPart = true;
			pos = -1;
		}
		strings = decoded;
	}
}
