package com.BrasaLin.Ensemble.Worker.Selectors;

import com.PecosCore.Ensemble.Ensemble;
import com.PecosCore.Ensemble.Worker.EnsembleWorker_Base;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.GenericObjectListener;
import com.PecosCore.Tools.Tools_FontChanger;
import com.PecosCore.Windows.Parameter.IParameterWidgetListener;
import com.PecosCore.Windows.Shared.GridLayoutWidget;
import com.PecosCore.Windows.Shared.LinearLayoutWidget;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class TraceHeaderFilterWorker extends EnsembleWorker_Base implements GenericObjectListener.Listener, ActionListener, IParameterWidgetListener, ItemListener
{
	protected Ensemble ensemble=null;
	protected LinearLayoutWidget layoutWidget;
	protected JTextField keyField;
	protected JTextField valueField;
	protected JComboBox<String> sideCombo;
	private static final String[] STRINGS;

	// Decodes the string table used by this class.
	static
	{
		String[] decoded=new String[20];
		int count=0;
		String source="";
		int sourceLength=""
				.length();
		char partLength='\u0005';
		int offset=-1;
		outer:
		while(true)
		{
			int key=107;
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
							sourceLength=""
									.length();
							partLength='-';
							offset=-1;
							break;
						}
						key=42;
						offset++;
						part=source.substring(offset, offset+partLength);
						stage=0;
						break;
					}
					int mask;
					switch(pos%7)
					{
					case 0:		mask=14;	break;
					case 1:		mask=29;	break;
					case 2:		mask=78;	break;
					case 3:		mask=55;	break;
					case 4:		mask=125;	break;
					case 5:		mask=115;	break;
					default:	mask=93;	break;
					}
					chars[pos]=(char)(chars[pos]^(key^mask));
					pos++;
				}
			}
		}
	}

	public TraceHeaderFilterWorker()
	{
		try
		{
			this.displayName=STRINGS[6];
			this.category=STRINGS[11];
			this.description=STRINGS[3];
		}
		catch(Exception e)
		{ExceptionMonitor.add(e);}
	}
	@Override
	public String uniqueID()
	{	return STRINGS[7];}

	@Override
	public void handleParameterWidgetChanged(Object sender) 
	{
		try			{this.pushParameters(true);}
		catch(Exception e)
		{ExceptionMonitor.add(e);}
	}
	protected void pushParameters(boolean pushChangeToWorkNode)
	{
		try
		{
			this.parameters.string_put(STRINGS[14], this.keyField.getText());
			this.parameters.string_put(STRINGS[9], this.valueField.getText());
			this.parameters.bool_put(STRINGS[19],this.sideCombo.getSelectedIndex()==0);
			if(pushChangeToWorkNode)
			{
				this.broadcast(this,STRINGS[12]);
			}
		}
		catch(Exception e)
		{ExceptionMonitor.add(e);}
	}
	@Override
	public void handleGenericObjectListener(Object sender, Object parameter) 
	{}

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
	public boolean hasEditorWidget() {return true;}
    @Override
	public JComponent editorWidget()throws Exception
	{
		String rtAbort=TraceRangeSelector.getAbortReason();
        try
        {
	        if(this.layoutWidget==null)
	        {
                this.layoutWidget=new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical,0,null);
                JLabel warnLabel=new JLabel(STRINGS[16]);
                warnLabel.setForeground(Color.red);
                warnLabel.setBorder(BorderFactory.createRaisedBevelBorder());
                this.layoutWidget.addComponent(warnLabel, 0);

                String key=this.parameters.string_get(STRINGS[1], "");
                String value=this.parameters.string_get(STRINGS[17], "");
                boolean removeFirst=this.parameters.bool_get(STRINGS[5], true);

                this.keyField=new JTextField(key);
                this.valueField=new JTextField(value);
                this.keyField.addActionListener(this);
                this.valueField.addActionListener(this);

                GridLayoutWidget gdw=this.layoutWidget.createGridLayoutWidget(3, 0);
                gdw.addSimple(0, new JLabel(STRINGS[4]), this.keyField);
                gdw.addSimple(1, new JLabel(STRINGS[2]), this.valueField);

                this.sideCombo=new JComboBox<>();
                this.sideCombo.addItem(STRINGS[10]);
                this.sideCombo.addItem(STRINGS[0]);
                if(removeFirst)
                    this.sideCombo.setSelectedIndex(0);
                if(!removeFirst||rtAbort!=null)
                    this.sideCombo.setSelectedIndex(1);
                this.sideCombo.addItemListener(this);

                this.layoutWidget.addHorzPair(new JLabel(STRINGS[18]),0, this.sideCombo,10 );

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
		String rtAbort=TraceRangeSelector.getAbortReason();
		try
		{
			this.ensemble=ensemble;
			
			String key=this.parameters.string_get(STRINGS[14], "");
			String value=this.parameters.string_get(STRINGS[9], "");
			boolean removeFirst=this.parameters.bool_get(STRINGS[19], true);

			if(!this.ensemble.dictionary().containsEntry(key, value))
			{
				this.workSucceeded=false;
				this.errorMessage=STRINGS[15];
				return;
			}
			
			int entIndex=this.ensemble.dictionary().getEntryIndex(key, value);
			for(int t=this.ensemble.traceCount()-1;t>=0;t--)
			{
				boolean boolValue=this.ensemble.trace(t).header().getBool(entIndex);
				try
				{
					if(rtAbort!=null) return;
					if(boolValue==removeFirst) this.ensemble.removeTrace(t);
				}
				catch(Exception e){throw wrapError(e);}
			}
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
			this.workSucceeded=false;
			this.errorMessage=e.getMessage();
		}
	}
	@Override
	public int			outputCount(){return 1;}
	@Override
	public boolean		outputValid(int outIndex)throws Exception
	{
		try
		{
			switch(outIndex)
			{
			case 0:		return this.ensemble!=null;
			default:	return false;
			}
		}
		catch(Exception e){throw wrapError(e);}
	}
	@Override
	public String		outputName(int outIndex)throws Exception
	{
		try
		{
			switch(outIndex)
			{
			case 0:		return STRINGS[8];
			default:	break;
			}
		}
		catch(Exception e){throw wrapError(e);}
		return STRINGS[13];
	}
	@Override
	public Ensemble		output(int outIndex)throws Exception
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
	{//Do nothing for this class.
	}

	private static Exception wrapError(Exception e)
	{
		return e;
	}
}
