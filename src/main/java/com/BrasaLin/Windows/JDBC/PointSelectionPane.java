package com.BrasaLin.Windows.JDBC;

import com.PecosCore.Data.Table_Abstract;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.Messenger;
import com.PecosCore.Shared.Pecos;
import com.PecosCore.Tools.Tools_FontChanger;
import com.PecosCore.Tools.Tools_Widget;
import com.PecosCore.Windows.Java2D.Java2D_PointSymbol;
import com.PecosCore.Windows.Shared.ComboStringListWrapper;
import com.PecosCore.Windows.Shared.GridLayoutWidget;
import com.PecosCore.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Windows.Java2D.MapLayerType;
import com.BrasaLin.Windows.Java2D.PlotCanvas;
import com.BrasaLin.Windows.Java2D.PlotPanel;
import com.BrasaLin.Windows.Java2D.Paintables.PointPaintable;
import com.BrasaLin.Windows.Java2D.UserEventHandler.ClickEventHandler;
import com.BrasaLin.Windows.Shared.PageDeck;

public class PointSelectionPane
extends javax.swing.JSplitPane
implements java.awt.event.ActionListener, com.PecosCore.Shared.GenericObjectListener.Listener
{
	protected DatabaseConnection databaseConnection;
	public    String sourceType;

	protected boolean isRemoteSource=false;
	protected com.BrasaLin.Refraction.ImportMode refractionSettings;
	
	protected java.util.ArrayList<String> sourceNames=null;
	protected Table_Abstract currentTable=null;
	protected PointPaintable shotPaintable;
	
	protected PlotPanel mapPanel=new PlotPanel(false);
	protected ClickEventHandler clickHandler=new ClickEventHandler(1);
	
	protected PageDeck parameterPanel=new PageDeck();
	protected ComboStringListWrapper xCombo=new ComboStringListWrapper();
	protected ComboStringListWrapper yCombo=new ComboStringListWrapper();
	protected ComboStringListWrapper zCombo=new ComboStringListWrapper();
	protected javax.swing.JButton refreshButton  =new javax.swing.JButton   (STRINGS[15]);
	protected javax.swing.JButton plotButton     =new javax.swing.JButton   (STRINGS[14]);
	protected javax.swing.JCheckBox basemapCheckBox=new javax.swing.JCheckBox(STRINGS[10]);
	protected javax.swing.JCheckBox filterCheckBox =new javax.swing.JCheckBox(STRINGS[3]);
	
	protected ComboStringListWrapper valueCombo=new ComboStringListWrapper();
	protected javax.swing.JTextField minValueField=new javax.swing.JTextField(STRINGS[12]);
	protected javax.swing.JTextField maxValueField=new javax.swing.JTextField(STRINGS[4]);
	
	private static final String[] STRINGS;

	static
	{
		String[] table=new String[22];
		int count=decodeSegment("",'\u0002',35,table,0);
		decodeSegment("",'\u0002',45,table,count);
		STRINGS=table;
	}


// -----------------------------------------------------------------------------
//	decodes length-prefixed entries of a packed string table, each XORed with the key
	private static int decodeSegment(String packed,char firstLength,int key,String[] table,int count)
// -----------------------------------------------------------------------------
	{
		int length=packed.length();
		char entryLength=firstLength;
		int pos=-1;
		while(true)
		{
			pos++;
			if(length==0) return (count);
			char[] chars=packed.substring(pos,pos+entryLength).toCharArray();
			for(int k=0;k<chars.length;k++)
			{
				int mask;
				switch(k%7)
				{
					case 0:  mask=6;   break;
					case 1:  mask=90;  break;
					case 2:  mask=111; break;
					case 3:  mask=50;  break;
					case 4:  mask=127; break;
					case 5:  mask=28;  break;
					default: mask=1;   break;
				}
				chars[k]=(char)(chars[k]^(key^mask));
			}
			table[count++]=new String(chars).intern();
			if((pos+=entryLength)>=length) return(count);
			entryLength=packed.charAt(pos);
		}
	}
	

// -----------------------------------------------------------------------------	
	public PointSelectionPane(DatabaseConnection database,String __sourceType,com.BrasaLin.Refraction.ImportMode __refractionSettings)
// -----------------------------------------------------------------------------	
	{
		super(javax.swing.JSplitPane.HORIZONTAL_SPLIT);
		
		try
		{
			databaseConnection  =database;
			refractionSettings=__refractionSettings;;
			sourceType        =__sourceType;
			if(sourceType.equalsIgnoreCase(STRINGS[5])||
			   sourceType.equalsIgnoreCase(STRINGS[9]))
			{	isRemoteSource=true;	}
			else
			{	isRemoteSource=false;	}
			
			setRightComponent(mapPanel);
			setLeftComponent(parameterPanel);
			parameterPanel.addPage(STRINGS[21],createControlPanel());
			
			
			refreshNames();
		}
		catch(Exception err)
		{	ExceptionMonitor.add(err);	}
	}
	
	
// -----------------------------------------------------------------------------
	protected javax.swing.JComponent createFilterPanel()
// -----------------------------------------------------------------------------
	{
		try
		{
			LinearLayoutWidget ret=new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical,0,STRINGS[8]);
				ret.addComponent(filterCheckBox,0);
				filterCheckBox.setSelected(false);
				LinearLayoutWidget tem=ret.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal,0,null,0);
					tem.createLabel(STRINGS[17], 2,0);
					tem.addComponent(valueCombo  ,                                   10);
				ret.createLabel(STRINGS[19], 2,0);
				tem=ret.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal,0,null,0);
					tem.addComponent(minValueField,                                   10);
					tem.createLabel(STRINGS[13], 2,0);
					tem.addComponent(maxValueField,                                   10);
			Tools_FontChanger.changeSizeOfFont(ret,-2,null,true);
			return(ret);
		}
		catch(Exception err)
		{	ExceptionMonitor.add(err);	}
		return(null);
	}
		

