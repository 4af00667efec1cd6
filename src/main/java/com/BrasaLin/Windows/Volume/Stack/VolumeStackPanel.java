package com.BrasaLin.Windows.Volume.Stack;

import com.PecosCore.Ensemble.Ensemble;
import com.PecosCore.Ensemble.Worker.EnsembleWorker_Sequence;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.GenericObjectListener;
import com.PecosCore.Tools.Tools_FontChanger;
import com.PecosCore.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Tools.ToolIcon;
import com.BrasaLin.Volume.VolumeData;
import com.BrasaLin.Windows.Ensemble.Sequence.SequenceWidget;
import com.BrasaLin.Windows.Java2D.CoordinateWidget;
import com.BrasaLin.Windows.Java2D.MapLayerType;
import com.BrasaLin.Windows.Java2D.PlotCanvas;
import com.BrasaLin.Windows.Java2D.PlotPanel;
import com.BrasaLin.Windows.Java2D.Ensemble.EnsembleDisplay;
import com.BrasaLin.Windows.Java2D.Ensemble.PaintableSettingsWidget;
import com.BrasaLin.Windows.Java2D.Paintables.EnsemblePaintable;
import com.BrasaLin.Windows.Java2D.UserEventHandler.ClickEventHandler;
import com.BrasaLin.Windows.Java2D.UserEventHandler.DragHandler;
import com.BrasaLin.Windows.Shared.TabPanel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.JSplitPane;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

