/*
 * Builds a Swing split-pane window for editing an uphole velocity model. The left side holds file
 * and display controls above a map plot, and the right side holds tabs with two section plots, an
 * offset gather plot and a two-canvas velocity plot. Mouse handlers on the map and gather canvases
 * report to handleGenericObjectListener, which drags or selects model stations or sets a pick box
 * whose corners drive the velocity plots. Control events go through actionPerformed to rebuild
 * single plots. applyParameters is the shared rebuild step: it regrids the model from the radius
 * field, redraws every plot and saves the radius.
 */
package com.BrasaLin.Windows.Refraction.Uphole;

import com.PecosCore.Data.ParameterTree;
import com.PecosCore.Data.Table_Abstract;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.GenericObjectListener;
import com.PecosCore.Shared.Messenger;
import com.PecosCore.Tools.Tools_Chooser;
import com.PecosCore.Tools.Tools_Widget;
import com.PecosCore.Windows.Java2D.Java2D_PointSymbol;
import com.PecosCore.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Math.GatherLayer;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.Uphole.UpholeModel;
import com.BrasaLin.Refraction.Uphole.UpholeStation;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationFrame;
import com.BrasaLin.Windows.Java2D.MapLayerType;
import com.BrasaLin.Windows.Java2D.PlotCanvas;
import com.BrasaLin.Windows.Java2D.PlotPanel;
import com.BrasaLin.Windows.Java2D.PlotPanel2;
import com.BrasaLin.Windows.Java2D.Paintables.BoundsPaintable;
import com.BrasaLin.Windows.Java2D.Paintables.GridPainter;
import com.BrasaLin.Windows.Java2D.Paintables.PointPaintable;
import com.BrasaLin.Windows.Java2D.Paintables.VelocityLayer;
import com.BrasaLin.Windows.Java2D.UserEventHandler.AngleHandler;
import com.BrasaLin.Windows.Java2D.UserEventHandler.ClickEventHandler;
import com.BrasaLin.Windows.Java2D.UserEventHandler.DragHandler;
import com.BrasaLin.Windows.Shared.FilterWidget;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class UpholeWindow
	extends JSplitPane
	implements 
		ActionListener, 
		GenericObjectListener.Listener,
		ItemListener,
		Messenger.Listener,
		FilterWidget.Listener,
		ApplicationFrame,
		ChangeListener
{
	/**
	 * No-op: change events have no effect on this window.
	 */
	@Override
	public void stateChanged(ChangeEvent e_0)
	{
	}
	
	/**
	 * No-op: filter selections have no effect on this window.
	 */
	@Override
	public void optionSelected(FilterWidget widget, String targetID)
	{
	}
	
	/**
	 * No-op: messenger notifications are received but ignored.
	 */
	public void handleMessenger(Messenger.Message type, Object sender, Object param)
	{
	}
	
	@Override
	public String getTitle()
	{
		return strings[3];
	}
	
	@Override
	public String getTooltip()
	{
		return strings[17];
	}

	@Override
	public String getHeading()
	{
		return strings[1];
	}
	
	@Override
	public boolean isClosable()
	{
		return true;
	}
	
	/**
	 * Order matters here: every control is created before the panes are built, because the pane
	 * builders attach listeners and combo items to these fields. The panes must exist before
	 * applyParameters runs, since it refreshes the map, grid, section and plot canvases.
	 */
	public UpholeWindow()
	{
		super(JSplitPane.HORIZONTAL_SPLIT);
		
		loadButton = new JButton(strings[4]);
		importButton = new JButton(strings[15]);
		exportButton = new JButton(strings[10]);
		topLayerCheck = new JCheckBox(strings[24]);
		bottomLayerCheck = new JCheckBox(strings[30]);
		refreshButton = new JButton(strings[39]);
		modeCombo = new JComboBox();
		
		radiusField = new JTextField(strings[26]);
		
		minOffsetField = new JTextField(strings[19]);
		maxOffsetField = new JTextField(strings[36]);
		sideCombo = new JComboBox();
		applyButton = new JButton(strings[0]);

		pickMarker = new BoundsPaintable();
		
		try
		{
			// The model is the context's shared instance, so edits made here are seen by anything
			// else holding the context.
			upholeModel = RefractionContext.getInstance().getUpholeModel();
			
			// The same three handler instances are later installed on both the map and the gather
			// canvases by updateLayers. Each reports back to this window, and the window tells
			// them apart by identity.
			pointHandler = new ClickEventHandler(MouseEvent.BUTTON1);
			pointHandler.addListener(this);
			
			dragHandler = new DragHandler();
			dragHandler.addListener(this);
			
			selectionHandler = new AngleHandler();
			selectionHandler.addListener(this);
			
			setLeftComponent(createLeftPane());
			setRightComponent(createTabs());
			
			{
				//Get default input tool radius from parameter tree
				RefractionContext context;
				ParameterTree tree;
				double radius;
				
				context = RefractionContext.getInstance();

				tree =
					context.getParameters().ParameterTree_get(
						strings[12]);
				
				radius =
					tree.double_get(
						strings[38], 20.0);
				
				// The stored radius, or 20.0 when absent, is placed in the field so that
				// applyParameters reads it back through the same parsing path a user edit would
				// take.
				radiusField.setText(Double.toString(radius));
				
				//sync model with parameter in text field.
				applyParameters();
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Builds the top-left control column: the file buttons, a labelled radius field, a row with
	 * the two layer check boxes and the refresh button, and a row with the mode combo. Each
	 * control routes to actionPerformed.
	 */
	protected JComponent createControlPanel()
	{
		try
		{
			LinearLayoutWidget layout;
			
			layout = 
				LinearLayoutWidget.vert(
					0,
					null);
			
			{
				LinearLayoutWidget row;
				
				layout.addComponent(loadButton, 0);
				layout.addComponent(importButton, 0);
				layout.addComponent(exportButton, 0);
				
				exportButton.addActionListener(this);
				loadButton.addActionListener(this);
				importButton.addActionListener(this);
				
				layout.addHorzPair(
					new JLabel(strings[2]),
					1,
					radiusField,
					8);
				
				radiusField.addActionListener(this);
				
				
				layout.addStretch(10);
				
				row =
					LinearLayoutWidget.horz(
						0,
						null);
				
				row.addComponent(topLayerCheck, 0);
				row.addComponent(bottomLayerCheck, 0);
				row.addComponent(refreshButton, 0);
				
				row.addStretch(10);
				
				layout.addComponent(row, 0);
				
				topLayerCheck.addActionListener(this);
				bottomLayerCheck.addActionListener(this);
				refreshButton.addActionListener(this);
				
				row =
					LinearLayoutWidget.horz(
						0,
						null);
				
				row.addComponent(new JLabel(strings[7]), 0);
				row.addComponent(modeCombo, 0);
				
				// Item order is significant: index 0 is the mode in which updateLayers installs
				// the click and drag handlers.
				modeCombo.addItem(strings[42]);
				modeCombo.addItem(strings[25]);
				
				modeCombo.addActionListener(this);
				
				
				
				row.addStretch(10);
				
				layout.addComponent(row, 0);
			}
			
			return layout;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * Builds a point layer styled for the map. Only when name is the same interned instance as one
	 * of two table entries does the layer get a table and symbol: the receiver table with a plus,
	 * or the shot table with a hollow square. For any other name the layer has styling and columns
	 * but no table.
	 */
	protected PointPaintable createLayer(String name)
	{
		try
		{
			PointPaintable layer;
			String layerName;
		
			layer = new PointPaintable();
			
			layerName = name + strings[27];
			
			layer.resetStyle();
			
			layer.selectable = false;
			
			{
				RefractionContext context;
				
				context = RefractionContext.getInstance();
			
				// Identity comparison: the string table entries are interned.
				if (name == strings[18])
				{
					layer.setTable(
						context.receiverTable());
					
					layer.symbol = Java2D_PointSymbol.Plus;
				}
				if (name == strings[23])
				{
					layer.setTable(
						context.shotTable());
					
					layer.symbol = Java2D_PointSymbol.HollowSquare;
				}
			}
			
			layer.filled = false;
			layer.fillColor = Color.LIGHT_GRAY;
			
			layer.outlined = false;
			
			layer.setXColumn(
				strings[35]);
			layer.setYColumn(strings[28]);
			
			return layer;
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
		
		return null;
	}
	
	/**
	 * Creates the map plot with axes and zoom on both directions; the canvas must be initialized
	 * before paintables are added by redrawMap.
	 */
	protected JComponent createMapPanel()
	{
		try
		{
			mapPanelA = new PlotPanel(true);
			mapPanelA.showAxes(true, true);
			mapPanelA.enableZoom(true, true);
			
			mapPanelA.getCanvas().initialize();
			
			return mapPanelA;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * Reinstalls mouse handlers on the map and gather canvases from scratch. With no stations,
	 * both canvases are left with no handlers at all. In mode 0 the click and drag handlers are
	 * installed, and the angle selection handler is added only when the layer flag is nonzero. In
	 * any other mode only the selection handler is installed.
	 */
	protected void updateLayers()
	{
		int selection;
		
		selection = StateFlags.layerFlag();
		
		try
		{
			PlotCanvas map, grid;
			
			map = mapPanelA.getCanvas();
			
			map.clearHandlers();
			
			grid = gridPanel.getCanvas();
			
			grid.clearHandlers();
			
			if (upholeModel.stations.size() < 1)
			{
				return;
			}
			
			if (modeCombo.getSelectedIndex() == 0)
			{
				map.addHandler(pointHandler);
				map.addHandler(dragHandler);
				
				grid.addHandler(pointHandler);
				grid.addHandler(dragHandler);
				
				if (selection == 0)
				{
					return;
				}
			}
			
			map.addHandler(selectionHandler);
			
			grid.addHandler(selectionHandler);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Rebuilds the map from an empty canvas: optional point layers for the checked boxes, then the
	 * model, then the pick marker at a higher order value than the data layers. Clearing also
	 * drops handlers, so updateLayers is called last to restore them.
	 */
	protected void redrawMap()
	{
		try
		{
			PlotCanvas map;
			
			map = mapPanelA.getCanvas();
			
			map.clear();
			
			map.clearHandlers();
			
			if (topLayerCheck.isSelected())
			{
				map.addPaintable(
					createLayer(
						strings[5]), 0);
			}
			
			if (bottomLayerCheck.isSelected())
			{
				map.addPaintable(
					createLayer(
						strings[31]), 0);
			}
			
			map.addPaintable(upholeModel, 0);
			
			map.addPaintable(pickMarker, 1000);
			
			map.getAxes().setLayerOrder(MapLayerType.CanvasLayerOrder.Basemap);
			
			map.refresh();
			
			updateLayers();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	protected JComponent createLeftPane()
	{
		try
		{
			JSplitPane pane;
			
			pane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
			
			pane.setTopComponent(createControlPanel());
			pane.setBottomComponent(createMapPanel());
			
			return pane;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * Rebuilds the offset gather plot. The min and max offsets are parsed from their fields with
	 * defaults and bounds passed to extractDouble, and side index 0 selects the right side. With
	 * no stations only the model is painted, and no gather layer or pick marker is added.
	 */
	protected void updateGridLayer()
	{
		try
		{
			PlotCanvas plot;
			
			plot = gridPanel.getCanvas();
			
			plot.clear();
			
			plot.clearHandlers();
			
			if (upholeModel.stations.size() >= 1)
			{
				double min, max;
				boolean right;
				
				min = 
					Tools_Widget.extractDouble(
						minOffsetField,
						0, 0, 2000.0);
				
				max = 
					Tools_Widget.extractDouble(
						maxOffsetField,
						100.0, 5, 1000.0);
				
				right =
					sideCombo.getSelectedIndex() == 0;
				
				GatherLayer layer;
				
				layer = 
					new GatherLayer(
						upholeModel,
						max, right,
						min);
				
				plot.addPaintable(layer, 0);
				plot.addPaintable(pickMarker, 1000);
			}
			
			plot.addPaintable(upholeModel, 2000);
			
			plot.getAxes().setLayerOrder(MapLayerType.CanvasLayerOrder.Basemap);
			
			plot.refresh();
			
			updateLayers();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Clears both section canvases and their handlers first, so when the model has no section
	 * layer both views end up empty. Otherwise each canvas gets the model, the section layer and a
	 * full grid, and is drawn with inverted layer order.
	 */
	protected void refreshSections()
	{
		try
		{
			PlotCanvas right, left;
			
			right = rightSectionPanel.getCanvas();
			
			right.clear();
			
			right.clearHandlers();
			
			left = leftSectionPanel.getCanvas();
			
			left.clear();
			
			left.clearHandlers();
			
			if (upholeModel.sectionLayer == null)
			{
				return;
			}
			
			left.addPaintable(upholeModel, 4001);
			right.addPaintable(upholeModel, 4000);

			left.addPaintable(upholeModel.sectionLayer, 1000);
			right.addPaintable(upholeModel.sectionLayer, 2000);
			
			{
				GridPainter grid;
				
				grid = new GridPainter();
				
				grid.horizontalLines = true;
				grid.verticalLines = true;
				
				left.addPaintable(grid, 1000);
			}
			
			left.addPaintable(upholeModel.sectionLayer, 1000);
			
			{
				GridPainter grid;
				
				grid = new GridPainter();
				
				grid.horizontalLines = true;
				grid.verticalLines = true;
				
				right.addPaintable(grid, 1000);
			}
			
			right.addPaintable(upholeModel.sectionLayer, 2000);
			
			left.getAxes().setLayerOrder(MapLayerType.CanvasLayerOrder.Inverted);
			right.getAxes().setLayerOrder(MapLayerType.CanvasLayerOrder.Inverted);
			
			leftSectionPanel.setXLabel(strings[29]);
			leftSectionPanel.setYLabel(strings[41]);

			rightSectionPanel.setXLabel(strings[8]);
			rightSectionPanel.setYLabel(strings[20]);
			
			left.refresh();
			right.refresh();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Holds the two-canvas plot panel; canvases 0 and 1 are the ones filled by updatePickMarker.
	 */
	protected JComponent createPlotPanel()
	{
		try
		{
			LinearLayoutWidget layout, row;
			
			layout =
				LinearLayoutWidget.vert(
					0,
					null);
			
			row =
				LinearLayoutWidget.horz(
					0, null);
			row.addStretch(10);
			
			layout.addComponent(row, 0);
			
			plotPanel = new PlotPanel2(2);
			
			layout.addComponent(plotPanel, 10);
			
			return layout;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return null;
	}

	/**
	 * Builds the gather tab: a row with the side combo, min and max offset fields and the apply
	 * button, above the gather plot. Every one of these controls triggers updateGridLayer.
	 */
	protected JComponent createOffsetPanel()
	{
		try
		{
			LinearLayoutWidget layout;
			
			layout =
				LinearLayoutWidget.vert(
					0,
					null);
			
			gridPanel = new PlotPanel(false);
			gridPanel.showAxes(true, true);
			gridPanel.enableZoom(true, true);
			
			gridPanel.getCanvas().initialize();
			
			{
				LinearLayoutWidget row;
				
				row =
					LinearLayoutWidget.horz(
						0,
						null);
				
				// The first item added becomes index 0, which updateGridLayer reads as the right
				// side.
				sideCombo.addItem(strings[13]);
				
				sideCombo.addItem(strings[11]);
				
				row.addComponent(
					sideCombo,
					1);
				
				row.addComponent(new JLabel(strings[32]), 0);
				row.addComponent(minOffsetField, 1);
				
				sideCombo.addActionListener(this);
				minOffsetField.addActionListener(this);
				
				row.addComponent(new JLabel(strings[21]), 0);
				row.addComponent(maxOffsetField, 1);
				
				maxOffsetField.addActionListener(this);
				
				row.addComponent(applyButton, 1);
				
				applyButton.addActionListener(this);

				row.addStretch(10);
				
				layout.addComponent(row, 0);
			}
			
			layout.addComponent(gridPanel, 10);
			
			return layout;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return null;
	}

	/**
	 * Dispatches on which handler fired, compared by identity.
	 */
	public void handleGenericObjectListener(Object sender, Object param)
	{
		try
		{
			if (sender == selectionHandler)
			{
				// Selection events that arrive mid-drag are ignored, so the pick box and velocity
				// plots are rebuilt once, when the drag ends.
				if (selectionHandler.dragInProgress)
				{
					return;
				}
				
				if (upholeModel.stations.size() >= 1)
				{
					// The pick box corners come straight from the selection start and end, in the
					// world coordinates the handler reports.
					pickMarker.x1 = selectionHandler.startX;
					pickMarker.y1 = selectionHandler.startY;
					pickMarker.x2 = selectionHandler.endX;
					pickMarker.y2 = selectionHandler.endY;
					
					updatePickMarker();
					
				}
				
				return;
			}
			
			if (sender == dragHandler)
			{
				if (upholeModel.stations.size() >= 1)
				{
					// Moves model data by the drag delta, then repaints the four canvases that
					// show the model. The velocity plot tab is not rebuilt here.
					upholeModel.applyDrag(dragHandler.dx, dragHandler.dy);
					
					rightSectionPanel.getCanvas().refresh();
					leftSectionPanel.getCanvas().refresh();
					gridPanel.getCanvas().refresh();
					mapPanelA.getCanvas().refresh();
				}
				
				return;
			}
			
			if (sender == pointHandler)
			{
				// Selection can change which section the model exposes, so the sections are fully
				// rebuilt rather than just repainted.
				upholeModel.selectAt(pointHandler.worldX, pointHandler.worldY);
				gridPanel.getCanvas().refresh();
				mapPanelA.getCanvas().refresh();
				refreshSections();
				
				return;
			}
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	
	/**
	 * Rebuilds both velocity plot canvases from the pick box.
	 */
	protected void updatePickMarker()
	{
		try
		{
			plotPanel.getActiveCanvas();
			
			// An x1 below -9999 is treated as "no pick yet", and nothing is drawn.
			if (pickMarker.x1 < -9999)
			{
				return;
			}
			
			pickMarker.selected = false;
			pickMarker.showOutline = true;
			pickMarker.fillAlpha = 0;
			pickMarker.color = Color.BLACK;

			RefractionContext.getInstance();

			if (upholeModel.stations.size() < 1)
			{
				return;
			}

			plotPanel.getCanvas(0).clear();
			plotPanel.getCanvas(1).clear();

			{
				VelocityLayer layer;
				
				// One VelocityLayer, built from the pick box corners and bound to the model, is
				// shared by both canvases at slightly different order values.
				layer =
					new VelocityLayer(
						strings[14],
						pickMarker.x1, pickMarker.y1,
						pickMarker.x2, pickMarker.y2,
						200);
				
				layer.setModel(upholeModel);
				
				plotPanel.getCanvas(0).addPaintable(layer, 2000);
				plotPanel.getCanvas(1).addPaintable(layer, 2001);
			}
			
			{
				// Only horizontal grid lines are drawn on the velocity plots, unlike the section
				// grids, which draw both directions.
				GridPainter grid;
				
				grid = new GridPainter();
				
				grid.horizontalLines = true;
				grid.verticalLines = false;
				
				plotPanel.getCanvas(0).addPaintable(grid, 1000);
				plotPanel.getCanvas(1).addPaintable(grid, 1000);
			}
			
			plotPanel.setLayerOrder(
				MapLayerType.CanvasLayerOrder.Normal);
			
			plotPanel.refresh();
			
			mapPanelA.getCanvas().refresh();
			gridPanel.getCanvas().refresh();
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	
	/**
	 * Creates the three right-hand tabs. The section panels are built here, and the gather and
	 * velocity plot panels come from their own builders. Both section panels get a 300 by 300
	 * minimum size to limit how far the split pane can shrink them.
	 */
	protected JComponent createTabs()
	{
		try
		{
			JTabbedPane widget;
			
			widget = new JTabbedPane();
			
			{
				JSplitPane pane;
				
				pane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
				
				rightSectionPanel = new PlotPanel(false);
				rightSectionPanel.showAxes(true, true);
				rightSectionPanel.showLegend(false);
				rightSectionPanel.enableZoom(true, true);
			
				rightSectionPanel.getCanvas().initialize();
				
				leftSectionPanel = new PlotPanel(false);
				leftSectionPanel.showAxes(true, true);
				leftSectionPanel.showLegend(false);
				leftSectionPanel.enableZoom(true, true);
				
				leftSectionPanel.getCanvas().initialize();
				
				rightSectionPanel.setMinimumSize(new Dimension(300, 300));
				leftSectionPanel.setMinimumSize(new Dimension(300, 300));
				
				pane.setLeftComponent(leftSectionPanel);
				
				pane.setRightComponent(rightSectionPanel);
				
				widget.add(strings[43], pane);
			}
			
			widget.add(strings[9], createOffsetPanel());
			
			widget.add(strings[22], createPlotPanel());

			return widget;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return null;
	}
	
	@Override
	public void itemStateChanged(ItemEvent e)
	{
	}

	/**
	 * Routes each control to its rebuild. All four offset controls rebuild the gather plot, the
	 * mode combo only reinstalls handlers, and the check boxes and refresh button redraw the map.
	 */
	@Override
	public void actionPerformed(ActionEvent e_0)
	{
		try
		{
			if (e_0.getSource() == applyButton)
			{
				updateGridLayer();
				
				return;
			}
			
			if (e_0.getSource() == maxOffsetField)
			{
				updateGridLayer();
				
				return;
			}

			if (e_0.getSource() == minOffsetField)
			{
				updateGridLayer();
				
				return;
			}

			if (e_0.getSource() == sideCombo)
			{
				updateGridLayer();
				
				return;
			}
			
			if (e_0.getSource() == modeCombo)
			{
				updateLayers();
				
				return;
			}
			
			if (e_0.getSource() == radiusField)
			{
				// A radius change regrids the model through applyParameters, then rebuilds the
				// velocity plots from the existing pick box.
				applyParameters();
				
				updatePickMarker();
			}
			
			if (e_0.getSource() == refreshButton)
			{
				this.redrawMap();
				
				return;
			}
			
			if (e_0.getSource() == bottomLayerCheck)
			{
				redrawMap();
				
				return;
			}
			
			if (e_0.getSource() == topLayerCheck)
			{
				redrawMap();
				
				return;
			}
			
			if (e_0.getSource() == exportButton)
			{
				exportFile();
				
				return;
			}
			
			if (e_0.getSource() == loadButton)
			{
				loadFile();
				
				return;
			}
			
			if (e_0.getSource() == importButton)
			{
				importFile();
				
				return;
			}
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	
	/**
	 * Loads a model file chosen by the user, recomputes station velocities from the shot and
	 * receiver tables, notifies the context and regrids through applyParameters.
	 */
	protected void loadFile()
	{
		try
		{
			String filePath;
			RefractionContext context;
			
			filePath = Tools_Chooser.getFileName();
			
			{
				context = RefractionContext.getInstance();
				
				context.getUpholeModel().loadData(filePath);
				
				estimateVelocities();

				context.notifyDataChanged();
				
				applyParameters();
			}
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Imports data into the shared model, notifies the context and regrids. No velocity estimation
	 * is done on this path.
	 */
	protected void importFile()
	{
		try
		{
			String filePath;
			RefractionContext context;
			
			filePath = Tools_Chooser.getFileName();
			
			{
				context = RefractionContext.getInstance();
				
				context.getUpholeModel().importData(filePath);

				context.notifyDataChanged();
				
				applyParameters();
			}
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Writes the model to the chosen file, then runs the same estimate, notify and regrid steps as
	 * loadFile.
	 */
	protected void exportFile()
	{
		try
		{
			String filePath;
			RefractionContext context;
			
			filePath = Tools_Chooser.getFileName();
			
			{
				context = RefractionContext.getInstance();
				
				context.getUpholeModel().exportData(filePath);
				
				estimateVelocities();

				context.notifyDataChanged();
				
				applyParameters();
			}
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	
	/**
	 * Sets each station's velocity to an inverse-distance-weighted average of the v column over
	 * the used rows of the shot and receiver tables. If the velocity flag is zero, the method
	 * returns at the first station without assigning any velocity.
	 */
	public void estimateVelocities()
	{
		int z;
		
		z = StateFlags.velocityFlag();
		
		try
		{
			RefractionContext context;
			UpholeModel model;
			
			context = RefractionContext.getInstance();
			
			model = context.getUpholeModel();
			
			for(UpholeStation station: model.stations)
			{
				double sum_z;
				double sum_k;
				
				sum_z = 0;
				// Starting the weight sum at a tiny positive value avoids division by zero: a
				// station with no used rows ends up with velocity 0 / 1E-20 = 0.
				sum_k = 1E-20;
				
				if (z == 0)
				{
					return;
				}
				
				// Distance-weighted average over shot (n == 0) and receiver (n == 1) tables.
for(int n = 0; n <= 1; n++)
{
	Table_Abstract table;

	table = context.shotTable();

	if (z != 0)
	{
		if (n == 1)
		{
			table = context.receiverTable();
		}

		int x, y, v, useColumn;

		x = table.column_indexOfColumn(strings[40]);
		y = table.column_indexOfColumn(strings[6]);
		v = table.column_indexOfColumn(strings[37]);
		useColumn = table.column_indexOfColumn(strings[33]);

		for(int q = 0; q < table.row_count(); q++)
		{
			boolean skip_z;

			// Rows whose boolean column is true are skipped; only false rows contribute.
			skip_z = table.getBool(q, useColumn);

			if (z != 0)
			{
				if (!skip_z)
				{
					double x_q;
					double y_q;
					double v_q;
					double dx;
					double dy;
					double d2;
					double d4;
					double delta_k;

					x_q = table.getDouble(q, x);
					y_q = table.getDouble(q, y);
					v_q = table.getDouble(q, v);

					dx = x_q - station.x;
					dy = y_q - station.y;
					
					d2 = dx * dx + dy * dy;

					// Weight is 1E6 / (1E6 + d^4), where d is the horizontal distance. It is 1 at
					// d = 0. For dx = 30 and dy = 40, d2 = 2500, d4 = 1E6 + 6.25E6 and the weight
					// is about 0.138, so distant rows fade quickly.
					d4 = 1E6 + (d2 * d2);

					delta_k = 1E6 / d4;

					sum_z = sum_z + (v_q * delta_k);

					sum_k = sum_k + delta_k;
				}
			}
		}
	}
}

				// Rows from both tables are pooled into one sum before dividing, so the table with
				// more nearby rows dominates.
				station.velocity = sum_z / sum_k;
			}
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Parses the radius, clamped by extractDouble with default 10 and bounds 3 and 100. It clears
	 * the model and rebuilds its grid with 150 and that radius, then redraws the map, sections,
	 * gather canvas and velocity plot. Finally it stores the radius in the context's parameter
	 * tree and saves it, so the value persists across sessions.
	 */
	protected void applyParameters()
	{
		try
		{
			double radius;
			String string;
			
			string = radiusField.getText();
			
			radius = Tools_Widget.extractDouble(
				radiusField,
				10,
				3,
				100);
			
			upholeModel.clear();
			
			upholeModel.buildGrid(150, radius);
			
			redrawMap();
			
			refreshSections();
			
			gridPanel.getCanvas().refresh();
			plotPanel.refresh();
			
			{
				RefractionContext context;
				ParameterTree tree;
				
				context = RefractionContext.getInstance();
				
				tree =
					context.getParameters();
				
				tree =
					tree.ParameterTree_get(
						strings[34]);
				
				tree.double_put(strings[16], radius);
				
				context.saveParameters();
			}
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * The context's shared model; every plot paints this same instance.
	 */
	protected UpholeModel upholeModel;
	
	protected PlotPanel mapPanelA;
	
	/**
	 * The three handlers are shared between the map and gather canvases; updateLayers decides
	 * which are installed.
	 */
	protected ClickEventHandler pointHandler;
	
	protected DragHandler dragHandler;
	
	protected AngleHandler selectionHandler;

	protected JButton loadButton;
	
	protected JButton importButton;
	
	protected JButton exportButton;
	
	protected JTextField radiusField;
	
	protected PlotPanel leftSectionPanel;
	
	protected JCheckBox topLayerCheck;
	
	protected JCheckBox bottomLayerCheck;
	
	protected JButton refreshButton;
	
	protected JComboBox modeCombo;
	
	protected JComboBox sideCombo;
	
	protected PlotPanel gridPanel;
	
	protected JTextField minOffsetField;
	
	protected JTextField maxOffsetField;
	
	protected PlotPanel rightSectionPanel;
	
	protected JButton applyButton;
	
	protected PlotPanel2 plotPanel;
	
	/**
	 * The selection rectangle in world coordinates. It is painted on the map and gather plots, and
	 * its corners feed the velocity plots. An x1 below -9999 means no pick yet.
	 */
	public BoundsPaintable pickMarker;
	
	/**
	 * The string table is filled once by the static initializer. Its entries are interned, so
	 * createLayer can compare them with ==.
	 */
	private static final String[] strings;
	
	static
	{
		// Decodes the string table: two blocks of length-prefixed chunks, each block with its own key.
		String[] decoded;
		String data;
		int count, length, chunkLength, key, start;
		boolean lastBlock;
		
		// The table holds 44 slots, which covers every index used in this class.
		decoded = new String[44];
		count = 0;
		data = "";
		length = data.length();
		chunkLength = 11;
		key = 50;
		lastBlock = false;
		start = -1;
		
		while (true)
		{
			char[] chars;
			
			// start begins at -1 so the first chunk is read from 0. After each chunk, start is
			// left on the next length character, and this increment steps over it.
			start++;
			
			// A block of zero length ends decoding at once.
			if (length == 0) break;
			chars = data.substring(start, start + chunkLength).toCharArray();
			
			for (int index = 0; index < chars.length; index++)
			{
				int mask;
				
				// Each character is XORed with the block key combined with a mask that repeats
				// every 7 positions. The first character of a chunk uses key ^ 19, and the eighth
				// uses the same mask again.
				switch (index % 7)
				{
					case 0:
						mask = 19;
						break;
					case 1:
						mask = 37;
						break;
					case 2:
						mask = 125;
						break;
					case 3:
						mask = 78;
						break;
					case 4:
						mask = 101;
						break;
					case 5:
						mask = 15;
						break;
					default:
						mask = 99;
						break;
				}
				
				chars[index] = (char) (chars[index] ^ (key ^ mask));
			}
			
			// Interning makes equal entries share one instance, which the identity checks in
			// createLayer depend on.
			decoded[count++] = new String(chars).intern();
			
			start += chunkLength;
			
			if (start < length)
			{
				// The character after a chunk gives the length of the next chunk.
				chunkLength = data.charAt(start);
				
				continue;
			}
			
			if (lastBlock)
			{
				break;
			}
			
			// When the first block is used up, decoding moves to the second block with its own key
			// and starting chunk length. After the second block, the loop breaks.
			lastBlock = true;
			data = "";
			length = data.length();
			chunkLength = 22;
			key = 79;
			start = -1;
		}
		
		strings = decoded;
	}
}