// -----------------------------------------------------------------------------
	protected javax.swing.JComponent createControlPanel()
// -----------------------------------------------------------------------------
	{
		try
		{
			xCombo.listener().addListener(this);
			yCombo.listener().addListener(this);			
			zCombo.listener().addListener(this);			

			LinearLayoutWidget ret=new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical,3,null);
				ret.addComponent(refreshButton,0);
				refreshButton.addActionListener(this);
				
				GridLayoutWidget pan=ret.createGridLayoutWidget(0,STRINGS[2],0);
					int i=0;
					pan.addComponent(new javax.swing.JLabel(STRINGS[0]),i,0,1,0);	pan.addComponent(xCombo,i++,1,1,10);
					pan.addComponent(new javax.swing.JLabel(STRINGS[6]),i,0,1,0);	pan.addComponent(yCombo,i++,1,1,10);
					pan.addComponent(new javax.swing.JLabel(STRINGS[7]),i,0,1,0);	pan.addComponent(zCombo,i++,1,1,10);
				Tools_FontChanger.changeSizeOfFont(pan,-2,null,true);

			ret.addComponent(createFilterPanel(),0);
			ret.addComponent(basemapCheckBox,0);
			ret.addComponent(plotButton     ,0);	plotButton.addActionListener(this);
			ret.addStretch(10);
			
			return(ret);
		}
		catch(Exception err)
		{	ExceptionMonitor.add(err);	}
		return(null);
	}

	
// -----------------------------------------------------------------------------
	@Override
	public void actionPerformed(java.awt.event.ActionEvent evt)
// -----------------------------------------------------------------------------
	{
		try
		{
			if(evt.getSource()==refreshButton)
			{	refreshNames();   return;  }

			if(evt.getSource()==plotButton)
			{	updatePlot();   return;  }
		}
		catch(Exception err) {ExceptionMonitor.add(err);}
	}

	