// VolumeStackPanel - Split panel with sequence/basemap controls on the left and stacked ensemble displays on the right
public class VolumeStackPanel extends JSplitPane implements ActionListener, GenericObjectListener.Listener, ItemListener, EnsembleDisplay.Listener
{
	//***************************************************************************
	//* Constructors
	//***************************************************************************	
	public VolumeStackPanel(VolumeData newModel)
	{
		super(JSplitPane.HORIZONTAL_SPLIT);
		
		try
		{
			this.volumeModel = newModel;
			
			if (volumeModel.isVolumeType() == true)
				stackCount = 2;
			else
				stackCount = 1;
			
			this.setLeftComponent(createSequencePanel());
			this.setRightComponent(createStackPanel());
			this.refreshPlot();
			
			pointListener.addListener(this);
			pointSelector.addListener(this);
			
			this.registerListeners();
			
			if (volumeModel.isVolumeType() == false)
			{
				Ensemble selectedEnsemble = stackItems.get(0).sourceEnsemble;
				volumeModel.populateEnsembleAll(selectedEnsemble, true);
				
				this.updateStackItem(0, true);
			}
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	
	//***************************************************************************
	//* Protected methods
	//***************************************************************************
	protected JComponent createToolbar()
	{
		try
		{		
			LinearLayoutWidget toolPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
			toolbarWidget = new PaintableSettingsWidget(labels[8]);
			toolPanel.addComponent(toolbarWidget, 0);
			toolPanel.addStretch(10);
			
			return toolPanel;
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
			return null;
		}
	}
	
	protected JComponent createControls()
	{
		try
		{		
			LinearLayoutWidget controlPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
			
			for(int i=0; i<stackCount; ++i)
			{
				String fmt = String.format(labels[0], i+1);
				ParameterRow row = new ParameterRow(fmt);
				
				row.getListener().addListener(this);
				parameterRows.add(row);
				
				controlPanel.addComponent(row, 0);
			}
			
			rangeSelector = new CoordinateWidget(labels[14], labels[3]);
			rangeSelector.getNotifier().addListener(this);
			rangeSelector.setRange(250.0, 600.0);
			
			controlPanel.addComponent(rangeSelector, 0);
			
			Tools_FontChanger.changeSizeOfFont(controlPanel, -2, null, true);
			
			controlPanel.addComponent(statusLabel, 0);
			statusLabel.setBorder(BorderFactory.createRaisedBevelBorder());
			statusLabel.setForeground(Color.blue);
			
			controlPanel.addComponent(stackView, 10);
			
			stackView.setAutoScale(false);
			controlPanel.setPreferredSize(new Dimension(300, 1200));
			controlPanel.setMaximumSize(new Dimension(300, 1200));
			
			return controlPanel;	
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
			return null;
		}
	}
	
	protected JComponent createSequencePanel()
	{
		try
		{
			try
			{
				sequencePanel = new SequenceWidget(labels[13], EnsembleWorker_Sequence.SequenceType.Interactive);
				sequenceEnsembles = sequencePanel.getSequence();
				sequenceEnsembles.addListener(this);
				
				diagramPanel = new StackParameterWidget();
				diagramPanel.getListener().addListener(this);
				
				if (volumeModel.isVolumeType())
					basemapPanel.addTab(ToolIcon.Basemap, createControls(), labels[6]);				
			}
			catch (Exception e)
			{
				throw e;
			}
		    basemapPanel.addTab(ToolIcon.Sequence, sequencePanel, labels[11]); 
		    basemapPanel.addTab(ToolIcon.Wiggle, createToolbar(), labels[2]);
		    basemapPanel.addTab(ToolIcon.Diagram, diagramPanel, labels[12]);
		    basemapPanel.setPreferredSize(new Dimension(300, 500));
		    
		    return basemapPanel;
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
			return null;
		}
	}
	
	protected JComponent createStackPanel()
	{
		try
		{
			LinearLayoutWidget stackPanel = LinearLayoutWidget.vert(5, null);
			
			for(int i=0; i<stackCount; ++i)
			{
				EnsembleStackItem nextLayer = new EnsembleStackItem();
				
				nextLayer.setListener(this);
				stackPanel.addComponent(nextLayer, 10);
				this.stackItems.add(nextLayer);
			}
			
			return stackPanel;
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
			return null;
		}
	}
	
    //***********************************************************************************
  	//* Internal Classes
    //***********************************************************************************		
    protected class EnsembleStackItem extends EnsembleDisplay
    {
    	private static final String[] labels;
    	
    	static
    	{
    		String[] decoded = new String[4];
    		int count = 0;
    		String source = "";
    		int sourceLength = "".length();
    		char chunkLength = '\u0005';
    		int position = -1;
    		outer: while (true)
    		{
    			int key = 8;
    			position++;
    			if (sourceLength == 0) { labels = decoded; break outer; }
    			String chunk = source.substring(position, position + chunkLength);
    			int mode = -1;
    			while (true)
    			{
    				int currentMode = mode;
    				char[] chars = chunk.toCharArray();
    				int charCount = chars.length;
    				int currentKey = key;
    				int index = 0;
    				while (true)
    				{
    					if (charCount <= index)
    					{
    						String value = new String(chars).intern();
    						switch (currentMode)
    						{
    							case 0:
    								decoded[count++] = value;
    								if ((position += chunkLength) < sourceLength)
    								{
    									chunkLength = source.charAt(position);
    									break;
    								}
    								labels = decoded;
    								break outer;
    							default:
    								decoded[count++] = value;
    								if ((position += chunkLength) < sourceLength)
    								{
    									chunkLength = source.charAt(position);
    									continue outer;
    								}
    								source = "";
    								sourceLength = "".length();
    								chunkLength = '\u0006';
    								position = -1;
    								break;
    						}
    						key = 52;
    						position++;
    						chunk = source.substring(position, position + chunkLength);
    						mode = 0;
    						break;
    					}
    					int salt;
    					switch (index % 7)
    					{
    						case 0:
    							salt = 125;
    							break;
    						case 1:
    							salt = 64;
    							break;
    						case 2:
    							salt = 29;
    							break;
    						case 3:
    							salt = 64;
    							break;
    						case 4:
    							salt = 85;
    							break;
    						case 5:
    							salt = 30;
    							break;
    						default:
    							salt = 51;
    							break;
    					}
    					chars[index] = (char) (chars[index] ^ (currentKey ^ salt));
    					index++;
    				}
    			}
    		}
    	}
    	
    	public Ensemble sourceEnsemble = new Ensemble();
    	public Ensemble workingEnsemble = new Ensemble();
    	public Ensemble resultEnsemble = new Ensemble();
    	
    	public EnsemblePaintable stackDiagram;
    	public String sequenceName;
    	public int sequenceIndex;
    	
    	//***********************************************************************************
    	//* Constructors
    	//***********************************************************************************
    	public EnsembleStackItem()
    	{
    		super(1);
    		
    		stackDiagram = new EnsemblePaintable();
    		
    		sequenceName = labels[2];
        	sequenceIndex = 1;
    		
    		try
    		{
    			if (RefractionContext.getInstance().isActive() == true)
    			{
    				this.mode = 0;
    	    		setChannelIndex(0, 1);
    	    		
    	    		setLabels(0, 0, labels[0], labels[1]);
    			}
    			else
    			{
    				this.mode = 1;
    	    		setChannelIndex(0, 0);
    			
    				setLabels(0, 0, labels[3], labels[1]);
    			}
				
    			this.visible = true;
    			this.filled = false;
    			
    			this.setSettingsWidget(toolbarWidget);
    		}
    		catch(Exception e)
    		{
    			ExceptionMonitor.add(e);
    		}
    	}
    }	
	
    //***********************************************************************************
  	//* Internal Classes
    //***********************************************************************************		
	protected class ParameterRow extends LinearLayoutWidget implements ItemListener, ChangeListener, ActionListener
	{
		private static final String[] labels;
		
		public static final String firstLabel;
		public static final String secondLabel;
		
		static
		{
			String[] decoded = new String[7];
			int count = 0;
			String source = "";
			int sourceLength = "".length();
			char chunkLength = '\u0006';
			int position = -1;
			outer: while (true)
			{
				int key = 62;
				position++;
				if (sourceLength == 0) { labels = decoded; firstLabel = labels[0]; secondLabel = labels[1]; break outer; }
				String chunk = source.substring(position, position + chunkLength);
				int mode = -1;
				while (true)
				{
					int currentMode = mode;
					char[] chars = chunk.toCharArray();
					int charCount = chars.length;
					int currentKey = key;
					int index = 0;
					while (true)
					{
						if (charCount <= index)
						{
							String value = new String(chars).intern();
							switch (currentMode)
							{
								case 0:
									decoded[count++] = value;
									if ((position += chunkLength) < sourceLength)
									{
										chunkLength = source.charAt(position);
										break;
									}
									labels = decoded;
									firstLabel = labels[0];
									secondLabel = labels[1];
									break outer;
								default:
									decoded[count++] = value;
									if ((position += chunkLength) < sourceLength)
									{
										chunkLength = source.charAt(position);
										continue outer;
									}
									source = "";
									sourceLength = "".length();
									chunkLength = '\r';
									position = -1;
									break;
							}
							key = 36;
							position++;
							chunk = source.substring(position, position + chunkLength);
							mode = 0;
							break;
						}
						int salt;
						switch (index % 7)
						{
							case 0:
								salt = 123;
								break;
							case 1:
								salt = 90;
								break;
							case 2:
								salt = 77;
								break;
							case 3:
								salt = 105;
								break;
							case 4:
								salt = 94;
								break;
							case 5:
								salt = 110;
								break;
							default:
								salt = 48;
								break;
						}
						chars[index] = (char) (chars[index] ^ (currentKey ^ salt));
						index++;
					}
				}
			}
		}
		
		protected GenericObjectListener listener = new GenericObjectListener();
		
		protected JComboBox<String> modeCombo = new JComboBox<String>();
		protected JSpinner valueSpinner = new JSpinner ();
		protected JCheckBox enableCheck;
		
		protected boolean updating = true;
		protected int fixedValue = -99999;
		protected int otherValue = -99999;
		protected SpinnerNumberModel spinnerModel = null;
		
		//***********************************************************************************
    	//* Methods
    	//***********************************************************************************
		public GenericObjectListener getListener()
		{
			return listener;
		}
		
		//***********************************************************************************
    	//* Constructors
    	//***********************************************************************************
		public ParameterRow(String title)
		{
			super(LinearLayoutWidget.Direction.Vertical, 0, title);
			
			try
			{
				LinearLayoutWidget combo = this.createHorizontal(0, null, 0);
				
				modeCombo.addItem(labels[6]);
				modeCombo.addItem(labels[4]);
				modeCombo.setSelectedIndex(0);
				modeCombo.addItemListener(this);
				
				valueSpinner.addChangeListener(this);
				
				combo.addComponent(modeCombo, 10);
				combo.addComponent(valueSpinner, 10);

				enableCheck = new JCheckBox(labels[3]);
				enableCheck.setSelected(true);
				enableCheck.addActionListener(this);
				
				this.addComponent(enableCheck, 0);
				
				refreshSpinnerModel();
			}
			catch(Exception e)
			{
				ExceptionMonitor.add(e);
			}
		}
		
		//***********************************************************************************
    	//* Methods
    	//***********************************************************************************
		public void setSpinnerValue(int line, int shot)
		{
			try
			{
				updating = true;
				
				fixedValue = line;
				otherValue = shot;
				
				// Update the value for the current mode WITHOUT triggering an update cycle
				if (modeCombo.getSelectedIndex() == 0)
					spinnerModel.setValue(new Integer(line));
				else
					spinnerModel.setValue(new Integer(shot));
				
				updating = false;
			}
			catch(Exception e)
			{
				ExceptionMonitor.add(e);
			}
		}
		
		//***********************************************************************************
    	//* Methods
    	//***********************************************************************************
		public boolean isEnableChecked()
		{
			return enableCheck.isSelected();
		}
		
		//***********************************************************************************
    	//* Methods
    	//***********************************************************************************
		public int getSpinnerValue()
		{
			try
			{
				if (spinnerModel == null)
					return -9999;
				
				return spinnerModel.getNumber().intValue();
			}
			catch(Exception e)
			{
				ExceptionMonitor.add(e);
				return -9999;
			}
		}
		
		//***********************************************************************************
    	//* Methods
    	//***********************************************************************************
		public String getSelectedMode()
		{
			return (String)modeCombo.getSelectedItem();
		}
		
		//***********************************************************************************
    	//* Methods
    	//***********************************************************************************
		public void refreshSpinnerModel()
		{
			try
			{
				updating = true;
				
				int guessValue = 2;
				int ceiling = 10;
				int floor = 0;
				
				if (modeCombo.getSelectedIndex() == 0)
				{
					floor = volumeModel.getGeometry().getMinLine();
					ceiling = volumeModel.getGeometry().getMaxLine();
					
					guessValue = fixedValue;
				}
				else
				{
					floor = volumeModel.getGeometry().getMinShot();
					ceiling = volumeModel.getGeometry().getMaxShot();
					
					guessValue = otherValue;
				}
				
				guessValue = Math.max(floor, guessValue);
				guessValue = Math.min(ceiling, guessValue);
				
				spinnerModel = new SpinnerNumberModel(guessValue, floor, ceiling, 1);
				valueSpinner.setModel(spinnerModel);
				
				updating = false;
			}
			catch(Exception e)
			{
				ExceptionMonitor.add(e);
			}
		}
		
		//***********************************************************************************
    	//* Overridden methods
    	//***********************************************************************************
		@Override
		public void itemStateChanged(ItemEvent event)
		{
			try
			{
				refreshSpinnerModel();
				listener.broadcast(this, labels[0]);
			}
			catch(Exception e)
			{
				ExceptionMonitor.add(e);
			}
		}
		
		//***********************************************************************************
    	//* Overridden methods
    	//***********************************************************************************
		@Override
		public void stateChanged(ChangeEvent arg0)
		{
			try
			{
				if (updating == true)
					return;
				if (spinnerModel == null)
					return;

				// If the changed value is based on the current mode, then
				// save that to the appropriate (Line vs. Shot) member
				if (modeCombo.getSelectedIndex() == 0)
					fixedValue = spinnerModel.getNumber().intValue();
				else
					otherValue = spinnerModel.getNumber().intValue();
				
				listener.broadcast(this, labels[2]);
			}
			catch(Exception e)
			{
				ExceptionMonitor.add(e);
			}
		}
		
		//***********************************************************************************
    	//* Overridden methods
    	//***********************************************************************************
		@Override
		public void actionPerformed(ActionEvent event)
		{
			try
			{
				listener.broadcast(this, labels[5]);
			}
			catch(Exception e)
			{
				ExceptionMonitor.add(e);
			}
		}
	}
	
	//***********************************************************************************
  	//* Overridden methods
  	//***********************************************************************************
	@Override
	public void onChanged(EnsembleDisplay layer, int key, boolean redraw)
	{
		try
		{
			this.refreshPlot();
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	
	//***********************************************************************************
  	//* Protected methods
  	//***********************************************************************************
	protected void registerListeners()
	{
		try
		{
			if (volumeModel.isVolumeType() == false)
				return;
			
			PlotCanvas mapCanvas = this.stackView.getCanvas();
			
			mapCanvas.beginUpdate();
			
			mapCanvas.addHandler(pointListener);
			mapCanvas.addHandler(pointSelector);
			
			mapCanvas.endUpdate();
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	
	//***********************************************************************************
  	//* Protected methods
  	//***********************************************************************************
	protected void refreshPlot()
	{
		try
		{
			if (volumeModel.isVolumeType() == false)
				return;
			
			PlotCanvas mapCanvas = this.stackView.getCanvas();
			
			mapCanvas.clear();
			mapCanvas.beginUpdate();
			
			mapCanvas.addPaintable(volumeModel.getGeometry(), -9999);
			
			for(EnsembleStackItem nextItem : this.stackItems)
			{
				nextItem.stackDiagram.ensemble = nextItem.resultEnsemble;
				mapCanvas.addPaintable(nextItem.stackDiagram, -9999);
			}
			
			mapCanvas.getAxes().setLayerOrder(MapLayerType.CanvasLayerOrder.Basemap);
			mapCanvas.endUpdate();
			mapCanvas.repaint();
			
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	
	//***********************************************************************************
  	//* Protected methods
  	//***********************************************************************************
	protected void reloadStackItem(int index)
	{
		try
		{
			// Reload the item's source ensemble from the volume using the row's mode and value
			if (volumeModel.isVolumeType() == false)
				return;
			
			stackItems.get(index).sequenceName = this.parameterRows.get(index).getSelectedMode();
			stackItems.get(index).sequenceIndex = this.parameterRows.get(index).getSpinnerValue();
			
			Ensemble selectedEnsemble = stackItems.get(index).sourceEnsemble;

			try
			{
				if (stackItems.get(index).sequenceName.equals(labels[7]) == true)
					volumeModel.populateEnsembleByNumber(selectedEnsemble, stackItems.get(index).sequenceIndex, true);
				else
					volumeModel.populateEnsembleByLine(selectedEnsemble, stackItems.get(index).sequenceIndex, true);
			}
			catch(Exception e)
			{
				throw e;
			}
			
			this.updateStackItem(index, true);
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}	
	}
	
	//***********************************************************************************
  	//* Protected methods
  	//***********************************************************************************
	protected void refreshDiagram()
	{
		try
		{
			for(EnsembleStackItem nextItem : this.stackItems)
			{
				diagramPanel.applyVelocityPicks(nextItem.resultEnsemble, labels[9]);
				nextItem.refresh();
			}
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	
	//***********************************************************************************
  	//* Protected methods
  	//***********************************************************************************
	protected void updateStackItem(int index, boolean fullRefresh)
	{
		try
		{
			EnsembleStackItem nextItem = stackItems.get(index);
			
			try
			{			
				nextItem.sourceEnsemble.copyToOtherEnsemble(nextItem.workingEnsemble);
				
				if (volumeModel.isVolumeType() == true)
				{
					try
					{
						if (this.parameterRows.get(index).isEnableChecked() == true)
							nextItem.resultEnsemble = this.sequenceEnsembles.work(nextItem.workingEnsemble);
						else
							nextItem.resultEnsemble = nextItem.workingEnsemble;
					}
					catch(Exception e)
					{
						throw e;
					}
				}
				else
					nextItem.resultEnsemble = this.sequenceEnsembles.work(nextItem.workingEnsemble);
			}
			catch(Exception e)
			{
				throw e;
			}
			
			diagramPanel.applyVelocityPicks(nextItem.resultEnsemble, labels[10]);
			nextItem.setEnsemble(0, nextItem.resultEnsemble);
			
			if (fullRefresh == true)
			{
				nextItem.applySettings();
				nextItem.refresh();
			}
			else
				nextItem.refresh();
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}	
	}

    //***********************************************************************************
  	//* Overridden methods
    //***********************************************************************************	
	@Override
	public void itemStateChanged(ItemEvent arg0)
	{
		try
		{	
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	//***********************************************************************************
  	//* Overridden methods
    //***********************************************************************************
	@Override
	public void handleGenericObjectListener(Object sender, Object event)
	{
		try
		{	
			// Events from a parameter row either reload the item from the volume
			// or re-run the sequence on the already-populated ensemble
			for(int i=0; i<parameterRows.size(); ++i)
			{
				if (sender != this.parameterRows.get(i))
					continue;
				
				String command = (String)event;
				
				// Re-generate the plot data directly from the Volume
				if (command.equalsIgnoreCase(labels[1]) == true)
				{
					this.reloadStackItem(i);
					return;
				}
				
				// (Re)-execute the SEQUENCE on the already-populated ensemble
				if (command.equalsIgnoreCase(labels[5]) == true)
				{
					this.updateStackItem(i, false);
					return;
				}
			}
			
			// The parameter diagram changed: reapply it to every stack item
			if (sender == diagramPanel)
			{
				this.refreshDiagram();
				return;
			}
			
			// Click on the basemap: move every row to the clicked line and shot and reload
			if (sender == this.pointSelector)
			{
				int line = volumeModel.getGeometry().findLineNumber(pointSelector.worldX, pointSelector.worldY);
				int shot = volumeModel.getGeometry().findShotNumber(pointSelector.worldX, pointSelector.worldY);
				
				for(ParameterRow nextRow : this.parameterRows)
					nextRow.setSpinnerValue(line, shot);
				
				for(int i=0; i<parameterRows.size(); ++i)
					this.reloadStackItem(i);
			}
			
			// Pointer moved on the basemap: show the line and shot under it
			if (sender == this.pointListener)
			{
				int line = volumeModel.getGeometry().findLineNumber(pointListener.worldX, pointListener.worldY);
				int shot = volumeModel.getGeometry().findShotNumber(pointListener.worldX, pointListener.worldY);
				
				String format = String.format(labels[4], line, shot);
				
				statusLabel.setText(format);
			}
			
			// The range selector changed: apply its offset to each stack item
			if (sender == rangeSelector)
			{
				for(EnsembleDisplay nextItem : stackItems)
					nextItem.setAxisRange(rangeSelector.isAutomatic(), rangeSelector.getMinimum(), rangeSelector.getMaximum());

				return;
			}
			
			// Once the sequence has completed, update all data views
			if (sender == sequenceEnsembles)
			{
				if (sequenceEnsembles.state.complete == false)
					return;
				
				for(int i=0; i<stackItems.size(); ++i)
					this.updateStackItem(i, false);
			}
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}	
	}
	
	//***********************************************************************************
  	//* Overridden methods
    //***********************************************************************************
	@Override
	public void actionPerformed(ActionEvent event)
	{
		try
		{
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}	
	}
	
	//***********************************************************************************
	//* Data
	//***********************************************************************************
	protected int stackCount = 2;
	protected VolumeData volumeModel;
	
	protected TabPanel basemapPanel = new TabPanel();
	protected SequenceWidget sequencePanel;
	protected PaintableSettingsWidget toolbarWidget;
	protected StackParameterWidget diagramPanel;
	protected EnsembleWorker_Sequence sequenceEnsembles;
	
	protected PlotPanel stackView = new PlotPanel(false);
	protected JLabel statusLabel = new JLabel(" ");
	protected ClickEventHandler pointSelector = new ClickEventHandler(1);
	protected DragHandler pointListener = new DragHandler();
	protected CoordinateWidget rangeSelector;
	
	protected ArrayList<EnsembleStackItem> stackItems = new ArrayList<EnsembleStackItem>();
	protected ArrayList<ParameterRow> parameterRows = new ArrayList<ParameterRow>();
	
	private static int[] sharedInts;
	public static void setSharedInts(int[] value) {sharedInts = value;}
	public static int[] getSharedInts() {return VolumeStackPanel.sharedInts;}
	
	private static final String[] labels;
	
	static
	{
		String[] decoded = new String[15];
		int[] shared = new int[3];
		int count = 0;
		setSharedInts(shared);
		String source = "";
		int sourceLength = "".length();
		char chunkLength = '\u000e';
		int position = -1;
		outer: while (true)
		{
			int key = 61;
			position++;
			if (sourceLength == 0) { labels = decoded; break outer; }
			String chunk = source.substring(position, position + chunkLength);
			int mode = -1;
			while (true)
			{
				int currentMode = mode;
				char[] chars = chunk.toCharArray();
				int charCount = chars.length;
				int currentKey = key;
				int index = 0;
				while (true)
				{
					if (charCount <= index)
					{
						String value = new String(chars).intern();
						switch (currentMode)
						{
							case 0:
								decoded[count++] = value;
								if ((position += chunkLength) < sourceLength)
								{
									chunkLength = source.charAt(position);
									break;
								}
								labels = decoded;
								break outer;
							default:
								decoded[count++] = value;
								if ((position += chunkLength) < sourceLength)
								{
									chunkLength = source.charAt(position);
									continue outer;
								}
								source = "";
								sourceLength = "".length();
								chunkLength = '\r';
								position = -1;
								break;
						}
						key = 75;
						position++;
						chunk = source.substring(position, position + chunkLength);
						mode = 0;
						break;
					}
					int salt;
					switch (index % 7)
					{
						case 0:
							salt = 48;
							break;
						case 1:
							salt = 95;
							break;
						case 2:
							salt = 117;
							break;
						case 3:
							salt = 77;
							break;
						case 4:
							salt = 108;
							break;
						case 5:
							salt = 106;
							break;
						default:
							salt = 6;
							break;
					}
					chars[index] = (char) (chars[index] ^ (currentKey ^ salt));
					index++;
				}
			}
		}
	}
}
