package com.BrasaLin.Windows.Geometry;

import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.GenericObjectListener;
import com.PecosCore.Windows.Shared.GridLayoutWidget;
import com.PecosCore.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Geometry.GeometryTableLoader;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.ASCII.AsciiFormat;
import com.BrasaLin.Windows.Shared.RadioButtonWidget;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JSplitPane;

public class GeometryCheckPanel extends JSplitPane implements GenericObjectListener.Listener, ActionListener {

	protected GeometryTableLoader geometry;
	protected JButton button;
	protected LinearLayoutWidget leftPanel;
	protected LinearLayoutWidget rightPanel;
	protected RadioButtonWidget topCheck;
	protected RadioButtonWidget bottomCheck;
	protected Color okColor = new Color(200, 255, 200);
	protected Color failColor = new Color(255, 200, 200);
	protected Color neutralColor = Color.LIGHT_GRAY;
	protected ArrayList<CheckRow> rows = new ArrayList<>();
	private static final String[] strings;

	// decodes the encrypted string table
	static {
		String[] decoded = new String[48];
		int count = 0;
		String encoded = "";
		int encodedLength = "".length();
		char chunkLength = '\u001b';
		int position = -1;
		decoding: while (true) {
			int key = 99;
			position++;
			if (encodedLength == 0) { strings = decoded; break decoding; }
			String chunk = encoded.substring(position, position + chunkLength);
			int pass = -1;
			while (true) {
				char[] chars = chunk.toCharArray();
				for (int index = 0; index < chars.length; index++) {
					int mask;
					switch (index % 7) {
					case 0:
						mask = 111;
						break;
					case 1:
						mask = 63;
						break;
					case 2:
						mask = 118;
						break;
					case 3:
						mask = 25;
						break;
					case 4:
						mask = 92;
						break;
					case 5:
						mask = 54;
						break;
					default:
						mask = 84;
						break;
					}
					chars[index] = (char) (chars[index] ^ (key ^ mask));
				}
				String value = new String(chars).intern();
				switch (pass) {
				case 0:
					decoded[count++] = value;
					if ((position += chunkLength) < encodedLength) {
						chunkLength = encoded.charAt(position);
						break;
					}
					strings = decoded;
					break decoding;
				default:
					decoded[count++] = value;
					if ((position += chunkLength) < encodedLength) {
						chunkLength = encoded.charAt(position);
						continue decoding;
					}
					encoded = "";
					encodedLength = "".length();
					chunkLength = '\u0017';
					position = -1;
					break;
				}
				key = 97;
				position++;
				chunk = encoded.substring(position, position + chunkLength);
				pass = 0;
			}
		}
	}

