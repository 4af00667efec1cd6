package com.BrasaLin.Windows.Refraction.Picking;

import com.PecosCore.Data.Table_Abstract;
import com.PecosCore.Data.TraceTable.Huge.ITraceTable;
import com.PecosCore.Data.TraceTable.ITraceTableScannerMonitor;
import com.PecosCore.Ensemble.Ensemble;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.GenericObjectListener;
import com.PecosCore.Tools.Tools_FontChanger;
import com.PecosCore.Tools.Tools_Widget;
import com.PecosCore.Windows.Shared.GridLayoutWidget;
import com.PecosCore.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TraceTable.AbstractTraceScanner;
import com.BrasaLin.Refraction.ColumnChecks;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Shared.ScrollTablePane;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

public class TracePickingWidget2 extends LinearLayoutWidget implements ActionListener, ListSelectionListener, ITraceTableScannerMonitor {

	protected TraceTableModel tableModel = new TraceTableModel();
	protected JTextField countField;
	protected JCheckBox flipCheck;
	protected JButton runButton;
	protected JProgressBar progressBar;
	protected JButton nextButton;
	protected JButton prevButton;
	protected boolean updating;
	protected boolean quiet;

	public Ensemble getEnsemble() {
		return ensemble;
	};

	public GenericObjectListener getListener() {
		return listener;
	};

	protected class TraceBin {
		public int polarity;
		public double startOffset;
		public double endOffset;
		public long[] traceIndices;
		public int traceCount;

		public TraceBin() {
			polarity = 1;
			traceCount = 0;
		}
	}

	protected class TraceScanner extends AbstractTraceScanner {
		protected double binWidth;
		public boolean mirrored;
		public ArrayList<TraceBin> bins;
		protected int phase;
		protected double[] shotProjections;
		protected double[] receiverProjections;
		protected double totalSpan;

		public TraceScanner() {
			binWidth = 100.0;
			mirrored = false;
			bins = new ArrayList<TraceBin>();
			phase = 0;
		}

		protected double[] projectCoordinates(double angle, Table_Abstract table) {
			try {
				int count = table.row_count();
				double[] result = new double[count];
				double x;
				double y;
				int colX = table.column_indexOfColumn(coordinateColumns[1]);
				int colY = table.column_indexOfColumn(coordinateColumns[0]);
				for (int i = 0; i < count; i++) {
					x = table.getDouble(i, colX);
					y = table.getDouble(i, colY);
					result[i] = x * Math.cos(angle) + y * Math.sin(angle);
				}
				return result;
			} catch (Exception e) {
				ExceptionMonitor.add(e);
			}
			return null;
		}

		public void setupBins(ITraceTableScannerMonitor monitor, double width) {
			try {
				bins.clear();
				binWidth = Math.max(10.0, width);

				RefractionContext context = RefractionContext.getInstance();
				ITraceTable table = context.getTraceSource().traceTable();

				double angle = ColumnChecks.profileAngle();
				shotProjections = projectCoordinates(angle, context.shotTable());
				receiverProjections = projectCoordinates(angle, context.receiverTable());

				// first pass measures the largest offset
				phase = 0;
				totalSpan = 0.0;
				this.scan(table, monitor);

				phase++;
				totalSpan += (binWidth);
				int count = (int) (totalSpan / binWidth);
				TraceBin bin;
				for (int i = 0; i < count; i++) {
					bin = new TraceBin();
					bin.startOffset = i * binWidth;
					bin.endOffset = bin.startOffset + binWidth;
					bins.add(bin);

					if (this.mirrored) {
						bin = new TraceBin();
						bin.polarity = -1;
						bin.startOffset = i * binWidth;
						bin.endOffset = bin.startOffset + binWidth;
						bins.add(bin);
					}
				}
				// second pass counts the traces per bin
				phase = 1;
				this.scan(table, monitor);

				for (TraceBin temp : this.bins) {
					if (temp.traceCount > 0) {
						temp.traceIndices = new long[temp.traceCount];
					}
					temp.traceCount = 0;
				}
				// third pass stores the trace indices
				phase = 2;
				this.scan(table, monitor);
			} catch (Exception e) {
				ExceptionMonitor.add(e);
			}
		}

