package com.BrasaLin.Windows.Refraction.Picking;

import com.PecosCore.Data.Column_Long;
import com.PecosCore.Data.TraceTable.Huge.ITraceTable;
import com.PecosCore.Data.TraceTable.ITraceTableScannerMonitor;
import com.PecosCore.Ensemble.Ensemble;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.GenericObjectListener;
import com.PecosCore.Shared.SharedApplicationData;
import com.PecosCore.Tools.Tools_FontChanger;
import com.PecosCore.Tools.Tools_Widget;
import com.PecosCore.Windows.Shared.GridLayoutWidget;
import com.PecosCore.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TraceTable.AbstractTraceScanner;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

public class TracePickingWidget extends LinearLayoutWidget implements
		ActionListener, ItemListener, ListSelectionListener, GenericObjectListener.Listener, ITraceTableScannerMonitor {
	
	protected GenericObjectListener listener;

	public GenericObjectListener getListener() {
		return listener;
	}
	
	protected JComboBox<String> modeSelector;
	protected JLabel indexLabel;
	protected JButton previousButton, nextButton;
	protected JTable table;
	protected JTextField windowField, overlapField;
	protected JButton refreshButton;
	protected JProgressBar progressBar;
	protected JCheckBox autoRefreshBox;
	protected com.BrasaLin.Windows.Java2D.PlotPanel graphPanel;

	public com.BrasaLin.Windows.Java2D.PlotPanel getGraphPanel() {
		return graphPanel;
	}

	protected int currentRow;
	protected int currentColumn;
	protected int selectedIndex;
	protected RangeTableModel rowModel;
	protected RangeTableModel columnModel;

	protected long[] valueBuffer;

	public TracePickingWidget() {
		super(LinearLayoutWidget.Direction.Vertical, 0, null);

		// part of the class definition
		listener = new GenericObjectListener();

		// Layout initializations
		modeSelector = new JComboBox<String>();
		indexLabel = new JLabel(labels[7],SwingConstants.CENTER);
		previousButton = new JButton(labels[11]);
		nextButton = new JButton(labels[12]);
		table = new JTable();
		windowField = new JTextField(labels[4]);
		overlapField = new JTextField(labels[1]);
		refreshButton = new JButton(labels[0]);
		progressBar = new JProgressBar();
		autoRefreshBox = new JCheckBox(labels[14]);

		// Field initializations
		currentRow = -9999;
		currentColumn = -9999;
		selectedIndex = 0;
		rowModel = new RangeTableModel();
		columnModel = new RangeTableModel();
		valueBuffer = new long[200];
		updating = false;

		// Basic UI assembly
		try {
			LinearLayoutWidget selectorsHorizontal = createHorizontal(0,
					labels[3], 0);

			modeSelector.addItem(labels[15]);
			modeSelector.addItem(labels[2]);
			modeSelector.setSelectedIndex(0);
			modeSelector.addItemListener(this);
			selectorsHorizontal.addComponent(modeSelector,
					0);
			selectorsHorizontal.addComponent(indexLabel, 0);
			indexLabel.setPreferredSize(new Dimension(120, 12));
			previousButton = selectorsHorizontal
					.createButton(labels[13], this, 0);
			nextButton = selectorsHorizontal.createButton(labels[5], this, 0);
			selectorsHorizontal.addStretch(10);

			GridLayoutWidget settingsGrid = createGridLayoutWidget(0,
					labels[8], 0);
			settingsGrid.addSimple(0, new JLabel(labels[10]), windowField);
			settingsGrid.addSimple(1, new JLabel(labels[6]), overlapField);
			settingsGrid.addSimple(2, refreshButton, progressBar);
			settingsGrid.addSimple(3, new JLabel(""), autoRefreshBox);
			refreshButton.addActionListener(this);
			autoRefreshBox.setSelected(true);
			autoRefreshBox.setToolTipText(labels[9]);

			addComponent(new JScrollPane(table), 10);
			table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			table.getSelectionModel().addListSelectionListener(this);

			graphPanel = new com.BrasaLin.Windows.Java2D.PlotPanel(false);
			addComponent(graphPanel, 0);

			Tools_FontChanger.changeSizeOfFont(this, -2, null, true);

		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}

	}

	// loads the traces of one offset range into the ensemble
	protected void loadTraces(Ensemble e, TraceRange brTraces) {
		try {
			if (brTraces.count < 1)
				return;

			if (valueBuffer.length < brTraces.count)
				// grow the buffer with some headroom
				valueBuffer = new long[brTraces.count + 100];

			for (int i = 0; i < brTraces.count; i++)
				valueBuffer[i] = brTraces.values.getLong(i);

			try {
				if (SharedApplicationData.singleton().appFrame() != null)
						SharedApplicationData.singleton().appFrame()
								.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			RefractionContext.getInstance().ensemble_Indices(e, valueBuffer, brTraces.count,
					true);
			try {
				if (SharedApplicationData.singleton().appFrame() != null)
						SharedApplicationData.singleton().appFrame()
								.setCursor(Cursor.getDefaultCursor());
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	public void loadColumnTrace(Ensemble e, boolean useMessageTrain) {
		try {
			selectedIndex = Math.max(selectedIndex, 0);
			selectedIndex = Math.min(selectedIndex, columnModel.buckets.size() - 1);
			if (selectedIndex < 0)
				return;

			loadTraces(e, columnModel.buckets.get(selectedIndex));
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	public void loadRowTrace(Ensemble e, boolean useMessageTrain) {

		try {
			selectedIndex = Math.max(selectedIndex, 0);
			selectedIndex = Math.min(selectedIndex, rowModel.buckets.size() - 1);
			if (selectedIndex < 0)
				return;

			loadTraces(e, rowModel.buckets.get(selectedIndex));
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	public void updateTraces(Ensemble e, boolean useMessageTrain) {

		try {
			e.clearTraces(false);

			if (modeSelector.getSelectedIndex() == 0)
				loadRowTrace(e, useMessageTrain);
			else
				loadColumnTrace(e, useMessageTrain);

			try {
				if (useMessageTrain)
					listener.broadcast(this, null);

			} catch (Exception ex) {
				ExceptionMonitor.add(ex);
			}

		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}

		// restore the single selection index of the picking row/column
		try {
			updating = true;

			if (selectedIndex >= 0)
				table.getSelectionModel().setSelectionInterval(selectedIndex,
						selectedIndex);

		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}

		updating = false;
	}

	public void setIndices(int row, int column, boolean useMessageTrain) {

		try {
			currentRow = row;
			currentColumn = column;
			updating = true;

			rowModel.buckets.clear();
			columnModel.buckets.clear();

			if (autoRefreshBox.isSelected() || useMessageTrain)
				refresh();

			if (modeSelector.getSelectedIndex() == 0) {
				indexLabel.setText(Integer.toString(currentRow));
				table.setModel(rowModel);
			} else {
				indexLabel.setText(Integer.toString(currentColumn));
				table.setModel(columnModel);
			}

			updating = false;
			listener.broadcast(this, null);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
		updating = false;
	}

	public void selectPrevious() {

		try {
			if (modeSelector.getSelectedIndex() == 0) {
				if (rowModel.buckets.size() < 1)
					return;

				if (selectedIndex >= 1) {
					selectedIndex--;
					table.getSelectionModel().setSelectionInterval(selectedIndex,
							selectedIndex);
				} else
					return;

				getListener().broadcast(this, null);

			} else {
				if (columnModel.buckets.size() < 1)
					return;

				if (selectedIndex >= 1) {
					selectedIndex--;
					table.getSelectionModel().setSelectionInterval(selectedIndex,
							selectedIndex);
				} else
					return;
				getListener().broadcast(this, null);

			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	public void selectNext() {

		try {
			if (modeSelector.getSelectedIndex() == 0) {
				if (rowModel.buckets.size() < 1)
					return;

				if (selectedIndex < rowModel.buckets.size() - 1) {
					selectedIndex++;
					table.getSelectionModel().setSelectionInterval(selectedIndex,
							selectedIndex);
				} else
					return;
				getListener().broadcast(this, null);

			} else {
				if (columnModel.buckets.size() < 1)
					return;

				if (selectedIndex < columnModel.buckets.size() - 1) {
					selectedIndex++;
					table.getSelectionModel().setSelectionInterval(selectedIndex,
							selectedIndex);
				} else
					return;
				getListener().broadcast(this, null);

			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	protected class TraceRange {
		public double start;
		public double end;
		public int count;
		public Column_Long values;

		public TraceRange(double start, double end) {
			count = 0;
			values = new Column_Long();

			this.start = start;
			this.end = end;
		}

		public void addValue(long value) {

			try {
				values.putLong(count, value);
				count++;
			} catch (Exception ex) {
				ExceptionMonitor.add(ex);
			}
		}

	}

	protected class TraceSampler extends AbstractTraceScanner {

		protected double lowerBound;

		protected double upperBound;

		public TraceSampler(double windowSize, double percentOverlap) {
			try {
				rowModel.bucketWidth = windowSize;
				rowModel.overlapPercent = percentOverlap;
				rowModel.offset = 0;
				rowModel.buckets.clear();

				columnModel.bucketWidth = windowSize;
				columnModel.overlapPercent = percentOverlap;
				columnModel.offset = 0;
				columnModel.buckets.clear();
			} catch (Exception ex) {
				ExceptionMonitor.add(ex);
			}
		}

		@Override
		public void processRow() throws Exception {

			try {
				offset = Math.abs(offset);

				if (currentRow == shotNumber)
					rowModel.addSample(offset, rowIndex);

				if (currentColumn == receiverNumber)
					columnModel.addSample(offset, rowIndex);
			} catch (Exception ex) {
				ExceptionMonitor.add(ex);
				throw ex;
			}

		}

		@Override
		public void finish() throws Exception {

		}

	}

	protected class RangeTableModel extends AbstractTableModel {

		public ArrayList<TraceRange> buckets = new ArrayList<TraceRange>();

		public double offset = 0;

		public double bucketWidth = 100;

		public double overlapPercent = 25;

		private static final String[] columnLabels;

		// decodes the XOR-encoded column label strings
		static {
			String[] decoded = new String[6];
			int count = 0;
			String encoded = "";
			int encodedLength = "".length();
			char segmentLength = '\n';
			int position = -1;
			decode: while (true) {
				int mask = 127;
				position++;
				if (encodedLength == 0) { columnLabels = decoded; break decode; }
				String segment = encoded.substring(position, position + segmentLength);
				int state = -1;
				while (true) {
					char[] chars = segment.toCharArray();
					for (int i = 0; i < chars.length; i++) {
						int key;
						switch (i % 7) {
							case 0:
								key = 57;
								break;
							case 1:
								key = 93;
								break;
							case 2:
								key = 55;
								break;
							case 3:
								key = 82;
								break;
							case 4:
								key = 73;
								break;
							case 5:
								key = 34;
								break;
							default:
								key = 91;
								break;
						}
						chars[i] = (char) (chars[i] ^ (mask ^ key));
					}
					String text = new String(chars).intern();
					switch (state) {
						case 0:
							decoded[count++] = text;
							if ((position += segmentLength) < encodedLength) {
								segmentLength = encoded.charAt(position);
								break;
							}
							columnLabels = decoded;
							break decode;
						default:
							decoded[count++] = text;
							if ((position += segmentLength) < encodedLength) {
								segmentLength = encoded.charAt(position);
								continue decode;
							}
							encoded = "";
							encodedLength = "".length();
							segmentLength = '\u0005';
							position = -1;
							break;
					}
					mask = 57;
					position++;
					segment = encoded.substring(position, position + segmentLength);
					state = 0;
				}
			}
		}

		public void addSample(double offset, long rowIndex) {

			try {
				double width = (bucketWidth * (1.0 - 0.01 * overlapPercent));

				while (offset >= this.offset) {
					buckets.add(new TraceRange(this.offset, this.offset
							+ bucketWidth));
					this.offset += width;
				}

				int centerIndex = (int) (offset / width);

				for (int index = (int) ((offset - bucketWidth) / width); index <= centerIndex + 1; index++)
					addToBucket(index, offset, rowIndex);

			} catch (Exception ex) {
				ExceptionMonitor.add(ex);
			}
		}

		protected void addToBucket(int index, double offset, long rowIndex) {

			try {
				if (index < 0 || index >= buckets.size())
					return;

				TraceRange bucket = buckets.get(index);

				if (offset >= bucket.start && offset <= bucket.end)
					bucket.addValue(rowIndex);
			} catch (Exception ex) {
				ExceptionMonitor.add(ex);
			}

		}

		@Override
		public String getColumnName(int column) {

			try {
				if (column == 0)
					return columnLabels[0];
				else if (column == 1)
					return columnLabels[2];
				else if (column == 2)
					return columnLabels[3];
				else
					return columnLabels[1];

			} catch (Exception ex) {
				ExceptionMonitor.add(ex);
			}

			return columnLabels[4];
		}

		@Override
		public int getRowCount() {
			return buckets.size();
		}

		@Override
		public int getColumnCount() {
			return 3;
		}

		@Override
		public Object getValueAt(int row, int col) {

			try {
				if (row >= buckets.size())
					return "";

				if (col == 0)
					return Integer.toString((int) buckets.get(row).start);
				else if (col == 1)
					return Integer.toString((int) buckets.get(row).end);
				else if (col == 2)
					return Integer.toString(buckets.get(row).count);
				else
					return columnLabels[5];
			} catch (Exception ex) {
				ExceptionMonitor.add(ex);
			}

			return columnLabels[5];
		}
	}

	protected boolean updating;

	@Override
	public void itemStateChanged(ItemEvent e) {

		try {
			if (e.getSource() != modeSelector)
				return;

			if (modeSelector.getSelectedIndex() == 0) {
				indexLabel.setText(Integer.toString(currentRow));
				table.setModel(rowModel);
			} else {
				indexLabel.setText(Integer.toString(currentColumn));
				table.setModel(columnModel);
			}
			listener.broadcast(this, null);

		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {

		try {
			if (e.getSource() == refreshButton)
				refresh();
			else if (e.getSource() == previousButton) {
				if (modeSelector.getSelectedIndex() == 0)
					setIndices(currentRow - 1, currentColumn, true);
				else
					setIndices(currentRow, currentColumn - 1, true);
			} else if (e.getSource() == nextButton)
				if (modeSelector.getSelectedIndex() == 0)
					setIndices(currentRow + 1, currentColumn, true);
				else
					setIndices(currentRow, currentColumn + 1, true);

		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	protected void refresh() {

		try {
			//try to change cursor only if apFrame is not null
			try {
				if (SharedApplicationData.singleton().appFrame() != null)
						SharedApplicationData.singleton().appFrame()
								.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			double windowSize = Tools_Widget.extractDouble(windowField,
					100, 1, 5000);
			double overlap = Tools_Widget.extractDouble(
					overlapField, 25, 0, 80);
		
			// collect row and column samples and models in a
			// single pass
			TraceSampler sampler = new TraceSampler(windowSize, overlap);

			RefractionContext currentContext = RefractionContext.getInstance();
			ITraceTable t = currentContext.getTraceSource().traceTable();
			sampler.scan(t, this);

			if (modeSelector.getSelectedIndex() == 0)
				table.setModel(rowModel);
			else
				table.setModel(columnModel);

			// notify the table view of the new model data
			rowModel.fireTableDataChanged();
			columnModel.fireTableDataChanged();

		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
		try {
			if (SharedApplicationData.singleton().appFrame() != null)
					SharedApplicationData.singleton().appFrame()
							.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void handleGenericObjectListener(Object sender, Object parameter) {

		try {
			if (sender == null)
				return;

		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public void setPercentDone(double percent) {
	}

	public void setMessage(String message) {
	}

	@Override
	public void valueChanged(ListSelectionEvent e) {

		try {
			if (e.getSource() != table.getSelectionModel())
				return;

			if (!updating) {
				selectedIndex = table.getSelectedRow();
				listener.broadcast(this, null);
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	private static final String[] labels;

	// decodes the XOR-encoded label strings
	static {
		String[] decoded = new String[16];
		int count = 0;
		String encoded = "";
		int encodedLength = "".length();
		char segmentLength = '\u000f';
		int position = -1;
		decode: while (true) {
			int mask = 79;
			position++;
			if (encodedLength == 0) { labels = decoded; break decode; }
			String segment = encoded.substring(position, position + segmentLength);
			int state = -1;
			while (true) {
				char[] chars = segment.toCharArray();
				for (int i = 0; i < chars.length; i++) {
					int key;
					switch (i % 7) {
						case 0:
							key = 114;
							break;
						case 1:
							key = 126;
							break;
						case 2:
							key = 81;
							break;
						case 3:
							key = 43;
							break;
						case 4:
							key = 101;
							break;
						case 5:
							key = 24;
							break;
						default:
							key = 77;
							break;
					}
					chars[i] = (char) (chars[i] ^ (mask ^ key));
				}
				String text = new String(chars).intern();
				switch (state) {
					case 0:
						decoded[count++] = text;
						if ((position += segmentLength) < encodedLength) {
							segmentLength = encoded.charAt(position);
							break;
						}
						labels = decoded;
						break decode;
					default:
						decoded[count++] = text;
						if ((position += segmentLength) < encodedLength) {
							segmentLength = encoded.charAt(position);
							continue decode;
						}
						encoded = "";
						encodedLength = "".length();
						segmentLength = '\u0018';
						position = -1;
						break;
				}
				mask = 49;
				position++;
				segment = encoded.substring(position, position + segmentLength);
				state = 0;
			}
		}
	}

}
