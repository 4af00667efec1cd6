package com.BrasaLin.Ensemble.Worker.Selectors;

import com.PecosCore.Ensemble.Ensemble;
import com.PecosCore.Ensemble.Worker.EnsembleWorker_Base;
import com.PecosCore.Math.AzimuthSelector;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.GenericObjectListener;
import com.PecosCore.Tools.Tools_FontChanger;
import com.PecosCore.Windows.Parameter.IParameterWidgetListener;
import com.PecosCore.Windows.Parameter.SliderWidget;
import com.PecosCore.Windows.Shared.LinearLayoutWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComponent;

public class AzimuthFilterWorker extends EnsembleWorker_Base implements GenericObjectListener.Listener,ActionListener,IParameterWidgetListener,ItemListener
{
	protected Ensemble ensemble=null;
	protected LinearLayoutWidget layoutWidget;
	protected SliderWidget azimuthSlider;
	protected SliderWidget elevationSlider;
	protected AzimuthSelector azimuthSelector=new AzimuthSelector();
	private static final String[] STRINGS;

	// Decodes the string table used by this class.
	static
	{
		String[] decoded=new String[13];
		int count=0;
		String source="";
		int sourceLength=""
				.length();
		char partLength='\u0017';
		int offset=-1;
		outer:
		while(true)
		{
			int key=15;
			offset++;
			if(sourceLength==0) { STRINGS=decoded; break outer; }
			String part=source.substring(offset, offset+partLength);
			int stage=-1;
			while(true)
			{
				char[] chars=part.toCharArray();
				int charCount=chars.length;
				int pos=0;
				while(true)
				{
					if(charCount<=pos)
					{
						String text=new String(chars).intern();
						switch(stage)
						{
						case 0:
							decoded[count++]=text;
							if((offset+=partLength)<sourceLength)
							{
								partLength=source.charAt(offset);
								break;
							}
							STRINGS=decoded;
							break outer;
						default:
							decoded[count++]=text;
							if((offset+=partLength)<sourceLength)
							{
								partLength=source.charAt(offset);
								continue outer;
							}
							source="";
							sourceLength="".length();
							partLength='\u0005';
							offset=-1;
							break;
						}
						key=120;
						offset++;
						part=source.substring(offset, offset+partLength);
						stage=0;
						break;
					}
					int mask;
					switch(pos%7)
					{
					case 0:		mask=9;		break;
					case 1:		mask=21;	break;
					case 2:		mask=65;	break;
					case 3:		mask=74;	break;
					case 4:		mask=51;	break;
					case 5:		mask=86;	break;
					default:	mask=89;	break;
					}
					chars[pos]=(char)(chars[pos]^(key^mask));
					pos++;
				}
			}
		}
	}

	public AzimuthFilterWorker()
	{
		try
		{
			this.displayName=STRINGS[6];
			this.category=STRINGS[9];
			this.description=STRINGS[10];
			this.enabled=true;
		}
		catch(Exception e)
		{ExceptionMonitor.add(e);}
	}
	@Override
	public String uniqueID()
	{
		return STRINGS[3];
	}
	@Override
	public void handleParameterWidgetChanged(Object sender) 
	{
		try			{this.pushParameters(true);}
		catch(Exception e)
		{ExceptionMonitor.add(e);}
	}
	protected void pushParameters(boolean promptWork)
	{
		try
		{
			this.parameters.double_put(STRINGS[2], this.azimuthSlider.getDoubleValue());
			this.parameters.double_put(STRINGS[1], this.elevationSlider.getDoubleValue());
			if(promptWork)
			{
				this.broadcast(this, STRINGS[12]);
			}
		}
		catch(Exception e)
		{ExceptionMonitor.add(e);}
	}
	@Override
	public void handleGenericObjectListener(Object sender, Object parameter) 
	{
	}
	@Override
	public void itemStateChanged(ItemEvent e) 
	{
		try			{this.pushParameters(true);}
		catch(Exception err)
		{ExceptionMonitor.add(err);}
	}
	@Override
	public void actionPerformed(ActionEvent e) 
	{
		try			{this.pushParameters(true);}
		catch(Exception err)
		{ExceptionMonitor.add(err);}
	}
	@Override
	public void getParametersFromWidget() 
	{
		try
		{
			if(this.layoutWidget==null) return;
			this.pushParameters(false);
		}
		catch(Exception e)
		{ExceptionMonitor.add(e);}
	}
	@Override
	public boolean hasEditorWidget()
	{	return true;}
	@Override
	public JComponent editorWidget()throws Exception
	{
		try
		{
            if(this.layoutWidget==null)
            {
                this.layoutWidget=new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical,0,null);
                double minAz=this.parameters.double_get(STRINGS[2], 0.0);
                double maxAz=this.parameters.double_get(STRINGS[1], 45.0);

                this.azimuthSlider=new SliderWidget(this, null, STRINGS[8], 0, minAz, 0.0, 360.0);
                this.azimuthSlider.setRangeLocked(false);
                this.elevationSlider=new SliderWidget(this, null, STRINGS[0], 0, maxAz, 0.0, 180.0);
                this.elevationSlider.setRangeLocked(true);

                this.layoutWidget.addComponent(this.azimuthSlider, 0);
                this.layoutWidget.addComponent(this.elevationSlider, 0);

                this.layoutWidget.addStretch(10);
                Tools_FontChanger.changeSizeOfFont(this.layoutWidget, -2, null, true);
            }
            return this.layoutWidget;
        }
        catch(Exception e)
        {ExceptionMonitor.add(e);throw e;}
	}
	@Override
	protected void work(Ensemble ensemble)throws Exception
	{
		try
		{
			this.ensemble=ensemble;
			double longAngle=Math.PI*this.parameters.double_get(STRINGS[4],0.0)/180.0;
			double latAngle=Math.PI*this.parameters.double_get(STRINGS[5], 45.0)/180.0;
			this.azimuthSelector.setLimits(longAngle, latAngle, true);
			this.ensemble.filterAzimuth(this.azimuthSelector);
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
			this.workSucceeded=false;
			this.errorMessage=e.getMessage();
		}
	}
	@Override
	public int outputCount() 
	{	return 1;}
	@Override
	public boolean outputValid(int outIndex) throws Exception
	{
        try {
            return switch (outIndex) {
                case 0 -> this.ensemble != null;
                default -> false;
            };
        }
        catch(Exception e){throw wrapError(e);}
	}
	@Override
	public String outputName(int outIndex)throws Exception
	{
		try
		{
			switch(outIndex)
			{
			case 0:		return STRINGS[7];
			default:	break;
			}
		}
		catch(Exception e){throw wrapError(e);}
		return STRINGS[11];
	}
	@Override
	public Ensemble output(int outIndex)throws Exception 
	{
		try
		{
			switch(outIndex)
			{
			case 0:		return this.ensemble;
			default:	break;
			}
		}
		catch(Exception e){throw wrapError(e);}
		return null;
	}

    @Override
	public void reloadEditorWidgetFromParams() 
    {
	
	}

	private static Exception wrapError(Exception e)
	{
		return e;
	}
}