//	clicking on a point broadcasts the selected shot or receiver row
// -----------------------------------------------------------------------------
	public void handleGenericObjectListener(Object sender, Object payload)
// -----------------------------------------------------------------------------
	{
		try
		{
			if(sender != clickHandler)
			{	return;	}
			
			if(shotPaintable!=null)
			{
				int rowNum=shotPaintable.findIndex(clickHandler.plotX,clickHandler.plotY);
				if(sourceType.equalsIgnoreCase(STRINGS[18]))
					Messenger.broadcastShotSelected(this,rowNum);
				else
					Messenger.broadcastReceiverSelected(this,rowNum);
			}
		}
		catch(Exception err)
		{	ExceptionMonitor.add(err);	}
	}
	

// -----------------------------------------------------------------------------
	protected void updatePlot()
// -----------------------------------------------------------------------------
	{
		try
		{
			shotPaintable=null;
			currentTable =null;
			PlotCanvas pc=mapPanel.getCanvas();
			pc.clear();
			pc.clearHandlers();
			if(xCombo.getItemCount()<1) return;
			String xColumn=xCombo.getSelectedString();
			String yColumn=yCombo.getSelectedString();			
			String zColumn=zCombo.getSelectedString();
			mapPanel.setXLabel(xColumn);
			mapPanel.setYLabel(yColumn);
			mapPanel.setZLabel(zColumn);

			if(filterCheckBox.isSelected())
			{
				String filterColumn=valueCombo.getSelectedString();
				double minFilterValue=Tools_Widget.extractDouble(minValueField,-9998.0,-1.0e50, 1.0e50);
				double maxFilterValue=Tools_Widget.extractDouble(maxValueField,100000.0,minFilterValue,1.0e50);
				
				String query=String.format(STRINGS[16],xColumn,yColumn,zColumn,sourceType+STRINGS[11],sourceType,filterColumn,minFilterValue,filterColumn,maxFilterValue);
				currentTable=getDatabaseConnection().queryTable(sourceType,query,Pecos.B);
			}
			else
			{
				String query=String.format(STRINGS[1],xColumn,yColumn,zColumn,sourceType+STRINGS[20],sourceType);
				currentTable=getDatabaseConnection().queryTable(sourceType,query,Pecos.B);			
			}

			if(basemapCheckBox.isSelected())
			{	pc.getAxes().setLayerOrder(MapLayerType.CanvasLayerOrder.Basemap	);  }
			else
			{	pc.getAxes().setLayerOrder(MapLayerType.CanvasLayerOrder.Normal	);  }

			shotPaintable=new PointPaintable();
			shotPaintable.enabled=true;
			shotPaintable.setTable(currentTable);
			shotPaintable.setXColumn(xColumn);
			shotPaintable.setYColumn(yColumn);
			shotPaintable.setColumn     (zColumn);	
			shotPaintable.symbolSize=5;
			shotPaintable.symbol=Java2D_PointSymbol.FilledOval;
			pc.addPaintable(shotPaintable,-9999);
				pc.fitView();
				pc.refresh();

			pc.addHandler(clickHandler);
			clickHandler.addListener(this);			
		}
		catch(Exception err)
		{
			ExceptionMonitor.add(err);
			currentTable=null;
		}
	}
	
	
// -----------------------------------------------------------------------------
	protected void refreshNames()
// -----------------------------------------------------------------------------
	{
		try
		{
			sourceNames=getDatabaseConnection().getColumnNames(sourceType);
			xCombo.setStringArray(sourceNames);
			yCombo.setStringArray(sourceNames);
			zCombo.setStringArray(sourceNames);
			valueCombo.setStringArray(sourceNames);
		}
		catch(Exception err)
		{	ExceptionMonitor.add(err);	}
	}

	
// -----------------------------------------------------------------------------
	protected DatabaseConnection getDatabaseConnection()
// -----------------------------------------------------------------------------
	{
		try
		{	return(databaseConnection);	}
		catch(Exception err)
		{	ExceptionMonitor.add(err);	}
		return(null);
	}

}
