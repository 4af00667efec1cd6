/*
 * Lets the user pick a directory and files and imports them into the current refraction project.
 * Construction lays out and packs the dialog but does not show it; the caller then calls
 * showDialog, which blocks while the modal dialog is up, and afterwards reads confirmed, getPath
 * or getFileNames. Pressing OK runs importFiles. It drops any name already listed in the project's
 * file inventory table, and any file the Segy reader does not accept. The remaining names, with
 * the path, go to a SegyImport action run through the project context. Cancel or closing the
 * window leaves confirmed false.
 */
package com.BrasaLin.Windows.Refraction;

import com.PecosCore.Data.Table_Abstract;
import com.PecosCore.Data.Table_Memory;
import com.PecosCore.Seismic.Segy.Segy;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.GenericObjectListener;
import com.PecosCore.Windows.Shared.LinearLayoutWidget;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

public class SegyImportDialog extends JDialog implements ActionListener, GenericObjectListener.Listener
{	protected com.BrasaLin.Refraction.RefractionContext    project;
	protected com.BrasaLin.Windows.Shared.FileSelectorWidget   pathWidget;    // user chooses path to segy files
	protected com.BrasaLin.Windows.Shared.FileListPanel        fileList;      // list of Available files
	protected JButton           okButton = new JButton(SegyImportDialog.strings[11]);
	protected JButton           cancelButton = new JButton(SegyImportDialog.strings[10]);
	/**
	 * Public result flag: reset by showDialog and set on OK to whatever importFiles returns.
	 */
	public boolean              confirmed = false;

    public SegyImportDialog()
    { try
	  { this.project = com.BrasaLin.Refraction.RefractionContext.getInstance();
		this.getContentPane().setLayout(new BorderLayout());

		LinearLayoutWidget vBox = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical,3,null);

		//========== Path Text Widgets ================================================================
		this.pathWidget = new com.BrasaLin.Windows.Shared.FileSelectorWidget
		(
		false,
		false,
		3,
		SegyImportDialog.strings[12],
		this				//   listener
		);
		vBox.addComponent( this.pathWidget, 0 );

		//========== List of Available Files ==========================================================
			this.fileList = new com.BrasaLin.Windows.Shared.FileListPanel(SegyImportDialog.strings[6]);
			vBox.addComponent( this.fileList, 10 );

		//========== Button Panel =====================================================================
			LinearLayoutWidget hBox = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal,3,null);
			hBox.addComponent( this.okButton, 0 );
			hBox.addComponent( this.cancelButton, 0 );
			hBox.addStretch(10);
			this.okButton.addActionListener(this);
			this.cancelButton.addActionListener(this);

