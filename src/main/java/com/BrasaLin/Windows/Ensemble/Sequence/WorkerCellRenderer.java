package com.BrasaLin.Windows.Ensemble.Sequence;

import com.PecosCore.Ensemble.Worker.EnsembleWorker_Base;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

public class WorkerCellRenderer implements ListCellRenderer 
	{
	private static final String[] strings;
	@Override public Component getListCellRendererComponent(JList list,Object value,int index,boolean isSelected,boolean hasFocus) 
		{
		try	{
			if	(value instanceof EnsembleWorker_Base)
				{
				EnsembleWorker_Base worker = (EnsembleWorker_Base)value;
				return new JLabel(worker.concat());
				}
			else	{
				return new JLabel(strings[1]);
				}
			}
		catch (Exception exception) 
			{ 
			exception.printStackTrace();
			return new JLabel(strings[0]);
			}
		}
	// Decodes the string table.
	static	{
		String[] decoded = new String[2];
		int count = 0;
		String source = "";
		int sourceLength = source.length();
		char chunkLength = '\u0005';
		int position = -1;
		while (true)
			{
			position++;
			if (sourceLength == 0) break;
			char[] chars = source.substring(position, position + chunkLength).toCharArray();
			for (int index = 0; index < chars.length; index++)
				{
				int key;
				switch (index % 7)
					{
					case 0: key = 19; break;
					case 1: key = 51; break;
					case 2: key = 101; break;
					case 3: key = 95; break;
					case 4: key = 58; break;
					case 5: key = 98; break;
					default: key = 61; break;
					}
				chars[index] = (char)(chars[index] ^ (34 ^ key));
				}
			decoded[count++] = new String(chars).intern();
			if	((position += chunkLength) < sourceLength)
				{
				chunkLength = source.charAt(position);
				continue;
				}
			break;
			}
		strings = decoded;
		}
	}
