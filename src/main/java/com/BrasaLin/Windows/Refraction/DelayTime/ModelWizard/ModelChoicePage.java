/*
 * A wizard page that shows a delay-time model's message and value in red and offers a choice
 * between two modification modes through radio buttons. enterPage reads the model's case flags to
 * pick the captions and visibility of the buttons, and leavePage writes the selected DelayTimeMode
 * back into model.mode. The captions come from a static table filled once when the class loads.
 * The page never blocks the wizard: canProceed always returns true and no object listener is
 * supplied.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.GenericObjectListener;
import com.PecosCore.Windows.Shared.GridLayoutWidget;
import com.PecosCore.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.DelayTime.DelayTimeModel2;
import com.BrasaLin.Refraction.DelayTime.DelayTimeModel2.DelayTimeMode;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.awt.Color;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JRadioButton;

public class ModelChoicePage extends LinearLayoutWidget implements WizardPage
{
	/**
	 * Set once in the constructor. enterPage reads from it and leavePage writes its mode, so it
	 * must be non-null before either runs.
	 */
	protected DelayTimeModel2 model;
	
	protected JLabel messageLabel = new JLabel("");
	protected JLabel valueLabel = new JLabel("");
	
	protected JRadioButton weatheringRadio = new JRadioButton("");
	protected JRadioButton elevationRadio = new JRadioButton("");
	protected JRadioButton noneRadio = new JRadioButton("");
	
	public ModelChoicePage(DelayTimeModel2 model)
	{
		super(LinearLayoutWidget.Direction.Vertical, 3, null);
		
		try
		{
			this.model = model;
			
			messageLabel.setForeground(Color.red);
			valueLabel.setForeground(Color.red);
			
			// Rows 0 and 1 each pair a caption with a red label, which enterPage fills from the
			// model.
			GridLayoutWidget grid = createGridLayoutWidget(3,0);
			grid.addSimple(0, new JLabel(labelTexts[2]), messageLabel);
			grid.addSimple(1, new JLabel(labelTexts[9]), valueLabel);
			
			createGapLabel(12);
			
			// The group makes the three buttons mutually exclusive, so leavePage sees at most one
			// of them selected.
			ButtonGroup group = new ButtonGroup();
			
			LinearLayoutWidget buttons = createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null, 10);
			buttons.addComponent(weatheringRadio, 0);			group.add(weatheringRadio);
			buttons.addComponent(elevationRadio, 0); 			group.add(elevationRadio);
			buttons.addComponent(noneRadio, 0);					group.add(noneRadio);
			buttons.addStretch(10);
		}
		catch(Exception e)
		{
			// Layout errors are reported rather than thrown, so the page may still be returned
			// partly built.
			ExceptionMonitor.add(e);
		}
	}
	
	@Override
	public void resetPage()
	{
		
	}
	
	@Override
	public GenericObjectListener getObjectListener()
	{
		return null;
	}
	
	@Override
	public boolean canProceed()
	{
		return true;
	}
	
	@Override
	public void leavePage()
	{
		try
		{
			// Nothing stays the result when no flag matches. The checks run in order and a later
			// match overwrites an earlier one, so secondaryElevationCase decides the mode when
			// several flags are set.
			model.mode = DelayTimeMode.Nothing;
			
			if (model.weatheringCase)
			{
				if (weatheringRadio.isSelected())	model.mode = DelayTimeMode.ModifyWeathering;
			}
			
			if ((model.elevationCase) && (model.elevationCount <= 0))
			{
				if (weatheringRadio.isSelected())	model.mode = DelayTimeMode.ModifyElevations;
			}
					
			if ((model.elevationCase) && (model.elevationCount >= 1))
			{
				if (elevationRadio.isSelected())	model.mode = DelayTimeMode.ModifyElevations;
			}
			
			if (model.secondaryElevationCase)
			{
				if (elevationRadio.isSelected())	model.mode = DelayTimeMode.ModifyElevations;
			}
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	@Override
	public void enterPage()
	{
		try
		{	
			messageLabel.setText(model.messageText);
			valueLabel.setText(model.getValueText());
			
			// All buttons are hidden and weathering is preselected on every entry, so a previous
			// visit's choice does not carry over. Each matching flag block then overwrites the
			// captions, and the last match wins.
			weatheringRadio.setVisible(false);
			elevationRadio.setVisible(false);
			noneRadio.setVisible(false);
			weatheringRadio.setSelected(true);
			
			if (model.weatheringCase)
			{
				weatheringRadio.setText(labelTexts[6]);
				elevationRadio.setText(labelTexts[4]);
				
				weatheringRadio.setVisible(true);
				elevationRadio.setVisible(true);
			}
			
			if (model.elevationCase && model.elevationCount <= 0)
			{
				weatheringRadio.setText(labelTexts[3]);
				elevationRadio.setText(labelTexts[8]);
				
				weatheringRadio.setVisible(true);
				elevationRadio.setVisible(true);
			}
			
			if (model.elevationCase && model.elevationCount >= 1)
			{
				weatheringRadio.setText(labelTexts[5]);
				elevationRadio.setText(labelTexts[0]);
				
				weatheringRadio.setVisible(true);
				elevationRadio.setVisible(true);
			}
			
			if (model.secondaryElevationCase)
			{
				weatheringRadio.setText(labelTexts[7]);
				elevationRadio.setText(labelTexts[1]);
				
				weatheringRadio.setVisible(true);
				elevationRadio.setVisible(true);
			}
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	/**
	 * Filled by the static block in segment order; enterPage picks captions from it by fixed
	 * index.
	 */
	final private static String[] labelTexts = new String[10];
	
	// Decodes the label texts from two encoded blocks of length-prefixed segments
	static
	{
		// Each block is a run of segments. The first segment's length is given up front, and every
		// later segment is preceded by one character holding its length. For example, with a first
		// length of 95, chars 0 to 94 form segment one, char 95 gives the next length n, and chars
		// 96 to 95+n form segment two.
		int index = 0;
		int keySize = 7;
		int segmentSize = 95;
		int seed = 10;
		boolean lastBlock = false;
		
		String[] labels = labelTexts;
		String text = "";
		
		int numberOfCharacters = text.length();
		int start = -1;
		while (true)
		{
			start++;
			if (numberOfCharacters == 0) break;
			String segment = text.substring(start, start + segmentSize);
			
			char[] chars = segment.toCharArray();
			int size = chars.length;
			for (int i=0; i < size; i++)
			{
				// Each character is XORed with the block's seed and a position-dependent mask, and
				// the mask cycles every keySize characters.
				chars[i] = (char)( chars[i] ^ (seed ^ getMask(keySize, i)) );
			}
			
			// The index runs across both blocks, so more than ten segments in total would throw
			// during class initialization.
			labels[index++] = new String(chars).intern();	start += segmentSize;
			if (start < numberOfCharacters)
			{
				segmentSize = text.charAt(start);
				continue;
			}
			
			if (lastBlock)	break;
			
			// The second block is read the same way, but with its own seed and first-segment
			// length.
			text = "";
			numberOfCharacters = text.length();
			segmentSize = 23;
			start = -1;
			seed = 41;
			lastBlock = true;
		}
	}
	
	final private static int getMask(int keySize, int i)
	{
		// Only the remainder matters. For example, i=8 with keySize 7 gives 1 and returns 125,
		// while a remainder of 6 falls through to the default of 4.
		switch(i % keySize)
		{
			case 0:			return 4;
			case 1:			return 125;
			case 2:			return 35;
			case 3:			return 107;
			case 4:			return 97;
			case 5:			return 124;
		}
		
		return 4;
	}
}
