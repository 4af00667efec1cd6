package com.BrasaLin.Ensemble.Worker.Picker;

import com.PecosCore.Ensemble.Ensemble;
import com.PecosCore.Ensemble.Worker.EnsembleWorker_Base;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.GenericObjectListener;
import com.PecosCore.Tools.Tools_FontChanger;
import com.PecosCore.Tools.Tools_Widget;
import com.PecosCore.Windows.Java2D.Java2D_PointSymbol;
import com.PecosCore.Windows.Parameter.IParameterWidgetListener;
import com.PecosCore.Windows.Parameter.SliderWidget;
import com.PecosCore.Windows.Shared.GridLayoutWidget;
import com.PecosCore.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.AppState;
import com.BrasaLin.Refraction.PickConfig;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Ensemble.EnsemblePickHelper;
import com.BrasaLin.Windows.Refraction.Picking.RefractionModeComboBox;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

public class PickerWorker4
		extends EnsembleWorker_Base
		implements IParameterWidgetListener, ActionListener, ItemListener, GenericObjectListener.Listener {
	protected Ensemble pickedEnsemble = null;
	protected float[] values = null;

	private static int[] state;
	private static final String[] strings;

	// decodes the string table used by this class
	static {
		String[] decoded = new String[59];
		int[] initialState = new int[5];
		int count = 0;
		setState(initialState);
		String encoded = "";
		int encodedLength = ""
				.length();
		char chunkLength = '\u001f';
		int position = -1;
		outer: while (true) {
			int salt = 96;
			position++;
			if (encodedLength == 0) { strings = decoded; break outer; }
			String chunk = encoded.substring(position, position + chunkLength);
			int pass = -1;
			while (true) {
				int mode = pass;
				char[] chars = chunk.toCharArray();
				int charCount = chars.length;
				int saltValue = salt;
				int index = 0;
				while (true) {
					if (charCount <= index) {
						String value = new String(chars).intern();
						switch (mode) {
							case 0:
								decoded[count++] = value;
								if ((position += chunkLength) < encodedLength) {
									chunkLength = encoded.charAt(position);
									break;
								}
								strings = decoded;
								break outer;
							default:
								decoded[count++] = value;
								if ((position += chunkLength) < encodedLength) {
									chunkLength = encoded.charAt(position);
									continue outer;
								}
								encoded = "";
								encodedLength = "".length();
								chunkLength = '\u0006';
								position = -1;
								break;
						}
						salt = 3;
						position++;
						chunk = encoded.substring(position, position + chunkLength);
						pass = 0;
						break;
					}
					char current = chars[index];
					int key;
					switch (index % 7) {
						case 0:
							key = 9;
							break;
						case 1:
							key = 52;
							break;
						case 2:
							key = 127;
							break;
						case 3:
							key = 32;
							break;
						case 4:
							key = 56;
							break;
						case 5:
							key = 68;
							break;
						default:
							key = 43;
							break;
					}
					chars[index] = (char) (current ^ (saltValue ^ key));
					index++;
				}
			}
		}
	}

	public PickerWorker4() {
		columnName = strings[12];
		try {
			enabled = true;
			displayName = strings[14];
			category = strings[27];
			description = strings[47];
		} catch (Exception exception) {
			ExceptionMonitor.add(exception);
		}
	}

	@Override
	public String uniqueID() {
		return strings[46];
	}

	public void handleParameterWidgetChanged(Object slider) {
		try {
			storeParameters(true);
		} catch (Exception exception) {
			ExceptionMonitor.add(exception);
		}
	}

	@Override
	public void getParametersFromWidget() {
		try {
			if (tabbedPane == null)
				return;
			storeParameters(false);
		} catch (Exception exception) {
			ExceptionMonitor.add(exception);
		}
	}

	@Override
	public boolean hasEditorWidget() {
		return true;
	}

	protected JTabbedPane tabbedPane;
	protected SliderWidget thresholdSlider;
	protected JTextField pickNameField;
	protected RefractionModeComboBox modeCombo;
	protected JButton runButton;
	protected JCheckBox overlayCheckBox;
	protected JCheckBox radiusEnabledCheckBox;
	protected JTextField radiusField;
	protected JCheckBox limitCheckBox;
	protected JTextField limitField;
	protected JCheckBox filterCheckBox;
	protected JTextField minField;
	protected JTextField maxField;

	public boolean manualOnly = false;

	@Override
	public JComponent editorWidget() throws Exception {
		int[] state = getState();
		try {
			if (tabbedPane == null) {
				RefractionContext context = RefractionContext.getInstance();
				boolean isGui = context.isDeveloperMode();

				// main
				tabbedPane = new JTabbedPane();
				{
					LinearLayoutWidget layout = LinearLayoutWidget.vert(3, null);
					tabbedPane.addTab(strings[17], layout);

					// picking
					{
						// threshold
						{
							double value = parameters.double_get(strings[31], 0.8);
							thresholdSlider = new SliderWidget(
									this,
									null,
									strings[31],
									0,
									value,
									0.01,
									1.0);
							thresholdSlider.setRangeLocked(false);
							Tools_FontChanger.changeSizeOfFont(thresholdSlider, -1, null, true);
							layout.addComponent(thresholdSlider, 0);
						}

						// pick name
						pickNameField = new JTextField(strings[49]);
						pickNameField.addActionListener(this);
						pickNameField.setEnabled(false);

						modeCombo = new RefractionModeComboBox();
						modeCombo.getListener().addListener(this);

						LinearLayoutWidget subLayout = layout.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, strings[26], 0);
						LinearLayoutWidget layoutRow = subLayout.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, null, 0);
						layoutRow.addComponent(new JLabel(strings[28]), 0);
						layoutRow.addComponent(pickNameField, 10);
						layoutRow.addComponent(new JLabel(strings[6]), 0);
						layoutRow.addComponent(modeCombo, 0);

						// pick
						{
							String label = "";
							if (isGui) {
								label = strings[3];
								if (state == null) {
									label = strings[15];
								}
							} else {
								label = strings[15];
							}
							runButton = layout.createButton(label, this, 0);
						}
					}

					layout.addStretch(10);
				}

				// settings
				if (isGui) {
					LinearLayoutWidget layout = LinearLayoutWidget.vert(3, null);
					tabbedPane.addTab(strings[37], layout);

					// radius
					{
						// enabled
						{
							radiusEnabledCheckBox = new JCheckBox(strings[35]);
							boolean value = parameters.bool_get(strings[18], false);
							radiusEnabledCheckBox.setSelected(value);
							radiusEnabledCheckBox.addActionListener(this);
						}

						// text field
						{
							double value = parameters.double_get(strings[20], 200.0);

							radiusField = new JTextField(Double.toString(value));
							radiusField.addActionListener(this);
						}

						LinearLayoutWidget subLayout = layout.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, strings[24], 0);
						subLayout.addComponent(new JLabel(strings[11]), 0);
						subLayout.addComponent(radiusField, 10);
						subLayout.addComponent(radiusEnabledCheckBox, 0);
					}

					// time limit
					{
						// combo
						{
							limitCheckBox = new JCheckBox(strings[1]);
							limitCheckBox.addActionListener(this);
							boolean limitEnabled = parameters.bool_get(strings[10], false);
							limitCheckBox.setSelected(limitEnabled);
						}

						// value
						{
							limitField = new JTextField();
							limitField.addActionListener(this);
							limitField.setText(strings[56]);
							if (parameters.double_exists(strings[34])) {
								double limit = parameters.double_get(strings[34], 100.0);
								limitField.setText(Double.toString(limit));
							}
						}

						LinearLayoutWidget subLayout = layout.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, strings[25], 0);
						subLayout.addComponent(limitCheckBox, 0);
						subLayout.addComponent(limitField, 10);
						limitField.setEditable(limitCheckBox.isSelected());
						limitField.setEnabled(limitCheckBox.isSelected());
					}

					// output
					{
						LinearLayoutWidget subLayout = layout.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, strings[4], 0);

						// overlay
						{
							overlayCheckBox = new JCheckBox(strings[52]);
							boolean value = parameters.bool_get(strings[8], false);
							overlayCheckBox.setSelected(value);
							overlayCheckBox.addActionListener(this);
						}
						subLayout.addComponent(overlayCheckBox, 0);
						subLayout.addComponent(new JLabel(strings[45]), 0);
					}

					layout.addStretch(10);
				}

				// filter
				{
					LinearLayoutWidget layout = LinearLayoutWidget.vert(3, null);
					tabbedPane.addTab(strings[23], layout);

					GridLayoutWidget grid = layout.createGridLayoutWidget(0, strings[0], 0);
					int row = 0;
					filterCheckBox = new JCheckBox(strings[38]);
					filterCheckBox.setSelected(parameters.bool_get(strings[36], false));
					grid.addComponent(filterCheckBox, row, 1, 1.0, 10.0);
					row++;
					minField = new JTextField(parameters.string_get(strings[54], ""));
					maxField = new JTextField(parameters.string_get(strings[40], strings[57]));
					grid.addSimple(row++, new JLabel(strings[29]), minField);
					grid.addSimple(row++, new JLabel(strings[51]), maxField);

					layout.addStretch(10);
				}
				Tools_FontChanger.changeSizeOfFont(tabbedPane, -2, null, true);
			}
			return tabbedPane;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	public void reloadEditorWidgetFromParams() {
	}

	public void markDirty() {
		try {
			parameters.bool_put(strings[39], true);
		} catch (Exception exception) {
			ExceptionMonitor.add(exception);
		}
	}

	public void handleGenericObjectListener(Object source_, Object parameter_) {
		try {
			if (source_ == modeCombo) {
				if (AppState.getInstance().autoPick) {
					broadcast(this, strings[30]);
				}
			}
		} catch (Exception exception) {
			ExceptionMonitor.add(exception);
		}
	}

	protected void storeParameters(boolean broadcast) {
		try {
			parameters.double_put(
				strings[31],
				thresholdSlider.getDoubleValue());

			parameters.string_put(
				strings[22],
				pickNameField.getText());

			parameters.bool_put(
				strings[36],
				filterCheckBox.isSelected());

			parameters.double_put(
				strings[54],
				Tools_Widget.extractDouble(
					minField,
					0.0,
					0.0,
					1000000.0));

			parameters.double_put(
				strings[40],
				Tools_Widget.extractDouble(
					maxField,
					0.0,
					0.0,
					1000000.0));

			if (overlayCheckBox != null) {
				parameters.bool_put(
					strings[8],
					overlayCheckBox.isSelected());
			}

			if (radiusEnabledCheckBox != null) {
				parameters.bool_put(
					strings[18],
					radiusEnabledCheckBox.isSelected());
			}
			if (radiusField != null) {
				parameters.double_put(
					strings[20],
					Tools_Widget.extractDouble(
						radiusField,
						200.0,
						1.0,
						1000.0));
			}
			if (limitCheckBox != null) {
				parameters.bool_put(
					strings[10],
					limitCheckBox.isSelected());
				parameters.double_put(
					strings[34],
					Tools_Widget.extractDouble(
						limitField,
						100.0,
						0.0,
						200000.0));
				limitField.setEditable(limitCheckBox.isSelected());
				limitField.setEnabled(limitCheckBox.isSelected());
			}

			if (broadcast) {
				broadcast(this, strings[19]);
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public String getColumnName() {
		try {
			return strings[2];
		} catch (Exception exception) {
			ExceptionMonitor.add(exception);
		}
		return "";
	}

	@Override
	public void itemStateChanged(ItemEvent event) {
		try {
			boolean reBroadcast = true;
			storeParameters(reBroadcast);
		} catch (Exception exception) {
			ExceptionMonitor.add(exception);
		}
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		try {
			if (runButton == event.getSource()) {
				manualOnly = false;

				boolean reBroadcast = false;
				storeParameters(reBroadcast);

				broadcast(this, strings[50]);
			} else {
				boolean reBroadcast = true;
				storeParameters(reBroadcast);
			}
		} catch (Exception exception) {
			ExceptionMonitor.add(exception);
		}
	}

	protected String columnName;

	protected void work(Ensemble inputEnsemble) throws Exception {
		try {
			// filter
			boolean filterEnabled = false;
			double filterMin = 0.0;
			double filterMax = 100000.0;
			boolean isGeoSpark = getIsRunningInGeoSpark();
			try {
				// execute filter
				if (filterSettings != null) {
					if (filterSettings.enabled) {
						filterEnabled = parameters.bool_get(strings[36], false);
						filterMin = parameters.double_get(strings[54], 0.0);
						filterMax = parameters.double_get(strings[40], 0.0);
						if (filterEnabled) {
							inputEnsemble
								.filter(
									strings[55],
									strings[7],
									filterMin,
									filterMax);
						}
					}
				}
			} catch (Exception exception) {
				throw exception;
			}

			// create the plot?
			boolean hasPlotWidget = false;
			if (isGeoSpark == false) {
				RefractionContext context = RefractionContext.getInstance();
				if (context.isDeveloperMode()) {
					hasPlotWidget = true;
				}
			}

			// get arrival picks
			this.pickedEnsemble = inputEnsemble;
			boolean createPlot = parameters.bool_get(strings[8], false);
			String pickName = strings[49];
			parameters.string_get(strings[32], PickConfig.Peak.name());
			parameters.bool_get(strings[5], false);
			{
				double percent = parameters.double_get(strings[31], 0.8);
				percent = Math.max(percent, 0.01);
				percent = Math.min(percent, 0.99);

				boolean radiusEnabled = false;
				radiusEnabled = parameters.bool_get(strings[18], radiusEnabled);

				double radius = 200.0;
				radius = parameters.double_get(strings[20], radius);

				PickConfig config = AppState.getInstance().getPickConfig();
				try {
					EnsemblePickHelper.pickArrivals(
						inputEnsemble,
						pickName,
						config,
						(float) percent,
						radiusEnabled,
						0.0F,
						(float) radius,
						filterEnabled,
						filterMin,
						filterMax);
					if (createPlot) {
						EnsemblePickHelper.overlayPicks(inputEnsemble, pickName, config);
					}
				} catch (Exception exception) {
					throw exception;
				}
			}

			// remove picks
			if (parameters.bool_get(strings[10], false)) {
				double limit = 100.0;
				limit = parameters.double_get(strings[34], limit);
				Ensemble ensemble = inputEnsemble;
				float high = 0.0f;
				high = (float) limit;
				EnsemblePickHelper.applyRange(
					ensemble,
					pickName,
					0.0f,
					high);
			}

			// plot the picks
			try {
				inputEnsemble.pickPlotData().addRequiredPick(pickName);
				if (hasPlotWidget == false) {
					inputEnsemble.pickPlotData().add(
						pickName, // key
						Color.red, // color_
						9, // strokeWidth
						Java2D_PointSymbol.FilledOval);
				}
			} catch (Exception exception) {
				throw exception;
			}

			// replace outputs
			this.pickColumnSet = true;
			pickColumnName = pickName;
		} catch (Exception exception) {
			ExceptionMonitor.add(exception);
			this.workSucceeded = false;
			this.errorMessage = exception.getMessage();
		}
	}

	public int outputCount() {
		return 1;
	}

	public boolean outputValid(int outputIndex) throws Exception {
		try {
			switch (outputIndex) {
				case 0:
					return pickedEnsemble != null;
			}
			return false;
		} catch (Exception exception) {
			throw exception;
		}
	}

	public String outputName(int outputIndex) throws Exception {
		try {
			switch (outputIndex) {
				case 0:
					return strings[48];
			}
		} catch (Exception exception) {
			throw exception;
		}
		return strings[33];
	}

	@Override
	public Ensemble output(int outputIndex) throws Exception {
		try {
			switch (outputIndex) {
				case 0:
					return pickedEnsemble;
			}
		} catch (Exception exception) {
			throw exception;
		}
		return null;
	}

	public static void setState(int[] state) {
		PickerWorker4.state = state;
	}

	public static int[] getState() {
		return state;
	}

}
