/*
 * Builds a horizontal split pane for one volume, with a page deck on the left and a labelled
 * sequence widget on the right. A static initializer fills a three-entry text table, and the
 * constructor reads it by index for the widget name, the page title and the label text. The worker
 * taken from the sequence widget is also handed to the SequenceAction page, so both sides drive
 * the same worker.
 */
package com.BrasaLin.Windows.Volume.Stack.Attributes;

import com.PecosCore.Ensemble.Worker.EnsembleWorker_Sequence;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Volume.VolumeData;
import com.BrasaLin.Windows.Ensemble.Sequence.SequenceWidget;
import com.BrasaLin.Windows.Shared.PageDeck;

import java.awt.Color;

import javax.swing.JLabel;
import javax.swing.JSplitPane;

public class AttributesPane extends JSplitPane
{
	private static RefractionContext[] strRefractionCodes;
	private static final String[] strRefractionActive;
	
	/**
	 * Entries are read one after another from the pool. The first entry's length is fixed at 17,
	 * and each later entry's length is the char just past the previous entry. Each char is XORed
	 * with 80 combined with a key chosen by its position modulo 7. For example, at i = 8 the key
	 * is 71, giving a mask of 80 ^ 71 = 23.
	 */
	static
	{
		String strRefractionPool;
		int strRefractionPointer;
		
		String[] strHarvest;
		int strHarvestCount;
		
		int strRefractionRange;
		
		char chRefractChar;
		int strRefractionKey;
		
		RefractionContext[] disposeRefractionCodes;
		
		strHarvest = new String[3];
		strHarvestCount = 0;
		
		strRefractionPool = "";
		strRefractionRange = "".length();
		
		disposeRefractionCodes = new RefractionContext[5];
		chRefractChar = 17;
		strRefractionPointer = -1;
		setRefractions(disposeRefractionCodes);
		
		strRefractionKey = 80;
		
		// each entry is preceded by its length and masked with a rotating xor key
		while (true)
		{
			char[] chRefractParts;
			
			// The pointer starts at -1, so this step lands on 0 for the first entry, and on each
			// later pass it steps over the length char.
			strRefractionPointer ++;
			if (strRefractionRange == 0) break;
			chRefractParts = strRefractionPool.substring(strRefractionPointer, strRefractionPointer + chRefractChar).toCharArray();
			
			for (int i = 0; i < chRefractParts.length; i++)
			{
				int chSecretKey;
				
				switch (i % 7)
				{
					case 0: chSecretKey = 125; break;
					case 1: chSecretKey = 71; break;
					case 2: chSecretKey = 9; break;
					case 3: chSecretKey = 44; break;
					case 4: chSecretKey = 101; break;
					case 5: chSecretKey = 28; break;
					default: chSecretKey = 22; break;
				}
				
				chRefractParts[i] = (char)(chRefractParts[i] ^ (strRefractionKey ^ chSecretKey));
			}
			
			// strHarvest has three slots, so the pool may hold at most three entries.
			strHarvest[strHarvestCount++] = new String(chRefractParts).intern();
			
			strRefractionPointer += chRefractChar;
			if (strRefractionPointer < strRefractionRange)
			{
				chRefractChar = strRefractionPool.charAt(strRefractionPointer);
				continue;
			}
			break;
		}
		
		strRefractionActive = strHarvest;
	}
	
	protected PageDeck pageView;
	
	protected VolumeData volume;
	protected EnsembleWorker_Sequence worker;
	protected SequenceWidget sequence;
	
	public AttributesPane(VolumeData volume)
	{
		super(JSplitPane.HORIZONTAL_SPLIT);
		pageView = new PageDeck();
		
		try
		{
			this.volume = volume;
			
			sequence = new SequenceWidget(strRefractionActive[2], EnsembleWorker_Sequence.SequenceType.Interactive);
			// The widget's own worker is passed to the page, so actions on the page reach the same
			// sequence.
			worker = sequence.getSequence();
			
			pageView.addPage(strRefractionActive[0], new SequenceAction(volume, worker));
			
			// create
			LinearLayoutWidget lp  = LinearLayoutWidget.vert(3, null);
				
			JLabel label = lp.createLabel(strRefractionActive[1], 0, 0);
			label.setForeground(Color.blue);
			
			lp.addComponent(sequence, 10);
			
			// bind
			setRightComponent(lp);
			setLeftComponent(pageView);
			
			// A weight of 1.0 gives all extra width to the left component, the page deck.
			setResizeWeight(1.0);
		}
		catch (Exception e)
		{
			// Any failure is reported and leaves the pane with whatever components were set before
			// it.
			ExceptionMonitor.add(e);
		}
	}
	
	/**
	 * The array is static and shared by every instance, and the initializer first sets it to a
	 * five-slot array.
	 */
	public static void setRefractions(RefractionContext[] strRefractionCodes)
	{
		AttributesPane.strRefractionCodes = strRefractionCodes;
	}
	
	public static RefractionContext[] getRefractions()
	{
		return strRefractionCodes;
	}
}
