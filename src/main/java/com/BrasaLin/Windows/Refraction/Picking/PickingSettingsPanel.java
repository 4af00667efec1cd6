/*
 * A vertical panel that stacks a four-choice radio header, then two blue enlarged captions, each
 * followed by an empty ContentPanel. Labels and captions come from the decoded string table.
 * isFirstMode and isSecondMode report whether the second or the third radio option is selected, so
 * the first and fourth options make both false. setTrace only stores the trace in a protected
 * field.
 */
package com.BrasaLin.Windows.Refraction.Picking;

import com.PecosCore.Ensemble.EnsembleTrace;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Tools.Tools_FontChanger;
import com.PecosCore.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Shared.RadioButtonWidget;

import java.awt.Color;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class PickingSettingsPanel extends LinearLayoutWidget
{
	/**
	 * Empty containers placed under the two captions; they are added with 10 as the layout
	 * argument, where the header and captions get 0.
	 */
	protected ContentPanel upperPanel;
	protected ContentPanel lowerPanel;
	protected RadioButtonWidget headerWidget;
	protected EnsembleTrace trace;

	static private final String[] strings;
	// Decodes the string table: two encoded blocks, each a run of length-prefixed chunks.
	static{
		String[] decoded=new String[6];
		int count=0;
		String data="";
		int dataLength=data.length();
		char chunkLength='\u001c';
		int pos=-1;
		int key=16;
		boolean secondBlock=false;
		while(true){
			pos++;
			if(dataLength==0) break;
			char[] chars=data.substring(pos,pos+chunkLength).toCharArray();
			for(int n=0;n<chars.length;n++){
				int m;
				switch(n%7){
				case 0: m=19;break;
				case 1: m=102;break;
				case 2: m=16;break;
				case 3: m=78;break;
				case 4: m=61;break;
				case 5: m=111;break;
				default: m=91;break;}
				chars[n]=(char)(chars[n]^(key^m));
			}
			decoded[count++]=new String(chars).intern();
			if((pos+=chunkLength)<dataLength){
				chunkLength=data.charAt(pos);
				continue;
			}
			if(secondBlock){
				break;
			}
			data="";
			dataLength=data.length();
			chunkLength='!';
			pos=-1;
			key=42;
			secondBlock=true;
		}
		strings=decoded;
	}

	/**
	 * Index 1 is the second label passed to the RadioButtonWidget, strings[3]; isSecondMode's
	 * index 2 is strings[0].
	 */
	public boolean isFirstMode(){
		return(headerWidget.getSelectedIndex()==1);
	}
	public boolean isSecondMode(){
		return(headerWidget.getSelectedIndex()==2);
	}
	public void setTrace(EnsembleTrace trace){
		try{
			this.trace=trace;
		}catch(Exception e){ExceptionMonitor.add(e);}
	}
	/**
	 * The order of the addComponent calls sets the top-to-bottom order: header, first caption,
	 * upperPanel, second caption, lowerPanel.
	 */
	public PickingSettingsPanel(){
		super(LinearLayoutWidget.Direction.Vertical, 0, null);
		upperPanel=new ContentPanel();
		lowerPanel=new ContentPanel();
		try{
			headerWidget=new RadioButtonWidget(
					LinearLayoutWidget.Direction.Vertical,
					strings[1],strings[3],strings[0],strings[4]);
			this.addComponent(headerWidget,0);

			JLabel l=new JLabel(strings[5]);
			// Each caption's font is changed by 3 through Tools_FontChanger and coloured blue,
			// which sets it apart from the radio labels.
			Tools_FontChanger.changeSizeOfFont(l,3);
			l.setForeground(Color.blue);
			this.addComponent(l,0);
			this.addComponent(upperPanel,10);
			l=new JLabel(strings[2]);
			Tools_FontChanger.changeSizeOfFont(l,3);
			l.setForeground(Color.blue);
			this.addComponent(l,0);
			this.addComponent(lowerPanel,10);
		}catch(Exception e){com.PecosCore.Shared.ExceptionMonitor.add(e);}
	}
	/**
	 * Adds nothing to JPanel; it serves as the type of the two section fields.
	 */
	protected class ContentPanel extends JPanel{
	}
}