	public GeometryCheckPanel(GeometryTableLoader p_geometry) {
		super(HORIZONTAL_SPLIT);
		try {
			geometry = p_geometry;
			leftPanel = LinearLayoutWidget.vert(3, null);
			rightPanel = LinearLayoutWidget.vert(3, null);
			buildLayout();
			setLeftComponent(leftPanel);
			setRightComponent(rightPanel);
			isTopValid();
			isBottomValid();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	protected JComponent createSpacer(LinearLayoutWidget linearLayoutWidget) {
		try {
			LinearLayoutWidget spacer = LinearLayoutWidget.vert(0, null);
			spacer.addStretch(10);
			return spacer;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			return null;
		}
	}

	protected class CheckRow {

		public AsciiFormat check;

		public String category;
		public String item;
		public JLabel statusLabel;
		public JLabel valueLabel;

		public CheckRow(AsciiFormat p_check, String p_category, String p_item, GridLayoutWidget p_grid, int p_rowIndex, ArrayList<CheckRow> p_rows) {
			check = p_check;
			category = p_category;
			item = p_item;
			statusLabel = new JLabel("", JLabel.CENTER);
			valueLabel = new JLabel("", JLabel.CENTER);
			int flag = ControlFlag.get();
			valueLabel.setOpaque(true);
			JLabel label = new JLabel(item, JLabel.RIGHT);
			p_grid.addSimple(p_rowIndex, label, statusLabel, valueLabel);
			p_rows.add(this);
			if (flag == 0) {
				RefractionContext.setState(new int[3]);
			}
		}

		public boolean updateStatus(boolean p_valid) {
			try {
				if (!p_valid) {
					statusLabel.setText(statusTexts[1]);
					valueLabel.setText("");
					valueLabel.setBackground(neutralColor);
					return true;
				}
				statusLabel.setText(statusTexts[0]);
				if (check.contains(item)) {
					valueLabel.setText(statusTexts[3]);
					valueLabel.setBackground(okColor);
					return true;
				}
				valueLabel.setText(statusTexts[2]);
				valueLabel.setBackground(failColor);
				return false;
			} catch (Exception e) {
				ExceptionMonitor.add(e);
				return false;
			}
		}
		private static final String[] statusTexts;
		// decodes the encrypted status texts
		static {
			String[] decoded = new String[4];
			int count = 0;
			String encoded = "";
			int encodedLength = "".length();
			char chunkLength = '\u0003';
			int position = -1;
			decoding: while (true) {
				int key = 16;
				position++;
				if (encodedLength == 0) { statusTexts = decoded; break decoding; }
				String chunk = encoded.substring(position, position + chunkLength);
				int pass = -1;
				while (true) {
					char[] chars = chunk.toCharArray();
					for (int index = 0; index < chars.length; index++) {
						int mask;
						switch (index % 7) {
						case 0:
							mask = 85;
							break;
						case 1:
							mask = 81;
							break;
						case 2:
							mask = 47;
							break;
						case 3:
							mask = 68;
							break;
						case 4:
							mask = 69;
							break;
						case 5:
							mask = 13;
							break;
						default:
							mask = 15;
							break;
						}
						chars[index] = (char) (chars[index] ^ (key ^ mask));
					}
					String value = new String(chars).intern();
					switch (pass) {
					case 0:
						decoded[count++] = value;
						if ((position += chunkLength) < encodedLength) {
							chunkLength = encoded.charAt(position);
							break;
						}
						statusTexts = decoded;
						break decoding;
					default:
						decoded[count++] = value;
						if ((position += chunkLength) < encodedLength) {
							chunkLength = encoded.charAt(position);
							continue decoding;
						}
						encoded = "";
						encodedLength = "".length();
						chunkLength = '\t';
						position = -1;
						break;
					}
					key = 7;
					position++;
					chunk = encoded.substring(position, position + chunkLength);
					pass = 0;
				}
			}
		}

	}

	protected void createTopCheck() {
		try {
			topCheck = new RadioButtonWidget(LinearLayoutWidget.Direction.Vertical, strings[33], strings[47],
					strings[8], strings[34]);
			topCheck.getListeners().addListener(this);
			leftPanel.addComponent(topCheck, 0);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	protected void createBottomCheck() {
		try {
			bottomCheck = new RadioButtonWidget(LinearLayoutWidget.Direction.Vertical, strings[0], strings[2], strings[35],
					strings[38]);
			bottomCheck.getListeners().addListener(this);
			leftPanel.addComponent(bottomCheck, 0);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	protected CheckRow findRow(String category, String item) {
		int flag = ControlFlag.get();
		try {
			Iterator<CheckRow> iterator = rows.iterator();
			// the search only goes past the first row while the flag is set
			do {
				if (!iterator.hasNext()) {
					return null;
				}
				CheckRow row = iterator.next();
				if (row.category.equalsIgnoreCase(category) && row.item.equalsIgnoreCase(item))
					return row;
			} while (flag != 0);
			return null;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			return null;
		}
	}

	protected void buildRows() {
		try {
			AsciiFormat thirdTable = geometry.getAsciiTable(GeometryTableLoader.keyFlag);
			AsciiFormat firstTable = geometry.getAsciiTable(GeometryTableLoader.keyName);
			AsciiFormat secondTable = geometry.getAsciiTable(GeometryTableLoader.keyPath);

			GridLayoutWidget grid = leftPanel.createGridLayoutWidget(0, strings[7], 0);
			int rowIndex = 0;
			grid.addSimple(rowIndex++, new JLabel(" "), new JLabel(strings[42], JLabel.CENTER),
					new JLabel(strings[43], JLabel.CENTER));
			CheckRow row = new CheckRow(firstTable, strings[24], strings[11], grid, rowIndex++, rows);
			row = new CheckRow(firstTable, strings[24], strings[34], grid, rowIndex++, rows);
			row = new CheckRow(firstTable, strings[24], strings[16], grid, rowIndex++, rows);

			grid = leftPanel.createGridLayoutWidget(0, strings[45], 0);
			rowIndex = 0;
			grid.addSimple(rowIndex++, new JLabel(" "), new JLabel(strings[21], JLabel.CENTER),
					new JLabel(strings[37], JLabel.CENTER));
			row = new CheckRow(secondTable, strings[3], strings[11], grid, rowIndex++, rows);
			row = new CheckRow(secondTable, strings[3], strings[34], grid, rowIndex++, rows);
			row = new CheckRow(secondTable, strings[3], strings[16], grid, rowIndex++, rows);

			grid = leftPanel.createGridLayoutWidget(0, strings[22], 0);
			rowIndex = 0;
			grid.addSimple(rowIndex++, new JLabel(" "), new JLabel(strings[21], JLabel.CENTER),
					new JLabel(strings[37], JLabel.CENTER));
			row = new CheckRow(thirdTable, strings[14], strings[36], grid, rowIndex++, rows);
			row = new CheckRow(thirdTable, strings[14], strings[28], grid, rowIndex++, rows);
			row = new CheckRow(thirdTable, strings[14], strings[29], grid, rowIndex++, rows);
			row = new CheckRow(thirdTable, strings[14], strings[19], grid, rowIndex++, rows);
			row = new CheckRow(thirdTable, strings[14], strings[5], grid, rowIndex++, rows);
			row = new CheckRow(thirdTable, strings[14], strings[46], grid, rowIndex++, rows);
			row = new CheckRow(thirdTable, strings[14], strings[26], grid, rowIndex++, rows);
			row = new CheckRow(thirdTable, strings[14], strings[20], grid, rowIndex++, rows);
			row = new CheckRow(thirdTable, strings[14], strings[31], grid, rowIndex++, rows);
			row = new CheckRow(thirdTable, strings[14], strings[27], grid, rowIndex++, rows);
			row = new CheckRow(thirdTable, strings[14], strings[32], grid, rowIndex++, rows);

		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	protected boolean isTopValid() {
		try {
			boolean valid = true;
			boolean language;
			boolean testAll;
			try {
				language = topCheck.getSelectedIndex() == 0;
				testAll = topCheck.getSelectedIndex() == 0 || topCheck.getSelectedIndex() == 1;
			} catch (Exception e1) {
				throw e1;
			}
			if (!findRow(strings[4], strings[34]).updateStatus(true)) {
				valid = false;
			}
			if (!findRow(strings[24], strings[12]).updateStatus(testAll)) {
				valid = false;
			}
			if (!findRow(strings[24], strings[23]).updateStatus(language)) {
				valid = false;
			}
			if (!findRow(strings[18], strings[25]).updateStatus(true)) {
				valid = false;
			}
			if (!findRow(strings[14], strings[15]).updateStatus(true)) {
				valid = false;
			}
			if (!findRow(strings[14], strings[9]).updateStatus(testAll)) {
				valid = false;
			}
			if (!findRow(strings[14], strings[1]).updateStatus(language)) {
				valid = false;
			}
			return valid;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			return false;
		}
	}

	protected boolean isBottomValid() {
		try {
			boolean valid = true;
			boolean language;
			boolean testAll;
			try {
				language = bottomCheck.getSelectedIndex() == 0;
				testAll = bottomCheck.getSelectedIndex() == 0 || bottomCheck.getSelectedIndex() == 1;
			} catch (Exception e1) {
				throw e1;
			}
			if (!findRow(strings[10], strings[34]).updateStatus(true)) {
				valid = false;
			}
			if (!findRow(strings[3], strings[11]).updateStatus(testAll)) {
				valid = false;
			}
			if (!findRow(strings[3], strings[16]).updateStatus(language)) {
				valid = false;
			}
			if (!findRow(strings[14], strings[39]).updateStatus(testAll)) {
				valid = false;
			}
			if (!findRow(strings[14], strings[17]).updateStatus(language)) {
				valid = false;
			}
			if (!findRow(strings[14], strings[44]).updateStatus(true)) {
				valid = false;
			}
			if (!findRow(strings[14], strings[6]).updateStatus(true)) {
				valid = false;
			}
			if (!findRow(strings[14], strings[30]).updateStatus(true)) {
				valid = false;
			}
			if (!findRow(strings[14], strings[40]).updateStatus(true)) {
				valid = false;
			}
			if (!findRow(strings[14], strings[41]).updateStatus(true)) {
				valid = false;
			}

			return valid;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			return false;
		}
	}

	protected void buildLayout() {
		try {
			button = leftPanel.createButton(strings[13], this, 0);
			createTopCheck();
			createBottomCheck();
			buildRows();
			leftPanel.addStretch(11);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	protected JComponent createNestedSplitPane() {
		try {
			JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
			return split;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			return null;
		}
	}

	@Override public void handleGenericObjectListener(Object sender, Object e) {
		try {
			isTopValid();
			isBottomValid();
		} catch (Exception e1) {
			ExceptionMonitor.add(e1);
		}
	}

	@Override public void actionPerformed(ActionEvent e) {
		try {
			isTopValid();
			isBottomValid();
		} catch (Exception e1) {
			ExceptionMonitor.add(e1);
		}
	}

}
