package com.BrasaLin.Windows.Refraction.GLI;

import com.PecosCore.Data.FloatArrayWrapper;
import com.PecosCore.Data.Seismic.SparseCmpGatherManager;
import com.PecosCore.Data.Table_Abstract;
import com.PecosCore.Ensemble.Ensemble;
import com.PecosCore.Ensemble.Worker.EnsembleWorker_Sequence;
import com.PecosCore.Math.Grid3D_Conversion;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.GenericObjectListener;
import com.PecosCore.Shared.Pecos;
import com.PecosCore.Tools.Tools_FileSystem;
import com.PecosCore.Tools.Tools_FontChanger;
import com.PecosCore.Tools.Tools_Strings;
import com.PecosCore.Tools.Tools_Widget;
import com.PecosCore.Windows.Java2D.Java2D_PointSymbol;
import com.PecosCore.Windows.Parameter.IParameterWidgetListener;
import com.PecosCore.Windows.Parameter.SliderWidget;
import com.PecosCore.Windows.Shared.ComboStringListWrapper;
import com.PecosCore.Windows.Shared.GridLayoutWidget;
import com.PecosCore.Windows.Shared.LinearLayoutWidget;
import com.PecosCore.Windows.Shared.LinearLayoutWidget.Direction;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Math.CoordinateLookup;
import com.BrasaLin.Refraction.ColumnChecks;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.GLI.InversionModel;
import com.BrasaLin.Refraction.GLI.ModelSaveCommand;
import com.BrasaLin.Refraction.GLI.ModelState;
import com.BrasaLin.Tools.ToolIcon;
import com.BrasaLin.Windows.Ensemble.Sequence.SequenceWidget;
import com.BrasaLin.Windows.Java2D.CoordinateWidget;
import com.BrasaLin.Windows.Java2D.MapLayerType;
import com.BrasaLin.Windows.Java2D.PlotCanvas;
import com.BrasaLin.Windows.Java2D.PlotPanel;
import com.BrasaLin.Windows.Java2D.Ensemble.EnsembleDisplay;
import com.BrasaLin.Windows.Java2D.Ensemble.TraceSpacing;
import com.BrasaLin.Windows.Java2D.Ensemble.PaintableSettingsWidget;
import com.BrasaLin.Windows.Java2D.Paintables.CmpGatherLayer;
import com.BrasaLin.Windows.Java2D.Paintables.GridPainter;
import com.BrasaLin.Windows.Java2D.Paintables.PointPaintable;
import com.BrasaLin.Windows.Java2D.UserEventHandler.AngleHandler;
import com.BrasaLin.Windows.Java2D.UserEventHandler.ClickEventHandler;
import com.BrasaLin.Windows.Java2D.UserEventHandler.CmpSelectionHandler;
import com.BrasaLin.Windows.Java2D.UserEventHandler.KeyEventHandler;
import com.BrasaLin.Windows.Shared.RadioButtonWidget;
import com.BrasaLin.Windows.Shared.TabPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class GLISetupDialog extends JDialog implements
		ActionListener,
		GenericObjectListener.Listener,
		IParameterWidgetListener,
		ItemListener
{
	public boolean						 reloadPending		 = false;
	protected PlotPanel					 viewHolder;
	protected RadioButtonWidget			 layoutHolder;
	protected ComboStringListWrapper	 sequenceList		 = new ComboStringListWrapper();
	protected JLabel					 titleLabel			 = new JLabel(strings[43]);
	protected JLabel					 statusLabel		 = new JLabel("");
	protected JLabel					 infoLabel			 = new JLabel("", SwingConstants.RIGHT);
	protected JLabel					 valueLabel			 = new JLabel("", SwingConstants.RIGHT);
	protected JLabel					 unitLabel			 = new JLabel("", SwingConstants.RIGHT);
	protected JLabel					 rangeLabel			 = new JLabel("", SwingConstants.RIGHT);
	protected JLabel					 gridLabel			 = new JLabel("", SwingConstants.RIGHT);
	protected JTextField				 angleField			 = new JTextField("");
	protected JTextField				 sequenceNameField	 = new JTextField(strings[23]);
	protected JTextField				 dataNameField		 = new JTextField(strings[20]);
	protected JTextField				 outputNameField	 = new JTextField("");
	protected JTextField				 frequencyField		 = new JTextField(strings[40]);
	protected JButton					 saveButton;
	protected JButton					 cancelButton;
	protected JButton					 runButton;
	protected JCheckBox					 showCmpCheckBox;
	protected JComboBox<String>			 offsetComboBox		 = new JComboBox<String>();
	protected AngleHandler				 angleHandler		 = new AngleHandler();
	protected CmpSelectionHandler		 cmpHandler			 = new CmpSelectionHandler();
	protected ClickEventHandler			 locationHandler;
	protected KeyEventHandler			 keyHandler;
	protected CoordinateWidget			 shotWidget;
	protected CoordinateWidget			 minWidget;
	protected CoordinateWidget			 maxWidget;
	protected SliderWidget				 shiftSlider;
	protected EnsembleDisplay			 gatherView;
	protected PaintableSettingsWidget	 cmpView;
	protected SequenceWidget			 sequenceEditor;
	protected EnsembleWorker_Sequence	 sequenceWorker;
	protected PlotPanel					 basemapView		 = new PlotPanel(false);
	protected PlotPanel					 sectionView		 = new PlotPanel(false);
	protected PointPaintable			 shotTraces			 = null;
	protected PointPaintable			 receiverTraces		 = null;
	protected double					 selectedX;
	protected double					 selectedY;
	protected double					 interpolatedValue;
	protected Ensemble					 binnedEnsemble		 = new Ensemble();
	protected Ensemble					 workEnsemble		 = new Ensemble();
	protected Ensemble					 resultEnsemble		 = new Ensemble();
	protected InversionModel			 currentModel		 = new InversionModel();
	protected InversionModel			 previousModel		 = null;
	protected boolean					 flipped;
	protected boolean					 ready				 = false;

	public GLISetupDialog()
	{
		try
		{
			getContentPane()
					.setLayout(new BorderLayout());

			currentModel.enabled = false;

			// LEFT / RIGHT
			JSplitPane left_right_split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
			{
				left_right_split.setLeftComponent(createLeftPanel());

				left_right_split.setRightComponent(createRightPanel());
			}

			loadLayers();

			redrawViews();

			getContentPane()
					.add(left_right_split, strings[15]);

			setModalityType(ModalityType.APPLICATION_MODAL);

			setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

			setSize(950, 750);

			setTitle(strings[49]);

			setLocationRelativeTo(null);
		}
		catch (final Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	protected void refreshSequenceList()
	{
		try
		{
			final ArrayList<String> list = RefractionContext.getInstance()
															.getSequenceNames();

			sequenceList.setStringArray(list);
		}
		catch (final Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	public void openDialog()
	{
		try
		{
			reloadPending = false;

			refreshDisplay();

			setVisible(true);

			requestFocus();
		}
		catch (final Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	protected JComponent createLeftPanel()
	{
		try
		{
			sequenceEditor = new SequenceWidget(strings[34],
					EnsembleWorker_Sequence.SequenceType.Interactive);

			sequenceWorker = sequenceEditor.getSequence();
			{
				sequenceWorker.addListener(this);
			}

			LinearLayoutWidget wiggle = new LinearLayoutWidget(Direction.Vertical, 0, null);
			{
				cmpView = new PaintableSettingsWidget(null);
				{
					cmpView.setOptions(false, true);
					cmpView.setCompact(true);
					cmpView.rebuild();
				}
				wiggle.addComponent(cmpView, 0);

				wiggle.addStretch(10);
			}

			Tools_FontChanger.changeSizeOfFont(wiggle, -2, null, true);

			TabPanel tabs = new TabPanel();
			{
				tabs.addTab(ToolIcon.Basemap, createControlPanel(), strings[44]);

				tabs.addTab(ToolIcon.Sequence, sequenceEditor, strings[39]);

				tabs.addTab(ToolIcon.Wiggle, wiggle, strings[28]);
			}

			return tabs;
		}
		catch (final Exception ex)
		{
			ExceptionMonitor.add(ex);
		}

		return null;
	}

	protected JComponent createRightPanel()
	{
		try
		{
			JSplitPane screen = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
			{
				screen.setLeftComponent(createGatherPanel());

				screen.setRightComponent(createOffsetPanel());
			}

			return screen;
		}
		catch (final Exception ex)
		{
			ExceptionMonitor.add(ex);
		}

		return null;
	}

	protected JComponent createGatherPanel()
	{
		try
		{
			LinearLayoutWidget layout = LinearLayoutWidget.vert(0, null);
			{
				// UPPER INFO
				LinearLayoutWidget info = layout.createHorizontal(0, null, 0);
				{
					shotWidget = new CoordinateWidget(strings[14], strings[27]);
					{
						shotWidget.getNotifier()
									.addListener(this);
					}
					info.addComponent(shotWidget, 2);

					shiftSlider = new SliderWidget(this, strings[11], strings[56], 0, 3000.0, 1000.0, 22000.0);
					info.addComponent(shiftSlider, 3);
				}

				gatherView = new EnsembleDisplay(1);
				{
					gatherView.setChannelIndex(0, 0);

					gatherView.mode = 0;

					gatherView.setSpacing(TraceSpacing.TraceHeader);

					gatherView.setHeaderKeys(strings[2], strings[29]);

					gatherView.setSettingsWidget(cmpView);
				}
				layout.addComponent(statusLabel, 0);

				layout.addComponent(gatherView, 10);

				gatherView.initialize();

				gatherView.addHandler(0, cmpHandler);

				cmpHandler.addListener(this);
			}

			return layout;
		}
		catch (final Exception ex)
		{
			ExceptionMonitor.add(ex);
		}

		return null;
	}

	protected JComponent createOffsetPanel()
	{
		try
		{
			LinearLayoutWidget layout = LinearLayoutWidget.vert(0, null);
			{
				LinearLayoutWidget info = layout.createHorizontal(0, null, 0);
				{
					minWidget = new CoordinateWidget(strings[50], strings[16]);
					{
						minWidget.getNotifier()
									.addListener(this);
					}
					info.addComponent(minWidget, 2);

					maxWidget = new CoordinateWidget(strings[1], strings[16]);
					{
						maxWidget.getNotifier()
									.addListener(this);
					}
					info.addComponent(maxWidget, 2);
				}

				sectionView.setToolbarVisible(false);

				layout.addComponent(sectionView, 10);
			}

			return layout;
		}
		catch (final Exception ex)
		{
			ExceptionMonitor.add(ex);
		}

		return null;
	}

	protected JComponent createControlPanel()
	{
		try
		{
			LinearLayoutWidget layout = new LinearLayoutWidget(Direction.Vertical, 0, null);
			{
				showCmpCheckBox = new JCheckBox(strings[38]);

				if (RefractionContext.getInstance()
										.is3D())
				{
					LinearLayoutWidget box = layout.createVertical(3, strings[45], 0);

					box.addComponent(showCmpCheckBox, 0);

					box.createLabel(strings[58], 0, 0);

					SparseCmpGatherManager cmps = RefractionContext.getInstance()
																	.getGatherManager();

					showCmpCheckBox.setSelected(cmps.valid());

					showCmpCheckBox.setEnabled(cmps.valid());

					showCmpCheckBox.addActionListener(this);
				}
				else
				{
					showCmpCheckBox.setSelected(false);

					showCmpCheckBox.setEnabled(false);
				}

				saveButton = new JButton(strings[48]);
				{
					saveButton.addActionListener(this);
				}

				frequencyField.addActionListener(this);

				outputNameField.addActionListener(this);

				GridLayoutWidget grid = layout.createGridLayoutWidget(0, strings[54], 0);
				{
					grid.addSimple(0, new JLabel(strings[30]), outputNameField);

					grid.addSimple(1, new JLabel(strings[55]), frequencyField);

					grid.addSimple(2, new JLabel(" "), saveButton);
				}

				LinearLayoutWidget h11 = layout.createLinearLayoutWidget(Direction.Horizontal, 0, strings[31], 0);
				{
					offsetComboBox.addItem(strings[57]);
					{
						if (RefractionContext.getInstance()
												.is3D())
						{
							for (int x = 1; x < 11; x++)
							{
								String name = String.format(strings[46], 2 * x + 1, 2 * x + 1);

								offsetComboBox.addItem(name);
							}
						}
						else
						{
							for (int x = 1; x < 11; x++)
							{
								int chains = 2 * x + 1;

								String name = String.format(strings[3], chains);

								offsetComboBox.addItem(name);
							}
						}
					}
					offsetComboBox.setSelectedIndex(1);

					h11.addComponent(offsetComboBox, 10);
				}

				layout.createLabel(strings[26], 2, 0);

				layout.createLabel(strings[41], 2, 0);

				basemapView.setScrollable(false, false);
				{
					basemapView.setToolbarVisible(true);
				}

				layout.addComponent(basemapView, 10);
			}

			LinearLayoutWidget footer = layout.createLinearLayoutWidget(Direction.Horizontal, 0, null, 0);
			{
				runButton = footer.createButton(strings[24], this, 0);

				footer.addStretch(10);
			}

			locationHandler = new ClickEventHandler(1);
			{
				locationHandler.addListener(this);
			}

			keyHandler = new KeyEventHandler();
			{
				keyHandler.addListener(this);
			}

			return layout;
		}
		catch (final Exception ex)
		{
			ExceptionMonitor.add(ex);
		}

		return null;
	}

	protected PointPaintable createPointLayer(final String tableName,
			final String xColumnName,
			final String yColumnName)
	{
		try
		{
			PointPaintable layer = new PointPaintable();
			{
				String idColumnName = tableName + strings[0];

				String command = String.format(strings[10], xColumnName, yColumnName, idColumnName,
						tableName);

				Table_Abstract table = getDatabase().queryTable(tableName, command, Pecos.B);

				layer.setTable(table);

				layer.showLabels = false;

				layer.color = Color.BLACK;

				layer.symbol = Java2D_PointSymbol.Plus;

				layer.filled = false;

				layer.enabled = true;

				layer.symbolSize = 3;

				layer.setXColumn(xColumnName);

				layer.setYColumn(yColumnName);
			}
			return layer;

		}
		catch (final Exception ex)
		{
			ExceptionMonitor.add(ex);
		}

		return null;
	}

	protected DatabaseConnection getDatabase()
	{
		try
		{
			return RefractionContext.getInstance()
									.getDatabase();
		}
		catch (final Exception ex)
		{
			ExceptionMonitor.add(ex);
		}

		return null;
	}

	protected boolean validateName()
	{
		try
		{
			String name = outputNameField.getText();

			if (name == null)
			{
				JOptionPane.showMessageDialog(null, strings[37], strings[53], JOptionPane.ERROR_MESSAGE);

				return false;
			}

			name = Tools_Strings.removeCrap(name, true);

			outputNameField.setText(name);

			if (name.length() < 2)
			{
				JOptionPane.showMessageDialog(null, strings[13],
						strings[8], JOptionPane.ERROR_MESSAGE);

				return false;
			}

			String directory = "";

			if (Tools_FileSystem.exists_path(directory))
			{
				JOptionPane.showMessageDialog(null, strings[7], strings[8],
						JOptionPane.ERROR_MESSAGE);

				return false;
			}
			if (name.equalsIgnoreCase(strings[22]))
			{
				JOptionPane.showMessageDialog(null, strings[19], strings[8],
						JOptionPane.ERROR_MESSAGE);

				return false;
			}
			return true;

		}
		catch (final Exception ex)
		{
			ExceptionMonitor.add(ex);
		}

		return false;
	}

	protected void saveModel()
	{
		try
		{
			if (!validateName())
			{
				return;
			}

			String name = outputNameField.getText();

			ModelSaveCommand cmd = new ModelSaveCommand();
			{
				cmd.setName(name);
			}
			RefractionContext.getInstance()
								.runAction(cmd);

			dispose();

		}
		catch (final Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	protected boolean hasGeometryColumns(final Table_Abstract table)
	{
		try
		{
			if (!table.column_exists(strings[9]))
			{
				return false;
			}

			if (!table.column_exists(strings[18]))
			{
				return false;
			}
			return true;

		}
		catch (final Exception ex)
		{
			ExceptionMonitor.add(ex);
		}

		return false;
	}

	protected boolean hasValidTables()
	{
		try
		{
			RefractionContext rc = RefractionContext.getInstance();
			{
				Table_Abstract shots = rc.shotTable();

				Table_Abstract receivers = rc.receiverTable();

				if (!hasGeometryColumns(shots))
				{
					return false;
				}
				if (!hasGeometryColumns(receivers))
				{
					return false;
				}
				return true;

			}
		}
		catch (final Exception ex)
		{
			ExceptionMonitor.add(ex);
		}

		return false;
	}

	protected void refreshDisplay()
	{
		try
		{
			redrawViews();

			updateGatherView();

			updateSectionView(false, false);

		}
		catch (final Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	public void redrawViews()
	{
		try
		{
			PlotCanvas canvas = basemapView.getCanvas();
			{
				canvas.clear();

				canvas.fitView();

				if (shotTraces != null)
				{
					canvas.addPaintable(shotTraces, -9999);
				}
				if (receiverTraces != null)
				{
					canvas.addPaintable(receiverTraces, -9999);
				}
				if (showCmpCheckBox != null)
					if (showCmpCheckBox.isSelected())
					{
						SparseCmpGatherManager cmps = RefractionContext.getInstance()
																		.getGatherManager();

						if (cmps.size() > 0)
						{
							CmpGatherLayer cgl = new CmpGatherLayer(cmps);

							canvas.addPaintable(cgl, -9999);
						}
					}
				ModelState ms = RefractionContext.getInstance()
													.getModelState();
				canvas.addPaintable(ms, -9999);

				canvas.getAxes()
						.setLayerOrder(MapLayerType.CanvasLayerOrder.Basemap);
				canvas.refresh();

				canvas.fitView();

				canvas.fitView();

				canvas.addHandler(locationHandler);

				canvas.addHandler(keyHandler);
			}
		}
		catch (final Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	public void updateSectionView(final boolean update_this,
			final boolean change_flip)
	{
		try
		{
			ModelState status = RefractionContext.getInstance()
													.getModelState();

			PlotCanvas canvas = sectionView.getCanvas();

			sectionView.setXLabel(strings[51]);

			sectionView.setYLabel(strings[33]);

			GridPainter grid = new GridPainter();
			{
				grid.horizontalLines = true;

				grid.verticalLines = true;

				canvas.clear();

				canvas.addPaintable(grid, 2000);
			}

			if (change_flip || (previousModel != status.getModel()))
			{
				previousModel = status.getModel();

				if (flipped)
				{
				}

				if (previousModel != null)
				{
					previousModel.setFlipped(flipped);

					if (previousModel.isValid())
					{
						previousModel.color = Color.RED;
					}

				}
			}
			if (previousModel != null)
			{
				canvas.addPaintable(previousModel, 2001);
			}
			if (update_this)
			{
				cmpHandler.applyTo(currentModel, true);

				currentModel.setFlipped(flipped);

				if (currentModel.isValid())
				{
					canvas.addPaintable(currentModel, 2000);
				}
			}
			canvas.getAxes()
					.setLayerOrder(MapLayerType.CanvasLayerOrder.Inverted);
			canvas.refresh();

		}
		catch (final Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	public void selectGatherLocation()
	{
		try
		{
			selectedX = locationHandler.worldX;

			selectedY = locationHandler.worldY;

			if (showCmpCheckBox.isSelected())
			{
				SparseCmpGatherManager cmps = RefractionContext.getInstance()
																.getGatherManager();
				{
					cmps.selectNearestCMP(locationHandler.worldX, locationHandler.worldY, binnedEnsemble);

					selectedX = cmps.selectedX;

					selectedY = cmps.selectedY;

					RefractionContext.getInstance()
										.process(binnedEnsemble, true, true);

					RefractionContext.getInstance()
										.finishEnsemble(binnedEnsemble);
				}
			}
			else
			{
				if (RefractionContext.getInstance()
										.is3D())
				{
					Grid3D_Conversion convert = RefractionContext.getInstance()
																	.getGridConversion();

					convert.setWorldLocation(locationHandler.worldX, locationHandler.worldY);

					int chain = offsetComboBox.getSelectedIndex();

					binnedEnsemble.clearTraces(false);
					{
						RefractionContext.getInstance()
											.ensemble_Bin3D(binnedEnsemble, convert.P, convert.Q,
													chain, true);
					}
				}
				else
				{
					CoordinateLookup lookup = RefractionContext.getInstance()
																	.getCoordinateLookup();

					int index = lookup.nearestIndex(locationHandler.worldX, locationHandler.worldY);

					int chain = offsetComboBox.getSelectedIndex();

					selectedX = lookup.getX(index);

					selectedY = lookup.getY(index);

					binnedEnsemble.clearTraces(false);
					{
						RefractionContext.getInstance()
											.ensemble_Bin2D(binnedEnsemble, index, chain, true);
					}
				}
			}
			ModelState model = RefractionContext.getInstance()
												.getModelState();

			double depth = 300.0;
			{
				if (RefractionContext.getInstance()
										.units_feet())
				{
					depth = 1000.0;
				}
			}
			interpolatedValue = interpolateValue(selectedX, selectedY);

			model.setLocation(selectedX, selectedY, interpolatedValue, depth);

			if (model.getModel() != null)
			{
				model.getModel()
						.shiftEnabled = shiftSlider.isCheckSelected();

				model.getModel()
						.shiftVelocity = shiftSlider.getDoubleValue();
			}

			runWorkerSequence(true);

			PlotCanvas canvas = basemapView.getCanvas();
			{
				canvas.refresh();

				canvas.repaint();
			}
		}
		catch (final Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	protected double interpolateValue(final double x,
			final double y)
	{
		try
		{
			double sum_value = 0.0;

			double sum_weight = 1.0e-50;

			{
				Table_Abstract shots = RefractionContext.getInstance()
														.shotTable();

				Table_Abstract receivers = RefractionContext.getInstance()
																.receiverTable();

				int shot_x = shots.column_indexOfColumn(strings[5]);

				int shot_y = shots.column_indexOfColumn(strings[6]);

				int shot_v = shots.column_indexOfColumn(strings[25]);

				int rcv_x = receivers.column_indexOfColumn(strings[47]);

				int rcv_y = receivers.column_indexOfColumn(strings[52]);

				int rcv_v = receivers.column_indexOfColumn(strings[25]);

				int shot_i = shots.column_indexOfColumn(strings[12]);

				int rcv_i = receivers.column_indexOfColumn(strings[32]);

				for (int row = 0; row < shots.row_count(); row++)
				{
					if (shots.getBool(row, shot_i))
					{
						continue;
					}
					double pos_x = shots.getDouble(row, shot_x);

					double pos_y = shots.getDouble(row, shot_y);

					double val_v = shots.getDouble(row, shot_v);

					pos_x -= x;

					pos_y -= y;

					double prod = pos_x * pos_x + pos_y * pos_y;

					double weight = 1.0 / (1.0 + prod * prod);

					sum_value += weight * val_v;

					sum_weight += weight;
				}
				for (int row = 0; row < receivers.row_count(); row++)
				{
					if (receivers.getBool(row, rcv_i))
					{
						continue;
					}
					double pos_x = receivers.getDouble(row, rcv_x);

					double pos_y = receivers.getDouble(row, rcv_y);

					double val_v = receivers.getDouble(row, rcv_v);

					pos_x -= x;

					pos_y -= y;

					double prod = pos_x * pos_x + pos_y * pos_y;

					double weight = 1.0 / (1.0 + prod * prod);

					sum_value += weight * val_v;

					sum_weight += weight;
				}
			}
			return sum_value / sum_weight;

		}
		catch (final Exception ex)
		{
			ExceptionMonitor.add(ex);
		}

		return 0.0;
	}

	protected void runWorkerSequence(final boolean update_gather)
	{
		try
		{
			if (binnedEnsemble == null)
			{
				resultEnsemble = null;
			}
			else
			{
				binnedEnsemble.copyToOtherEnsemble(workEnsemble);

				resultEnsemble = sequenceWorker.work(workEnsemble);
			}
			applyShiftCorrection();

			if (update_gather)
			{
				updateGatherView();
			}
			else
			{
				gatherView.refresh();
			}
		}
		catch (final Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	protected void applyShiftCorrection()
	{
		try
		{
			if (resultEnsemble == null)
			{
				return;
			}
			if (!resultEnsemble.dictionary()
								.containsEntry(strings[42], strings[21]))
			{
				return;
			}
			int key_index = resultEnsemble.dictionary()
											.getEntryIndex(strings[42], strings[21]);

			if (shiftSlider.isCheckSelected())
			{
				double velocity = shiftSlider.getDoubleValue();

				for (int i_trc = 0; i_trc < resultEnsemble.traceCount(); i_trc++)
				{
					FloatArrayWrapper array = resultEnsemble.trace(i_trc)
															.data();

					double offset = resultEnsemble.trace(i_trc)
													.header()
													.getDouble(key_index);

					float shift_ms = (float) (1000.0 * (offset / velocity));

					array.addShiftToFirstSampleCoord(0.0f - shift_ms);
				}
			}

		}
		catch (final Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	public void updateGatherView()
	{
		try
		{
			double frequency = Tools_Widget.extractDouble(frequencyField, 2000.0, 10.0, 22000.0);

			gatherView.setVelocity(true, 0.0, frequency);

			gatherView.setEnsemble(0, resultEnsemble);

			gatherView.setRange(0, true, 0.0, 0.0, true, 0.0, 0.0);

			gatherView.beginUpdate();
			{
				ModelState model = RefractionContext.getInstance()
													.getModelState();
				{
					if (model.getModel() != null)
					{
						model.getModel()
								.setFlipped(flipped);

						gatherView.addPaintable(0, model.getModel(), 1000);
					}
				}
			}
			gatherView.endUpdate();

		}
		catch (final Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	public void loadLayers()
	{
		try
		{
			shotTraces = ColumnChecks.createNamedPoint(strings[35], strings[36]);

			receiverTraces = ColumnChecks.createNamedPoint(strings[17], strings[25]);
		}
		catch (final Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public void handleGenericObjectListener(final Object source,
			final Object data)
	{
		try
		{
			ModelState model = RefractionContext.getInstance()
												.getModelState();

			if (source == cmpHandler)
			{
				statusLabel.setText(" ");

				flipped = false;

				if (cmpHandler.pointEvent)
				{
					if (cmpHandler.isValid())
					{
						statusLabel.setForeground(Color.BLUE);

						String message = String.format(strings[4], (int) cmpHandler.getValue());

						statusLabel.setText(message);
					}
					else
					{
						statusLabel.setForeground(Color.RED);

						statusLabel.setText(cmpHandler.getMessage());
					}
					updateSectionView(true, false);
				}
				if (cmpHandler.nodeEvent)
				{
					flipped = true;

					if (model.getModel() != null)
					{
						cmpHandler.applyTo(model.getModel(), false);

						cmpHandler.clearPicks();

						model.refresh();
					}
					updateSectionView(false, true);

					updateGatherView();
				}
			}
			if (source == sequenceList)
			{
				return;
			}
			else if (source == angleHandler)
			{
				double angle = 180.0 * angleHandler.angle / Math.PI;

				angleField.setText(Double.toString(angle));

				refreshDisplay();
			}
			else if (source == minWidget)
			{
				PlotPanel panel = sectionView;

				PlotCanvas canvas = panel.getCanvas();
				{
					canvas.getAxes()
							.setXRange(minWidget.isAutomatic(), minWidget.getMinimum(),
									minWidget.getMaximum());
					canvas.refresh();
				}
			}
			else if (source == maxWidget)
			{
				PlotPanel panel = sectionView;

				PlotCanvas canvas = panel.getCanvas();
				{
					canvas.getAxes()
							.setYRange(maxWidget.isAutomatic(), maxWidget.getMinimum(),
									maxWidget.getMaximum());
					canvas.refresh();
				}
			}
			else if (source == shotWidget)
			{
				gatherView.setAxisRange(shotWidget.isAutomatic(), shotWidget.getMinimum(), shotWidget.getMaximum());
			}
			else if (source == sequenceWorker)
			{
				if (sequenceWorker.state.changed)
				{
					runWorkerSequence(false);
				}
			}
			else if (source == keyHandler)
			{
				// 82 is the key code of 'R'
				if (keyHandler.keyCode == 82)
				{
					redrawViews();

					basemapView.getCanvas()
								.repaint();
				}
			}
			else if (source == locationHandler)
			{
				selectGatherLocation();
			}
		}
		catch (final Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public void itemStateChanged(final ItemEvent e)
	{
	}

	@Override
	public void handleParameterWidgetChanged(final Object source)
	{
		try
		{
			if (source == shiftSlider)
			{
				cmpHandler.useVelocity = shiftSlider.isCheckSelected();

				cmpHandler.velocity = shiftSlider.getDoubleValue();

				ModelState model = RefractionContext.getInstance()
													.getModelState();
				{
					if (model.getModel() != null)
					{
						model.getModel()
								.shiftEnabled = shiftSlider.isCheckSelected();

						model.getModel()
								.shiftVelocity = shiftSlider.getDoubleValue();
					}
				}
				runWorkerSequence(false);
			}
		}
		catch (final Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public void actionPerformed(final ActionEvent event)
	{
		try
		{
			if (event.getSource() == angleField)
			{
				refreshDisplay();
			}
			else if (event.getSource() == sequenceNameField)
			{
				refreshDisplay();
			}
			else if (event.getSource() == dataNameField)
			{
				refreshDisplay();
			}
			else if (event.getSource() == cancelButton)
			{
				dispose();
			}
			else if (event.getSource() == showCmpCheckBox)
			{
				redrawViews();
			}
			else if (event.getSource() == saveButton)
			{
				saveModel();
			}
			else if (event.getSource() == runButton)
			{
				ModelState model = RefractionContext.getInstance()
													.getModelState();
				{
					model.reset();
				}
				binnedEnsemble.clearTraces(true);

				runWorkerSequence(true);

				redrawViews();
			}

		}
		catch (final Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	private static final String[] strings;
	static
	{
		String[] decoded = new String[59];
		int count = 0;
		String input = "";
		int inputLength = input.length();
		char chunkLength = '\u0002';
		int position = -1;
		NEXT: while (true)
		{
			int seed = 6;
			position++;
			if (inputLength == 0) { strings = decoded; break NEXT; }
			String chunk = input.substring(position, position + chunkLength);
			int mode = -1;
			while (true)
			{
				char[] chars = chunk.toCharArray();
				int index = 0;
				while (true)
				{
					if (chars.length <= index)
					{
						String value = new String(chars).intern();
						switch (mode)
						{
						case 0:
							decoded[count++] = value;
							if ((position += chunkLength) < inputLength)
							{
								chunkLength = input.charAt(position);
								break;
							}
							strings = decoded;
							break NEXT;
						default:
							decoded[count++] = value;
							if ((position += chunkLength) < inputLength)
							{
								chunkLength = input.charAt(position);
								continue NEXT;
							}
							input = "";
							inputLength = input.length();
							chunkLength = '\u0005';
							position = -1;
							break;
						}
						seed = 78;
						position++;
						chunk = input.substring(position, position + chunkLength);
						mode = 0;
						break;
					}
					int mask;
					switch (index % 7)
					{
					case 0:
						mask = 21;
						break;
					case 1:
						mask = 22;
						break;
					case 2:
						mask = 81;
						break;
					case 3:
						mask = 39;
						break;
					case 4:
						mask = 97;
						break;
					case 5:
						mask = 115;
						break;
					default:
						mask = 117;
						break;
					}
					chars[index] = (char) (chars[index] ^ (seed ^ mask));
					index++;
				}
			}
		}
	}
}