		@Override
		public void processRow() throws Exception {
			try {
				if (phase == 0) {
					totalSpan = (Math.max(totalSpan, offset));
					return;
				}

				TraceBin bin;
				int index = (int) (offset / binWidth);
				bin = bins.get(index);
				if (this.mirrored) {
					index = (index * 2);
					double x = receiverProjections[rowReceiver] - shotProjections[rowShot];
					if (x < 0.0) {
						index++;
					}
					bin = bins.get(index);
				}

				if (phase == 1) {
					bin.traceCount++;
					return;
				}

				if (bin.traceCount < bin.traceIndices.length) {
					bin.traceIndices[bin.traceCount] = rowIndex;
					bin.traceCount++;
				}
			} catch (Exception e) {
				ExceptionMonitor.add(e);
			}
		}

		@Override
		public void finish() throws Exception {
		}

		private static final String[] coordinateColumns;
		static {
			String[] decoded = new String[2];
			int index = 0;
			String source = "";
			int total = "".length();
			char chunkLength = '\b';
			int pos = -1;
			while (true) {
				pos++;
				if (total == 0) { coordinateColumns = decoded; break; }
				char[] chars = source.substring(pos, pos + chunkLength).toCharArray();
				for (int k = 0; k < chars.length; k++) {
					int mask;
					switch (k % 7) {
						case 0:
							mask = 52;
							break;
						case 1:
							mask = 125;
							break;
						case 2:
							mask = 31;
							break;
						case 3:
							mask = 32;
							break;
						case 4:
							mask = 42;
							break;
						case 5:
							mask = 84;
							break;
						default:
							mask = 11;
							break;
					}
					chars[k] = (char) (chars[k] ^ (110 ^ mask));
				}
				decoded[index++] = new String(chars).intern();
				if ((pos += chunkLength) < total) {
					chunkLength = source.charAt(pos);
					continue;
				}
				coordinateColumns = decoded;
				break;
			}
		}
	}

	protected class TraceTableModel extends AbstractTableModel {
		public TraceScanner data = new TraceScanner();

		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			return false;
		}

		@Override
		public String getColumnName(int column) {
			try {
				if (column == 0)
					return columnLabels[4];
				if (column == 1)
					return columnLabels[7];
				if (column == 2)
					return columnLabels[5];
				if (column == 3)
					return columnLabels[3];
			} catch (Exception e) {
				ExceptionMonitor.add(e);
				return columnLabels[6];
			}
			return columnLabels[0];
		}

		@Override
		public int getRowCount() {
			return this.data.bins.size();
		}

		@Override
		public int getColumnCount() {
			return 4;
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			try {
				if ((rowIndex < 0) || (rowIndex >= this.data.bins.size())) {
					return columnLabels[8];
				}
				if (columnIndex == 0) {
					return Integer.toString((int) (0.5 + this.data.bins.get(rowIndex).startOffset));
				}
				if (columnIndex == 1) {
					return Integer.toString((int) (0.5 + this.data.bins.get(rowIndex).endOffset));
				}
				if (columnIndex == 2) {
					return Integer.toString(this.data.bins.get(rowIndex).traceCount);
				}
				if (columnIndex == 3) {
					if (!this.data.mirrored) {
						return columnLabels[10];
					}
					if (this.data.bins.get(rowIndex).polarity < 0) {
						return columnLabels[2];
					}
					return columnLabels[9];
				}
			} catch (Exception e) {
				ExceptionMonitor.add(e);
				return columnLabels[6];
			}
			return columnLabels[1];
		}

		private static final String[] columnLabels;

