/*
 * Hosts a RefractionPanel3 in a modal dialog and acts as the panel's listener. The constructor
 * builds the panel, adds it to the content pane, sizes and centres the dialog, and shows it, so
 * the constructor returns only after the dialog closes. The panel's cancel and rebinned callbacks
 * both dispose the dialog; the rebinned callback also prints a message to standard output first.
 * Action events and generic notifications are ignored.
 */
package com.BrasaLin.Windows.Refraction;

import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.GenericObjectListener;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;

public class WrapperDialog extends JDialog implements ActionListener, GenericObjectListener.Listener, RefractionPanel3.RefractionListener
{	protected RefractionPanel3 content;
	protected int                    result = 0;

    //================================================================================================

    public WrapperDialog(boolean isRebinned, boolean showRefractionMenus)
    { try
	  { //========== Create panel ==================================================================
	    // Passing this as the panel's listener is what routes the panel's onCancel and onRebinned
	    // back to this dialog. The two flags are passed through unchanged.
	    this.content = new RefractionPanel3(isRebinned, this, showRefractionMenus);
	    //========== Format this dialog ============================================================
		    this.getContentPane().setLayout(new BorderLayout());
		    this.getContentPane().add(this.content, WrapperDialog.strings[1]);
		    this.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
		    this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		    this.setSize(650, 750);
		    this.setTitle(WrapperDialog.strings[2]);
            this.setLocationRelativeTo(null);
		    // Blocks here until a panel callback disposes the dialog or the user closes the
		    // window.
		    this.setVisible( true );
		    this.requestFocus();
        }
        catch (Exception ex)
	  { ExceptionMonitor.add(ex); }
    }
	
	//================================================================================================
	public void handleGenericObjectListener(Object source, Object data)
	{
	}
	
	   @Override
	public void actionPerformed(ActionEvent evt)
	{
	}

	@Override
	public void onCancel(RefractionPanel3 panel)
	{ try
	  { this.dispose();
        }
        catch(Exception ex)
	  { ExceptionMonitor.add(ex); }
    }

	@Override
	public void onRebinned(RefractionPanel3 panel)
	{
	  try
	  { System.out.println(WrapperDialog.strings[0]);
		  this.dispose();
	  }
	  catch(Exception ex)
	  { ExceptionMonitor.add(ex); }
	}

	/**
	 * Filled at class load. Unlike the other dialogs there is only one part, and the key is a
	 * constant 75 for every chunk. The first chunk is 10 characters long, and the loop stops once
	 * the next position reaches the end. At index 2 the mask is 98, so a character is XORed with
	 * 75 ^ 98 = 41.
	 */
	private static final String[] strings;
	static
	{	String[] decoded = new String[3];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		int chunkLength = 10;
		int pos = -1;
		while(true)
		{	pos++;
			if(packedLength == 0) break;
			char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
			int key = 75;
			for(int idx = 0; idx < chars.length; idx++)
			{	int mod = idx % 7;
				int mask = mod != 0 ? mod == 1 ? 69 : mod == 2 ? 98 : mod == 3 ? 39 : mod == 4 ? 21 : mod == 5 ? 1 : 83 : 42;
				chars[idx] = (char)(chars[idx] ^ (key ^ mask));
			}
			decoded[count++] = (new String(chars)).intern();
			if((pos += chunkLength) >= packedLength)
				break;
			chunkLength = packed.charAt(pos);
		}
		strings = decoded;
	}
}
