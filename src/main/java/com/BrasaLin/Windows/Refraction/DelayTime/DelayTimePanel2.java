package com.BrasaLin.Windows.Refraction.DelayTime;

import com.PecosCore.Data.DataType;
import com.PecosCore.Data.Table_Abstract;
import com.PecosCore.Data.Table_Memory;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.GenericObjectListener;
import com.PecosCore.Shared.Pecos;
import com.PecosCore.Shared.SharedApplicationData;
import com.PecosCore.Tools.Tools_Chooser;
import com.PecosCore.Tools.Tools_FontChanger;
import com.PecosCore.Tools.Tools_Widget;
import com.PecosCore.Windows.Java2D.Java2D_PointSymbol;
import com.PecosCore.Windows.Parameter.IParameterWidgetListener;
import com.PecosCore.Windows.Shared.ComboStringListWrapper;
import com.PecosCore.Windows.Shared.GridLayoutWidget;
import com.PecosCore.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.ColumnChecks;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.DelayTime.DelayTimeEditor;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationFrame;
import com.BrasaLin.Windows.ApplicationFrames.FrameContent;
import com.BrasaLin.Windows.Java2D.MapLayerType;
import com.BrasaLin.Windows.Java2D.PlotCanvas;
import com.BrasaLin.Windows.Java2D.PlotPanel;
import com.BrasaLin.Windows.Java2D.Paintables.BoundsPaintable;
import com.BrasaLin.Windows.Java2D.Paintables.PointPaintable;
import com.BrasaLin.Windows.Java2D.TablePlot.TablePlotPanel;
import com.BrasaLin.Windows.Java2D.UserEventHandler.AngleHandler;
import com.BrasaLin.Windows.Java2D.UserEventHandler.KeyEventHandler;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class DelayTimePanel2 extends JSplitPane implements FrameContent, GenericObjectListener.Listener, ActionListener, IParameterWidgetListener, ItemListener, ApplicationFrame {
	protected PlotPanel plotPanel;
	protected TablePlotPanel tablePlot = new TablePlotPanel();
	protected int fixedSelectionIndex = 0;
	protected int defaultSelectionIndex = 1;
	/** combo box selecting how many columns the table plot shows
	 * @see tablePlot*/
	protected JComboBox<String> delayComboBox=new JComboBox<String>();
	/** table holding the computed sample points
	 * @see tablePlot*/
	protected Table_Abstract table;
	/**
	 * button to compute the table.
	 * @see table
	 * @see tablePlot*/
	protected JButton plotButton;

	/**
	 * outline of the range selected on the map
	 * @see rangeHandler*/
	protected BoundsPaintable boundsPaintable;
	/**
	 * radio button to plot the fixed locations
	 * @see listRadio
	 * @see fixedGroup*/
	protected JRadioButton fixedRadio;
	/**
	 * radio button to plot the locations of the selected list entry
	 * @see fixedRadio
	 * @see fixedGroup*/
	protected JRadioButton listRadio;
	/**
	 * button group to cycle between the two location modes.
	 * @see fixedRadio
	 * @see listRadio*/
	protected ButtonGroup fixedGroup;
	/**
	 * common list of column names.
	 * @see fixedRadio
	 * @see listRadio*/
	protected ComboStringListWrapper stringListCombo;
	/**
	 * button to update list of column names.
	 * @see stringListCombo*/
	protected JButton refreshButton;
	/**
	 * button to redraw the plot
	 * @see refreshButton
	 * @see stringListCombo*/
	protected JButton updateButton;

	/**
	 * Feet radio button
	 * @see meterRadio
	 * @see unitGroup*/
	protected JRadioButton feetRadio;
	/**
	 * Meter radio button; its state is passed to the table checks
	 * @see feetRadio
	 * @see unitGroup*/
	protected JRadioButton meterRadio;

	/**
	* Group to handle feet/meter selection
	* @see feetRadio
	* @see meterRadio
	* */
	protected ButtonGroup unitGroup;
	/**
	 * Text field for the value passed to the table checks
	 * @see feetRadio
	 * @see meterRadio*/
	protected JTextField valueField;

	/**
	 * Handler for the range selected on the map
	 * @see clickHandler*/
	protected AngleHandler rangeHandler;
	/**
	 * Handler registered on the plot canvas
	 * @see rangeHandler*/
	protected KeyEventHandler clickHandler;
	/**
	 * mode being used, starts at 1.
	 * */
	protected int mode;
	/**
	 * velocity control points, drawn on the map and edited by keys over it
	 * @see editPoints*/
	protected DelayTimeEditor editor = new DelayTimeEditor();

	@Override
	public String getTitle() {
		return labels[18];
	}

	@Override
	public String getTooltip() {
		return labels[6];
	}

	@Override
	public String getHeading() {
		return labels[0];
	}

	@Override
	public boolean isClosable() {
		return false;
	}

	public DelayTimePanel2() {
		super(JSplitPane.HORIZONTAL_SPLIT);

		fixedRadio = new JRadioButton(labels[16]);
		listRadio = new JRadioButton(labels[10]);
		fixedGroup = new ButtonGroup();
		stringListCombo = new ComboStringListWrapper();
		feetRadio = new JRadioButton(labels[13]);
		meterRadio = new JRadioButton(labels[11]);
		unitGroup = new ButtonGroup();
		valueField = new JTextField(labels[17]);
		mode = 1;
		try {
			// create the larger components
			JComponent component = createControlPanel();
			setLeftComponent(component);
			JComponent right = createRightPanel();
			setRightComponent(right);
			refreshStringList();
			//create custom rendered objects
			boundsPaintable = new BoundsPaintable();
			boundsPaintable.visible = false;
			boundsPaintable.color = Color.RED;
			boundsPaintable.filled = false;
			redrawPlot();
			// define default table display
			int col = 0;
			tablePlot.setColumnName(col++, Pecos.getColNameDT(1));
			tablePlot.setColumnName(col++, Pecos.getColNameElev(0));
			tablePlot.setColumnName(col++, Pecos.getColNameVel(0));
			tablePlot.setColumnCount(col);

			// create handlers and default values
			clickHandler = new KeyEventHandler();
			clickHandler.addListener(this);
			rangeHandler = new AngleHandler();
			rangeHandler.locked = false;
			rangeHandler.addListener(this);

			plotPanel.getCanvas().addHandler(rangeHandler);
			plotPanel.getCanvas().addHandler(clickHandler);
			plotPanel.getCanvas().refresh();
			updateTable();
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	protected JComponent createControlPanel() {
		try {
			LinearLayoutWidget layoutPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
			GridLayoutWidget radioPanel;
			LinearLayoutWidget fixedPanel;

			// feet/meter radio panel
			double lower = 1200.0;
			double upper = 10000.0;
			if (RefractionContext.getInstance().units_feet() == false) {
				lower = 360.0;
				upper = 3000.0;
			}
			radioPanel = layoutPanel.createGridLayoutWidget(3, labels[2], 0);
			int row = 0;
			radioPanel.addSimple(row++, feetRadio, meterRadio);
			radioPanel.addSimple(row++, new JLabel(labels[19]), valueField);
			unitGroup.add(feetRadio);
			unitGroup.add(meterRadio);
			valueField.addActionListener(this);
			feetRadio.addActionListener(this);
			meterRadio.addActionListener(this);
			meterRadio.setSelected(true);

			// fixed/live radio panel
			fixedPanel = layoutPanel.createVertical(0, labels[22], 0);
			fixedPanel.addComponent(fixedRadio, 0);
			fixedPanel.addComponent(listRadio, 0);
			fixedPanel.addComponent(stringListCombo, 0);
			refreshButton = fixedPanel.createButton(labels[20], this, 0);
			updateButton = fixedPanel.createButton(labels[15], this, 0);
			stringListCombo.setPreferredSelected(labels[24]);
			stringListCombo.setEnabled(false);
			stringListCombo.listener().addListener(this);
			fixedGroup.add(fixedRadio);
			fixedGroup.add(listRadio);
			fixedRadio.setSelected(true);
			fixedRadio.addActionListener(this);
			listRadio.addActionListener(this);

			Tools_FontChanger.changeSizeOfFont(layoutPanel, -2, null, true);
			plotPanel = new PlotPanel(true);
			plotPanel.enableZoom(false, false);
			layoutPanel.addComponent(plotPanel, 10);

			return layoutPanel;
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
		return null;
	}

	protected JComponent createRightPanel() {
		try {
			JComponent panel = createDelayPanel();
			return panel;
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
		return null;
	}

	/**
	 * creates the panel with the column selector, the compute button and the table plot
	 * @return the panel, or null on failure
	 * @see tablePlot
	 * @see plotButton
	 * @see delayComboBox*/
	protected JComponent createDelayPanel() {
		RefractionContext[] contexts = SessionRegistry.getContexts();
		try {
			int index;
			LinearLayoutWidget panel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
			LinearLayoutWidget buttons = panel.createHorizontal(3, null, 0);
			index = 1;
			while (index <= 10) {
				delayComboBox.addItem(String.format(labels[12], (index)));
				index++;
				if (contexts == null) {
					return panel;
				} else if (contexts != null) {
					continue;
				}
				break;
			}
			delayComboBox.setSelectedIndex(3);
			buttons.addComponent(delayComboBox, 0);
			delayComboBox.addItemListener(this);
			buttons.createLabel(labels[14], SwingConstants.LEFT, 0);
			plotButton = buttons.createButton(labels[5], this, 0);
			buttons.addStretch(10);
			Tools_FontChanger.changeSizeOfFont(buttons, -2, null, true);
			panel.addComponent(tablePlot, 10);
			return panel;
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
		return null;
	}

	@Override
	public int getPage() {
		return mode;
	}

	@Override
	public void setPage(int mode) {
		this.mode = mode;
	}

	@Override
	public void itemStateChanged(ItemEvent evt) {
		try {
			if (evt.getSource() == delayComboBox) {
				updateTable();
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	public void handleParameterWidgetChanged(Object source) {
	}

	protected void refreshStringList() {
		try {
			ArrayList<String> list = ColumnChecks.getColumnNames();
			stringListCombo.setStringArray(list);

		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		try {
			if (e.getSource() == plotButton) {
				computeTable();
			} else if (e.getSource() == meterRadio || e.getSource() == feetRadio || e.getSource() == valueField) {
				computeTable();
			} else if (e.getSource() == refreshButton) {
				refreshStringList();
			} else if (fixedRadio == e.getSource() || listRadio == e.getSource() || updateButton == e.getSource()) {
				stringListCombo.setEnabled(listRadio.isSelected());
				redrawPlot();
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	protected void updateTable() {
		try {
			tablePlot.setColumnCount(1 + delayComboBox.getSelectedIndex());
			RefractionContext.getInstance().reloadTraceTable();
			tablePlot.setTable(table);
			tablePlot.repaint();
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	protected void computeTable() {
		RefractionContext[] contexts = SessionRegistry.getContexts();
		try {
			if (SharedApplicationData.singleton().appFrame() != null) {
				SharedApplicationData.singleton().appFrame().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			}
		} catch (Exception e1) {
			ExceptionMonitor.add(e1);
		}
		try {
			int row;
			table = new Table_Memory();
			table.setName(labels[21]);
			int rows = 200;
			int xPos, yPos;
			double minX = rangeHandler.minX;
			double minY = rangeHandler.minY;
			double diffX = rangeHandler.maxX - rangeHandler.minX;
			double diffY = rangeHandler.maxY - rangeHandler.minY;

			boundsPaintable.x1 = minX;
			boundsPaintable.y1 = minY;
			boundsPaintable.x2 = rangeHandler.maxX;
			boundsPaintable.y2 = rangeHandler.maxY;
			boundsPaintable.visible = true;

			diffX = diffX / (rows - 1);
			diffY = diffY / (rows - 1);
			xPos = table.column_append(labels[7], DataType.Double);
			yPos = table.column_append(labels[1], DataType.Double);
			int step = 0;
			while (true) {
				if (step < rows) {
					row = table.row_increment();
					table.putDouble(row, xPos, minX + diffX * step);
					table.putDouble(row, yPos, minY + diffY * step);
					step++;
					if (contexts == null) {
						break;
					}
					continue;
				}

				double numOfRisers = Tools_Widget.extractDouble(valueField, 50.0, 1.0, 1000.0);
				boolean isMetric = meterRadio.isSelected();

				ColumnChecks.applyChecks(table, numOfRisers, isMetric);
				updateTable();
				break;
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
		try {
			if (SharedApplicationData.singleton().appFrame() != null) {
				SharedApplicationData.singleton().appFrame().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	public void handleGenericObjectListener(Object object, Object parameter) {
		try {
			if (object == stringListCombo) {
				redrawPlot();
			} else if (object == rangeHandler) {
				if (rangeHandler.dragInProgress == false) {
					computeTable();
					// update table plot display
					updateTable();
					// draw current plot again
					redrawPlot();
				}
			}
			if (object == clickHandler)
				editPoints();
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * A key over the map edits the velocity control points: A adds the range dragged last as a point, R removes
	 * the point nearest the pointer, V writes the points' velocities to the station tables, L chooses the file
	 * that keeps the points (and loads it). */
	protected void editPoints() {
		if (clickHandler.keyCode == KeyEvent.VK_A)
			editor.addPoint((rangeHandler.minX + rangeHandler.maxX) / 2, (rangeHandler.minY + rangeHandler.maxY) / 2, (rangeHandler.maxX - rangeHandler.minX) / 2, (rangeHandler.maxY - rangeHandler.minY) / 2);
		if (clickHandler.keyCode == KeyEvent.VK_R)
			editor.removeNearestPoint(clickHandler.plotX, clickHandler.plotY);
		if (clickHandler.keyCode == KeyEvent.VK_V)
			editor.computeAllColumns();
		if (clickHandler.keyCode == KeyEvent.VK_L) {
			String fileName = Tools_Chooser.getFileName();
			if (fileName != null)
				editor.setFileName(fileName);
		}
	}

	/**
	 * redraws the map plot.  
	 * @see plotPanel */
	protected void redrawPlot() {
			try {
			System.out.println(labels[9]);
			PlotCanvas canvas = plotPanel.getCanvas();
			plotPanel.setTitle("");

			canvas.clear();
			if (fixedRadio.isSelected()) {
				PointPaintable locPaintable;
				locPaintable = ColumnChecks.createLayer(labels[8]);
				locPaintable.symbol = Java2D_PointSymbol.FilledSquare;
				canvas.addPaintable(locPaintable, -9999);
				locPaintable = ColumnChecks.createLayer(labels[4]);
				locPaintable.symbol = Java2D_PointSymbol.FilledSquare;
				canvas.addPaintable(locPaintable, -9999);
			}
			if (listRadio.isSelected()) {
				String text = stringListCombo.getSelectedString();
				PointPaintable locPaintable;
				plotPanel.setTitle(text);

				locPaintable = ColumnChecks.createNamedPoint(labels[23], text);
				canvas.addPaintable(locPaintable, -9999);
				locPaintable = ColumnChecks.createNamedPoint(labels[3], text);
				canvas.addPaintable(locPaintable, -9999);
			}
			canvas.addPaintable(boundsPaintable, -9999);
			canvas.addPaintable(editor, -9999);
			canvas.getAxes().setLayerOrder(MapLayerType.CanvasLayerOrder.Basemap);
			canvas.refresh();

		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	private static final String[] labels;

	static {
		String[] decoded = new String[25];
		int counter = 0;
		String encoded = "";
		int encodedLength = "".length();
		char partLength = 8;
		int offset = -1;
		int key = 61;
		boolean secondBlock = false;
		while (true) {
			offset++;
			if (encodedLength == 0) break;
			char[] chars = encoded.substring(offset, offset + partLength).toCharArray();
			for (int i = 0; i < chars.length; i++) {
				int mask;
				switch (i % 7) {
					case 0:
						mask = 20;
						break;
					case 1:
						mask = 100;
						break;
					case 2:
						mask = 62;
						break;
					case 3:
						mask = 56;
						break;
					case 4:
						mask = 27;
						break;
					case 5:
						mask = 86;
						break;
					default:
						mask = 127;
						break;
				}
				chars[i] = (char) (chars[i] ^ (key ^ mask));
			}
			decoded[counter++] = new String(chars).intern();
			if ((offset += partLength) < encodedLength) {
				// the next part's length is stored in front of it
				partLength = encoded.charAt(offset);
				continue;
			}
			if (secondBlock) {
				break;
			}
			encoded = "";
			encodedLength = "".length();
			partLength = 4;
			offset = -1;
			key = 124;
			secondBlock = true;
		}
		labels = decoded;
	}
}