		static {
			String[] decoded = new String[11];
			int index = 0;
			String source = "";
			int total = "".length();
			char chunkLength = '\u0005';
			int pos = -1;
			outer: while (true) {
				int key = 41;
				pos++;
				if (total == 0) { columnLabels = decoded; break outer; }
				String chunk = source.substring(pos, pos + chunkLength);
				int pass = -1;
				while (true) {
					char[] chars = chunk.toCharArray();
					for (int k = 0; k < chars.length; k++) {
						int mask;
						switch (k % 7) {
							case 0:
								mask = 13;
								break;
							case 1:
								mask = 93;
								break;
							case 2:
								mask = 5;
								break;
							case 3:
								mask = 1;
								break;
							case 4:
								mask = 75;
								break;
							case 5:
								mask = 97;
								break;
							default:
								mask = 107;
								break;
						}
						chars[k] = (char) (chars[k] ^ (key ^ mask));
					}
					String value = new String(chars).intern();
					switch (pass) {
						case 0:
							decoded[index++] = value;
							if ((pos += chunkLength) < total) {
								chunkLength = source.charAt(pos);
								break;
							}
							columnLabels = decoded;
							break outer;
						default:
							decoded[index++] = value;
							if ((pos += chunkLength) < total) {
								chunkLength = source.charAt(pos);
								continue outer;
							}
							source = "";
							total = "".length();
							chunkLength = '\b';
							pos = -1;
							break;
					}
					key = 120;
					pos++;
					chunk = source.substring(pos, pos + chunkLength);
					pass = 0;
				}
			}
		}
	}

	protected ScrollTablePane table;
	protected Ensemble ensemble;
	protected GenericObjectListener listener;

	public TracePickingWidget2(boolean showPrev, boolean quietMode) {
		super(LinearLayoutWidget.Direction.Vertical, 0, null);

		countField = new JTextField(labels[5]);
		flipCheck = new JCheckBox(labels[7]);
		runButton = new JButton(labels[0]);
		progressBar = new JProgressBar();
		nextButton = new JButton(labels[10]);
		prevButton = new JButton(labels[11]);
		updating = true;
		quiet = false;
		table = new ScrollTablePane();
		ensemble = new Ensemble();
		listener = new GenericObjectListener();
		try {

			GridLayoutWidget grid;
			int col;

			this.quiet = quietMode;
			grid = this.createGridLayoutWidget(0, labels[8], 0);
			col = 0;
			grid.addSimple(col++, new JLabel(labels[4]), countField);
			grid.addSimple(col++, this.flipCheck, new JLabel(labels[1]));
			grid.addSimple(col++, this.runButton, this.progressBar);
			this.progressBar.setMaximum(100);

			if (showPrev) {
				grid = this.createGridLayoutWidget(0, labels[2], 0);
				col = 0;
				grid.addSimple(col++, this.prevButton, this.nextButton);

				this.nextButton.addActionListener(this);
				this.prevButton.addActionListener(this);
			}

			this.runButton.addActionListener(this);

			this.table.getTable().setSelectionMode(0);
			this.table.getTable().getSelectionModel().addListSelectionListener(this);
			this.table.getTable().setModel(this.tableModel);
			this.addComponent(this.table, 10);

			Tools_FontChanger.changeSizeOfFont(this, -2, null, true);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void valueChanged(ListSelectionEvent e) {
		try {
			if (this.updating) {
				return;
			}
			if (e.getSource() != this.table.getTable().getSelectionModel()) {
				return;
			}
			if (this.quiet) {
				this.listener.broadcast(this, null);
				return;
			}
			recompute();
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	public void recompute() {
		try {
			if (this.quiet) {
				return;
			}
			applySelection(this.ensemble, true);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public void applySelection(Ensemble ens, boolean notify) {
		try {
			int index = this.table.getTable().getSelectedRow();
			int count = this.tableModel.data.bins.size();

			ens.clearTraces(false);
			if ((index < 0) || (index >= count)) {
				return;
			}

			TraceBin bin = this.tableModel.data.bins.get(index);
			RefractionContext context = RefractionContext.getInstance();

			context.ensemble_Indices(ens, bin.traceIndices, bin.traceCount, true);
			ens.sortInt(0, labels[9], labels[3], labels[6], labels[12]);
			if (notify) {
				this.listener.broadcast(this, null);
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void setPercentDone(double value) {
		try {
			this.progressBar.setValue((int) value);
			this.progressBar.paintImmediately(0, 0, 600, 30);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public void setMessage(String msg) {
	}

	public void runScan() {
		try {
			this.updating = true;
			int count = Tools_Widget.extractInteger(this.countField, 50, 1, 5000);
			this.tableModel.data.mirrored = this.flipCheck.isSelected();
			this.tableModel.data.setupBins(this, count);

			this.progressBar.setValue(0);
			this.tableModel.fireTableStructureChanged();

			this.progressBar.setValue(0);
			this.tableModel.fireTableStructureChanged();
			this.table.getTable().setRowSelectionInterval(0, 0);
			this.updating = false;
			recompute();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public void selectNext(boolean fire) {
		try {
			int count = this.tableModel.data.bins.size();
			if (count < 1) {
				return;
			}

			int index = this.table.getTable().getSelectedRow();
			if (index >= count - 1) {
				return;
			}

			this.updating = true;
			this.table.getTable().setRowSelectionInterval(index + 1, index + 1);
			this.updating = false;
			if (fire) {
				recompute();
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public void selectPrevious(boolean fire) {
		try {
			int count = this.tableModel.data.bins.size();
			if (count < 1) {
				return;
			}

			int index = this.table.getTable().getSelectedRow();
			if (index < 1) {
				return;
			}

			this.updating = true;
			this.table.getTable().setRowSelectionInterval(index - 1, index - 1);
			this.updating = false;
			if (fire) {
				recompute();
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		try {
			if (e.getSource() == this.runButton) {
				runScan();
				return;
			}
			if (e.getSource() == this.prevButton) {
				selectPrevious(true);
				return;
			}
			if (e.getSource() != this.nextButton) {
				return;
			}
			selectNext(true);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	private static final String[] labels;
	static {
		String[] decoded = new String[13];
		int index = 0;
		String source = "";
		int total = "".length();
		char chunkLength = '\u000f';
		int pos = -1;
		outer: while (true) {
			int key = 40;
			pos++;
			if (total == 0) { labels = decoded; break outer; }
			String chunk = source.substring(pos, pos + chunkLength);
			int pass = -1;
			while (true) {
				char[] chars = chunk.toCharArray();
				for (int k = 0; k < chars.length; k++) {
					int mask;
					switch (k % 7) {
						case 0:
							mask = 2;
							break;
						case 1:
							mask = 53;
							break;
						case 2:
							mask = 103;
							break;
						case 3:
							mask = 111;
							break;
						case 4:
							mask = 49;
							break;
						case 5:
							mask = 79;
							break;
						default:
							mask = 82;
							break;
					}
					chars[k] = (char) (chars[k] ^ (key ^ mask));
				}
				String value = new String(chars).intern();
				switch (pass) {
					case 0:
						decoded[index++] = value;
						if ((pos += chunkLength) < total) {
							chunkLength = source.charAt(pos);
							break;
						}
						labels = decoded;
						break outer;
					default:
						decoded[index++] = value;
						if ((pos += chunkLength) < total) {
							chunkLength = source.charAt(pos);
							continue outer;
						}
						source = "";
						total = "".length();
						chunkLength = '\b';
						pos = -1;
						break;
				}
				key = 24;
				pos++;
				chunk = source.substring(pos, pos + chunkLength);
				pass = 0;
			}
		}
	}
}
