package com.BrasaLin.Windows.Volume.Stack;

import com.PecosCore.Ensemble.Ensemble;
import com.PecosCore.Ensemble.Worker.EnsembleWorker_Sequence;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.GenericObjectListener;
import com.PecosCore.Tools.Tools_FontChanger;
import com.PecosCore.Tools.Tools_Widget;
import com.PecosCore.Windows.Java2D.Java2D_PointSymbol;
import com.PecosCore.Windows.Shared.ComboStringListWrapper;
import com.PecosCore.Windows.Shared.GridLayoutWidget;
import com.PecosCore.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Tools.ToolIcon;
import com.BrasaLin.Volume.VolumeData;
import com.BrasaLin.Windows.Java2D.MapLayerType;
import com.BrasaLin.Windows.Java2D.PlotCanvas;
import com.BrasaLin.Windows.Java2D.PlotPanel;
import com.BrasaLin.Windows.Java2D.Paintables.EnsemblePaintable;
import com.BrasaLin.Windows.Java2D.Paintables.PointPaintable;
import com.BrasaLin.Windows.Java2D.UserEventHandler.ClickEventHandler;
import com.BrasaLin.Windows.Java2D.UserEventHandler.DragHandler;
import com.BrasaLin.Windows.Shared.TabPanel;
import com.BrasaLin.Windows.Signal.SignalPanel;
import com.BrasaLin.Windows.Ensemble.Sequence.SequenceWidget;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

public class StackSequencePanel extends JSplitPane implements ActionListener, GenericObjectListener.Listener, ItemListener {

	protected VolumeData volume;
	protected TabPanel tabs = new TabPanel();
	protected SequenceWidget sequenceModel;
	protected SignalPanel signalPanel;
	protected EnsembleWorker_Sequence sequenceWorker;
	protected PlotPanel canvas = new PlotPanel(true);
	protected JLabel statusLabel = new JLabel(" ");
	protected ClickEventHandler clickHandler = new ClickEventHandler(1);
	protected DragHandler pointerHandler = new DragHandler();
	protected JCheckBox optionCheckBox = new JCheckBox(strings[ 4 ]);
	protected JTextField widthField = new JTextField(strings[ 3 ]);
	protected JTextField heightField = new JTextField("");
	protected ComboStringListWrapper stringListCombo;
	protected JButton firstButton;
	protected JButton secondButton;
	public EnsemblePaintable paintable = new EnsemblePaintable();
	public Ensemble sourceEnsemble = new Ensemble();
	public Ensemble copyEnsemble = new Ensemble();
	public Ensemble resultEnsemble = new Ensemble();

	public StackSequencePanel(VolumeData volume) {

		super(JSplitPane.HORIZONTAL_SPLIT);

		try {

			this.volume = volume;

			setLeftComponent(createLeftComponent());
			setRightComponent(createRightComponent());

			pointerHandler.addListener(this);
			clickHandler.addListener(this);

			registerListeners();

			refreshColumnNames();

		} catch (Exception e) {

			ExceptionMonitor.add(e);

		}

	}

	protected JComponent createRightComponent() {

		try {

			JTabbedPane topTabs = new JTabbedPane();

			signalPanel = new SignalPanel();

			topTabs.addTab(strings[ 13 ], signalPanel);

			return topTabs;

		} catch (Exception e) {

			ExceptionMonitor.add(e);

			return null;

		}
	}

	protected JComponent createControlPanel() {

		try {

			LinearLayoutWidget layout = LinearLayoutWidget.vert(0, null);

			GridLayoutWidget settingsGrid = layout.createGridLayoutWidget(0, strings[ 7 ], 0);

			int i = 0;

			settingsGrid.addSimple(i++, new JLabel(strings[ 11 ]), widthField);

			settingsGrid.addSimple(i++, new JLabel(strings[ 8 ]), heightField);

			settingsGrid.addSimple(i++, new JLabel(" "), optionCheckBox);

			heightField.addActionListener(this);
			widthField.addActionListener(this);
			optionCheckBox.addActionListener(this);

			stringListCombo = new ComboStringListWrapper();
			stringListCombo.listener().addListener(this);

			LinearLayoutWidget horiz = layout.createHorizontal(0, strings[ 12 ], 0);
			horiz.addComponent(stringListCombo, 10);

			horiz = layout.createHorizontal(0, null, 0);
			firstButton = horiz.createButton(strings[ 2 ], this, 10);
			secondButton = horiz.createButton(strings[ 0 ], this, 10);

			Tools_FontChanger.changeSizeOfFont(layout, -2, null, true);

			layout.addComponent(statusLabel, 0);
			layout.addComponent(canvas, 10);

			canvas.setInteractive(true);

			return layout;

		} catch (Exception e) {

			ExceptionMonitor.add(e);

			return null;

		}
	}

	protected JComponent createLeftComponent() {

		try {

			sequenceModel = new SequenceWidget(strings[ 1 ], EnsembleWorker_Sequence.SequenceType.Interactive);
			sequenceWorker = sequenceModel.getSequence();
			sequenceWorker.addListener(this);

			tabs.addTab(ToolIcon.Basemap, createControlPanel(), strings[ 9 ]);

			tabs.addTab(ToolIcon.Sequence, sequenceModel, strings[ 6 ]);

			tabs.setPreferredSize(new Dimension(300, 500));

			return tabs;

		} catch (Exception e) {

			ExceptionMonitor.add(e);

			return null;

		}
	}

	protected void refreshColumnNames() {

		try {

			ArrayList<String> columnNames = volume.getTable().column_listOfNames();
			stringListCombo.setStringArray(columnNames);

			refreshView();

		} catch (Exception e) {

			ExceptionMonitor.add(e);

		}
	}

