/*
 * Lists a SEG-Y file's EBCDIC header block as 40 rows of 80 bytes, decoded with the charset picked
 * in a combo box. The panel joins the Segy's listener list, so a notification from that file or a
 * new combo selection rebuilds the rows through refreshLines. Labels, font and charset names come
 * from textTable, which the static block fills at class load.
 */
package com.BrasaLin.Windows.Segy;

import com.PecosCore.Seismic.Segy.Segy;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.GenericObjectListener;
import com.PecosCore.Windows.Shared.LinearLayoutWidget;

import java.awt.Font;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.DefaultListModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;

public class EbcdicHeaderPanel extends LinearLayoutWidget implements ItemListener, GenericObjectListener.Listener
{
	protected Segy segyFile;
	protected JComboBox<String> encodingChoice;
	protected JList<String> lineList;

	public EbcdicHeaderPanel(Segy segy)
	{
		super(LinearLayoutWidget.Direction.Vertical, 3, null);
		
		encodingChoice = new JComboBox<String>();
		lineList = new JList<String>();
		
		try
		{
			segyFile = segy;
			segyFile.getListenerController().addListener(this);
			
			LinearLayoutWidget layout = createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null, 0);
			layout.addComponent(new JLabel(textTable[1]), 0);
			layout.addComponent(encodingChoice, 10);
			
			encodingChoice.addItem(textTable[8]);
			encodingChoice.addItem(textTable[0]);
			encodingChoice.addItem(textTable[3]);
			encodingChoice.addItem(textTable[4]);
			// The listener is added after this call, so this preselection fires no
			// itemStateChanged and the list stays empty until the file notifies.
			encodingChoice.setSelectedIndex(3);
			encodingChoice.addItemListener(this);
			
			lineList.setFont(new Font(textTable[7], Font.PLAIN, 12));
			
			addComponent(new JScrollPane(lineList), 10);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	protected void refreshLines()
	{
		DefaultListModel<String> model;
		byte[] bytes;
		String encoding;
		int line;
		int mode = ScreenCaptureDialog.getMode();
		
		try
		{
			model = new DefaultListModel<String>();		
			
			// An empty model clears rows left from an earlier file.
			if (segyFile.isFileOK() == false) { lineList.setModel(model); return; }

			bytes = segyFile.ebcdicBytes();
			
			// Index 0 uses the platform default charset; indices 1 to 3 use named charsets.
			if (encodingChoice.getSelectedIndex() == 0)
			{
				for (line=0; line<40; line++)
				{
					// Row n covers bytes n*80 to n*80+79, so row 39 starts at 3120 and the array
					// needs at least 3200 bytes; a shorter one throws and goes to
					// ExceptionMonitor.
					model.addElement(new String(bytes, line * 80, 80));

					if (mode != 0) { return; }
				}
			}
			else
			{
				encoding = "";
				// An unsupported charset name throws UnsupportedEncodingException, which the catch
				// reports.
				if (encodingChoice.getSelectedIndex() == 1) { encoding = textTable[6]; }
				else if (encodingChoice.getSelectedIndex() == 2) { encoding = textTable[5]; }
				else if (encodingChoice.getSelectedIndex() == 3) { encoding = textTable[2]; }
				for (line=0; line<40; line++)
				{
					model.addElement(new String(bytes, line * 80, 80, encoding));
					
					if (mode != 0) { return; }
				}
			}
			
			// The model is swapped in only once it is full, so the list never shows a partial set
			// of rows.
			lineList.setModel(model);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	public void handleGenericObjectListener(Object source, Object arg)
	{
		try
		{
			// Notifications from any other source are ignored.
			if (source != segyFile) { return; }

			refreshLines();
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	@Override
	public void itemStateChanged(ItemEvent event)
	{
		try
		{
			refreshLines();
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	private static final int[] TEXT_MASK = { 123, 23, 3, 96, 36, 38, 61 };
	
	private static final String[] textTable;
	
	static
	{
		textTable = new String[9];
		int count = decodeTextTable("", '\u001a', 92, 0);
		// The second call starts filling at the index where the first call stopped.
		decodeTextTable("", '\n', 116, count);
	}
	
	// Each packed string holds XOR-masked chunks; every chunk after the first is preceded by its length as a char.
	private static int decodeTextTable(String packed, int firstLength, int key, int count)
	{
		int length = firstLength;
		int pos = 0;
		
		while (true)
		{
			if (packed.length() == 0) return count;
			char[] chars = packed.substring(pos, pos + length).toCharArray();
			for (int n = 0; n < chars.length; n++)
			{
				// The mask repeats every seven characters, combined with the per-string key.
				chars[n] = (char) (chars[n] ^ (key ^ TEXT_MASK[n % 7]));
			}
			textTable[count++] = new String(chars).intern();
			
			pos += length;
			if (pos >= packed.length()) { return count; }
			
			length = packed.charAt(pos);
			pos++;
		}
	}
}