		//=============================================================================================
		this.getContentPane().add(vBox, SegyImportDialog.strings[2]);
		this.getContentPane().add(hBox, SegyImportDialog.strings[9]);
		    this.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
		    // The window's close button only hides the dialog, so confirmed stays false and the
		    // getters still reach live widgets. The OK and Cancel buttons dispose it instead.
		    this.setDefaultCloseOperation(HIDE_ON_CLOSE);
		    // Sized to the preferred size of its contents rather than to a fixed size.
		    this.pack();
		    this.setTitle(SegyImportDialog.strings[7]);
            // Not made visible here; showDialog does that, so the caller decides when to block.
            this.setLocationRelativeTo(null);
        }
        catch(Exception ex)
	  { ExceptionMonitor.add(ex); }
    }
	
	//================================================================================================
	public ArrayList<String> getFileNames()
	{ return this.fileList.getFileNames(); }

	//================================================================================================
	public String getPath()
	{ return this.pathWidget.getPath(); }
	
	//================================================================================================
	// shows the modal dialog; confirmed becomes true only when OK is pressed
	public void showDialog()
	{ try
	  { this.confirmed = false;
		  this.setVisible( true );
		  this.requestFocus();
      }
      catch(Exception ex)
	  { ExceptionMonitor.add(ex); }
    }

	//================================================================================================
	public void handleGenericObjectListener(Object source, Object data)
	{
	} 

	//================================================================================================
	protected boolean importFiles()
	{ try
	  { com.BrasaLin.Action.Import.SegyImport action_segyImport = new com.BrasaLin.Action.Import.SegyImport();
		// The path is read once and passed to the action as a single string parameter.
		String path = this.pathWidget.getPath();
		ArrayList<String> fileNames = this.getFileNames();
			action_segyImport.parameters.string_put( SegyImportDialog.strings[13], path );

			//========== Create array list of valid imports and return if empty ===========================
			ArrayList<String> importFileList = new ArrayList<String>();
			for(String fileName : fileNames)
			{ boolean isDuplicate = false;
			    // The project's inventory table is re-read from the project path for every
			    // selected file, so each check sees the table as it is on disk.
			    String originalTablePath = com.BrasaLin.Refraction.RefractionContext.getInstance().projectPath() + "";
			    Table_Abstract segyFileInventory = Table_Memory.readTable(originalTablePath, SegyImportDialog.strings[5]);
			    int segyInventoryColumn_fileName = segyFileInventory.column_indexOfColumn( SegyImportDialog.strings[0] );
			    int segyInventoryColumn_key = segyFileInventory.column_indexOfColumn( SegyImportDialog.strings[8] );
			    for(int n = 0; n < segyFileInventory.row_count(); n++)
				{ String keyString = segyFileInventory.getString(n, segyInventoryColumn_key) + java.io.File.separator + segyFileInventory.getString(n, segyInventoryColumn_fileName);
				    if (keyString.equalsIgnoreCase(fileName))
					  { isDuplicate = true; }
				}
			    // Each candidate is opened with a Segy reader to test it; it is kept only if
			    // isFileOK holds and it was not found in the inventory.
			    Segy test_segy = new Segy();
				test_segy.setFileName(fileName, true);
				if (test_segy.isFileOK() && !isDuplicate)
					importFileList.add(fileName);
			}
			// If every file was filtered out, an error box is shown and false is returned without
			// running the action, so confirmed ends up false.
			if (importFileList.size() < 1)
			{ JOptionPane.showMessageDialog( null, SegyImportDialog.strings[3], SegyImportDialog.strings[4], JOptionPane.ERROR_MESSAGE);
			  return false;
	        }
			
			// Only the filtered list is handed to the action, which the project context runs.
			action_segyImport.parameters.stringList_put( SegyImportDialog.strings[1], importFileList );
			this.project.runAction( action_segyImport );
			return true;
        }
        catch(Exception ex)
	  { ExceptionMonitor.add(ex); }
	  // Reached only after an exception, which has already been logged; the import counts as not
	  // done.
	  return false;
    }

	//================================================================================================
	@Override
	public void actionPerformed(ActionEvent evt)
	{ try
	  { if (evt.getSource() == this.okButton)
		  { this.confirmed = importFiles();
			  this.dispose();
          }
            if(evt.getSource() == this.cancelButton)
			{
				this.dispose();
		}
    }
	catch(Exception ex)
	{ ExceptionMonitor.add(ex); }
    }

	/**
	 * Filled at class load with the same chunk-and-length scheme as the other dialogs, with 14
	 * slots. The first part starts with length 4 and key 9, the second with length 23 and key 114.
	 */
	private static final String[] strings;
	static
	{	String[] decoded = new String[14];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		int chunkLength = 4;
		int pos = -1;
		int key = 9;
		boolean secondPart = false;
		while(true)
		{	pos++;
			if(packedLength == 0) break;
			char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
			for(int idx = 0; idx < chars.length; idx++)
			{	int mod = idx % 7;
				// Masks by idx % 7 run 68, 23, 32, 37, 124, 87, 100. At index 3 in the first part,
				// a character is XORed with 9 ^ 37 = 44.
				int mask = mod != 0 ? mod == 1 ? 23 : mod == 2 ? 32 : mod == 3 ? 37 : mod == 4 ? 124 : mod == 5 ? 87 : 100 : 68;
				chars[idx] = (char)(chars[idx] ^ (key ^ mask));
			}
			decoded[count++] = (new String(chars)).intern();
			if((pos += chunkLength) < packedLength)
			{	chunkLength = packed.charAt(pos);
				continue;
			}
			if(secondPart)
				break;
			// the encoded strings are stored in two parts with different keys
			secondPart = true;
			packed = "";
			packedLength = packed.length();
			chunkLength = 23;
			pos = -1;
			key = 114;
		}
		strings = decoded;
	}
}