	protected void registerListeners() {

		try {

			PlotCanvas map = canvas.getCanvas();
			map.beginUpdate();
			map.addHandler(pointerHandler);
			map.addHandler(clickHandler);
			map.endUpdate();

		} catch (Exception e) {

			ExceptionMonitor.add(e);

		}
	}

	protected void refreshView() {

		try {

			PlotCanvas map = canvas.getCanvas();
			map.clear();

			map.beginUpdate();
			if (volume.isVolumeType()) {
				map.addPaintable(volume.getGeometry(), -9999);
			}
			String column = stringListCombo.getSelectedString();
			PointPaintable pointPaintable = new PointPaintable();
			pointPaintable.symbol = Java2D_PointSymbol.FilledOval;
			pointPaintable.symbolSize = 3;
			pointPaintable.filled = true;
			pointPaintable.setTable(volume.getTable());
			pointPaintable.setColumn(column);
			pointPaintable.setLabel(strings[ 5 ]);
			pointPaintable.setDescription(strings[ 15 ]);
			map.addPaintable(pointPaintable, -9999);

			paintable.ensemble = resultEnsemble;
			paintable.labelsVisible = true;
			map.addPaintable(paintable, -9999);

			map.getAxes().setLayerOrder(MapLayerType.CanvasLayerOrder.Basemap);

			map.endUpdate();

			map.repaint();


		} catch (Exception e) {

			ExceptionMonitor.add(e);

		}
	}

	public void itemStateChanged(ItemEvent e) {

	}

	protected void applyValueAt(int x, int y) {

		try {

			volume.populateEnsembleByIndex(sourceEnsemble, x, y, true);

			updateResult(true);

			refreshView();

		} catch (Exception e) {

			ExceptionMonitor.add(e);

		}
	}

	protected void applyValue(int index) {

		try {

			volume.populateEnsembleByGroup(sourceEnsemble, index, true);

			updateResult(true);

			refreshView();

		} catch (Exception e) {

			ExceptionMonitor.add(e);

		}
	}

	protected void updateResult(boolean tellListeners) {

		try {

			sourceEnsemble.copyToOtherEnsemble(copyEnsemble);

			resultEnsemble = sequenceWorker.work(copyEnsemble);

			signalPanel.scaleX = (float) Tools_Widget.extractDouble(widthField, 64d, 16d, 2000d);
			signalPanel.scaleY = (float) Tools_Widget.extractDouble(heightField, 8d, 8d, 2000d);
			signalPanel.showOption = optionCheckBox.isSelected();

			signalPanel.setEnsemble(resultEnsemble);

		} catch (Exception e) {

			ExceptionMonitor.add(e);

		}
	}

	@Override
	public void handleGenericObjectListener(Object source, Object parms) {

		int[] shared = VolumeStackPanel.getSharedInts();

		try {

			if (source == stringListCombo) {

				refreshView();

			} else if (source == clickHandler) {

				try {

					if (volume.isVolumeType()) {

						int x = volume.getGeometry().findLineNumber(pointerHandler.worldX, pointerHandler.worldY);

						int y = volume.getGeometry().findShotNumber(pointerHandler.worldX, pointerHandler.worldY);

						String label = String.format(strings[ 14 ], x, y);

						applyValueAt(x, y);

						statusLabel.setText(label);

					} else {

						int index = volume.getTraceAt(pointerHandler.worldX, pointerHandler.worldY);

						String label = String.format(strings[ 10 ], index);

						applyValue(index);

						statusLabel.setText(label);

					}

				} catch (Exception e) {

					ExceptionMonitor.add(e);

				}

			}

			if (source == pointerHandler) {



			} else if (source == sequenceWorker) {

				try {

					if (sequenceWorker.state.changed) {
						updateResult(false);
					}

				} catch (Exception e) {

					ExceptionMonitor.add(e);

				}

			}

		} catch (Exception e) {

			ExceptionMonitor.add(e);

		}

	}

	@Override
	public void actionPerformed(ActionEvent e) {

		try {

			if (e.getSource() == optionCheckBox) {

				updateResult(true);

			} else if ((e.getSource() == widthField) || (e.getSource() == heightField)) {

				updateResult(true);

			} else if (e.getSource() == firstButton) {

				refreshColumnNames();

			} else if (e.getSource() == secondButton) {

				refreshView();

			}

		} catch (Exception ex) {

			ExceptionMonitor.add(ex);

		}
	}

	private static final String[] strings;

	// Decodes the string table: two packed parts, each made of length-prefixed pieces
	static {
		String[] decoded = new String[16];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		char partLength = '\u000f';
		int offset = -1;
		int key = 81;
		boolean secondPart = false;
		while (true) {
			offset++;
			if (packedLength == 0) break;
			char[] chars = packed.substring(offset, offset + partLength).toCharArray();
			for (int index = 0; index < chars.length; index++) {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 64;
					break;
				case 1:
					mask = 2;
					break;
				case 2:
					mask = 90;
					break;
				case 3:
					mask = 110;
					break;
				case 4:
					mask = 113;
					break;
				case 5:
					mask = 80;
					break;
				default:
					mask = 22;
					break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			offset += partLength;
			if (offset < packedLength) {
				partLength = packed.charAt(offset);
				continue;
			}
			if (secondPart) {
				break;
			}
			packed = "";
			packedLength = packed.length();
			partLength = '\u0019';
			offset = -1;
			key = 5;
			secondPart = true;
		}
		strings = decoded;
	}

}
