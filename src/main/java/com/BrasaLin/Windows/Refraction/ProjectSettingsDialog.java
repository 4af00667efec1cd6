/*
 * Builds and shows a modal project-settings dialog. A statics ensemble selector, a path selector
 * seeded with a home subdirectory, a label-and-spacer row and a file list are stacked vertically,
 * with OK and Cancel in a separate row below. The constructor does all the layout and ends by
 * making the dialog visible; because it is application-modal, the constructor does not return
 * until the dialog is closed. Both buttons just dispose the dialog. isReady reports whether a
 * statics selection exists and at least one file is listed. Captions and layout constraints come
 * from a static string table filled when the class loads.
 */
package com.BrasaLin.Windows.Refraction;

import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.GenericObjectListener;
import com.PecosCore.Shared.SharedApplicationData;
import com.PecosCore.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Shared.ChoicePanel;
import com.BrasaLin.Windows.Shared.FileListPanel;
import com.BrasaLin.Windows.Shared.FileSelectorWidget;
import com.BrasaLin.Windows.Shared.LabelWidget;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;

public class ProjectSettingsDialog  extends JDialog  implements ActionListener, GenericObjectListener.Listener
{	protected JButton           okButton = new JButton(ProjectSettingsDialog.strings[8]);
	protected JButton           cancelButton = new JButton(ProjectSettingsDialog.strings[1]);
	protected FileSelectorWidget   pathWidget;
	protected EnsembleSelector  staticsWidget = new EnsembleSelector( 3, EnsembleSelector.SelectorKind.Statics );
	protected FileListPanel        fileList  = new FileListPanel( ProjectSettingsDialog.strings[0] );
	protected LabelWidget       labelWidget = new LabelWidget( 3, ProjectSettingsDialog.strings[7]);
	protected ChoicePanel       spacerWidget = new ChoicePanel( 3 );


    public ProjectSettingsDialog()
    { try
	  { this.getContentPane().setLayout(new BorderLayout());
		LinearLayoutWidget vBox = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical,3,null);
        vBox.addComponent( this.staticsWidget, 0 );
	      //========== File Name Text Widgets ===========================================================
	      String homePath = SharedApplicationData.singleton().homeSubDirectory(ProjectSettingsDialog.strings[4]);
	      // The dialog registers itself as the selector's listener, but
	      // handleGenericObjectListener is empty, so selector notifications change nothing here.
	      this.pathWidget = new FileSelectorWidget( true,
												    3,
												    ProjectSettingsDialog.strings[6],
												    this );
			this.pathWidget.setPath(homePath);
			vBox.addComponent( this.pathWidget, 0 );
			// This row is created through vBox, so the label and spacer sit inside the vertical
			// stack after the path selector; the hBox variable is reused below for the button row.
			LinearLayoutWidget hBox = vBox.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal,3,null,0);
			hBox.addComponent( this.labelWidget, 10 );
			hBox.addComponent( this.spacerWidget, 10 );

	      //========== List of Available Files ==========================================================
			vBox.addComponent( this.fileList, 10);

		  //========== Button Panel =====================================================================
			hBox = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal,3,null);
			// The button row is a separate box, placed directly in the content pane rather than
			// inside vBox.
			hBox.addComponent( this.okButton, 0 );
			hBox.addComponent( this.cancelButton, 0 );
			this.okButton.addActionListener(this);
			this.cancelButton.addActionListener(this);
			hBox.addStretch(10);
	      
	      //=============================================================================================
	      this.getContentPane().add(vBox, ProjectSettingsDialog.strings[3]);
	      this.getContentPane().add(hBox, ProjectSettingsDialog.strings[5]);
		    // With application modality, setVisible(true) blocks until the dialog is disposed. An
		    // exception anywhere above is handed to ExceptionMonitor and leaves a partly built
		    // dialog.
		    this.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
		    // Closing the window frees the dialog, just as either button does.
		    this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		    this.setSize(650, 700);
		    this.setTitle(ProjectSettingsDialog.strings[2]);
            this.setLocationRelativeTo(null);
		    this.setVisible( true );
		    this.requestFocus();
        }
        catch (Exception ex)
	  { ExceptionMonitor.add(ex); }
    }

	//================================================================================================
	protected boolean isReady()
	{ try
	  { if ( !this.staticsWidget.hasSelection() ) return false;
		  if ( this.fileList.getFileNames().size() < 1 ) return false;
		  return true;
        }
        catch (Exception ex)
	  { ExceptionMonitor.add(ex); }
	  return false;
    }

	//================================================================================================
	public void handleGenericObjectListener(Object source, Object data)
	{
	}

	//================================================================================================
	@Override
		public void actionPerformed(ActionEvent evt)
		{ try
			{

				// OK and Cancel both only dispose the dialog; neither reads the widgets.
				if (evt.getSource() == this.okButton)
					  { this.dispose();
	                }
	                if(evt.getSource() == this.cancelButton)
		            { this.dispose();
	                }
        }
		catch(Exception ex)
	  { ExceptionMonitor.add(ex); }
    }

	/**
	 * Filled once at class load by the block below and indexed by every caption and layout
	 * constraint in this class.
	 */
	private static final String[] strings;
	static
	{	String[] decoded = new String[9];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		int chunkLength = 18;
		int pos = -1;
		int key = 32;
		boolean secondPart = false;
		// Each pass takes chunkLength characters starting at pos, then reads the character right
		// after the chunk as the next chunk's length. The pos++ at the top skips that length
		// character: the first chunk covers 0..17, index 18 holds the next length, and the next
		// chunk starts at 19.
		while(true)
		{	pos++;
			// An empty part ends the loop before substring is called.
			if(packedLength == 0) break;
			char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
			for(int idx = 0; idx < chars.length; idx++)
			{	int mod = idx % 7;
				// The mask cycles with idx % 7: 0 gives 86, 1 gives 44, and so on up to 6 giving
				// 66. Each character is XORed with key ^ mask, so index 8 (mod 1) in the first
				// part uses 32 ^ 44 = 12.
				int mask = mod != 0 ? mod == 1 ? 44 : mod == 2 ? 32 : mod == 3 ? 60 : mod == 4 ? 22 : mod == 5 ? 121 : 66 : 86;
				chars[idx] = (char)(chars[idx] ^ (key ^ mask));
			}
			// Slots fill in the order the chunks appear, which fixes the index each caption is
			// read by.
			decoded[count++] = (new String(chars)).intern();
			if((pos += chunkLength) < packedLength)
			{	chunkLength = packed.charAt(pos);
				continue;
			}
			// When the first part runs out, the loop switches once to the second part with its own
			// starting length and key. After that part ends, the loop stops.
			if(secondPart)
				break;
			// the encoded strings are stored in two parts with different keys
			secondPart = true;
			packed = "";
			packedLength = packed.length();
			chunkLength = 17;
			pos = -1;
			key = 7;
		}
		// Any slot the loop never reaches stays null.
		strings = decoded;
	}
}
