/*
 * Builds a vertical Swing panel for choosing a survey table and three of its columns from the
 * volume database, setting a velocity, a distance and a fit mode, and writing interpolated values
 * into ensemble trace headers. The survey list comes from the VolumeManager database, and choosing
 * a survey fills all three column combos with that table's column names. Any selection change
 * discards the cached GridInterpolator, which applyVelocityPicks rebuilds lazily from the table
 * that WellTableReader returns. Run, enable and slider changes only broadcast through the shared
 * GenericObjectListener, and outside code reacts by calling one of the two pick methods.
 * Exceptions are handed to ExceptionMonitor rather than thrown to callers.
 */
package com.BrasaLin.Windows.Volume.Stack;

import com.PecosCore.Data.Column_Abstract;
import com.PecosCore.Data.DataType;
import com.PecosCore.Data.Table_Abstract;
import com.PecosCore.Ensemble.Ensemble;
import com.PecosCore.Ensemble.EnsembleFirstBreakPickPlotData;
import com.PecosCore.Ensemble.EnsembleHeaderDictionary;
import com.PecosCore.Shared.GenericObjectListener;
import com.PecosCore.Tools.Tools_FontChanger;
import com.PecosCore.Windows.Java2D.Java2D_PointSymbol;
import com.PecosCore.Windows.Parameter.IParameterWidgetListener;
import com.PecosCore.Windows.Parameter.SliderWidget;
import com.PecosCore.Windows.Shared.ComboStringListWrapper;
import com.PecosCore.Windows.Shared.GridLayoutWidget;
import com.PecosCore.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Math.GridInterpolator;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Stack.TraceInterpolator;
import com.BrasaLin.Well.WellTableReader;
import com.BrasaLin.Windows.Shared.RadioButtonWidget;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class StackParameterWidget extends LinearLayoutWidget
		implements ListSelectionListener, ActionListener, GenericObjectListener.Listener, IParameterWidgetListener {
	/**
	 * Broadcasts this widget with a null payload when enable is toggled, Run is clicked or a
	 * slider changes; outside code subscribes through getListener.
	 */
	protected GenericObjectListener listener = new GenericObjectListener();

	protected JCheckBox enableCheckBox;

	protected ComboStringListWrapper surveyCombo;

	protected JButton refreshButton;

	protected ComboStringListWrapper lineCombo;
	protected ComboStringListWrapper shotCombo;
	protected ComboStringListWrapper channelCombo;

	protected SliderWidget velocitySlider;
	protected SliderWidget distanceSlider;
	protected RadioButtonWidget velocityFitWidget;

	protected JButton runButton;

	/**
	 * Set only by buildInterpolator and reset to null at the start of every rebuild, so
	 * computeWeightedPicks sees a table only after applyVelocityPicks or buildInterpolator has
	 * loaded one.
	 */
	protected Table_Abstract pickTable;
	/**
	 * Channel column name captured at the last rebuild; computeWeightedPicks uses it both as a
	 * header entry name and as a table column name.
	 */
	protected String timeColumn;

	/**
	 * Lazy cache: null means it must be rebuilt from the current selections before the next
	 * applyVelocityPicks.
	 */
	protected GridInterpolator interpolator;

	public StackParameterWidget() {
		super(Direction.Vertical, 3, null);

		enableCheckBox = new JCheckBox(StackParameterWidget.strings[2]);

		surveyCombo = new ComboStringListWrapper();
		refreshButton = new JButton(StackParameterWidget.strings[0]);

		lineCombo = new ComboStringListWrapper();
		shotCombo = new ComboStringListWrapper();
		channelCombo = new ComboStringListWrapper();

		// A failure anywhere in this block is only reported, so the widget can be left with some
		// components missing.
		try {
			JLabel titleLabel = new JLabel(StackParameterWidget.strings[10]);
			titleLabel.setBorder(BorderFactory.createRaisedBevelBorder());

			addComponent(titleLabel, 0);

			createGapLabel(12);
			addComponent(enableCheckBox, 0);
			enableCheckBox.addActionListener(this);

			GridLayoutWidget stationLayout = createGridLayoutWidget(0, StackParameterWidget.strings[20], 0);

			int rowIndex = 0;

			stationLayout.addSimple(rowIndex++, new JLabel(StackParameterWidget.strings[21]), surveyCombo);

			stationLayout.addSimple(rowIndex++, new JLabel(" "), refreshButton);
			refreshButton.addActionListener(this);

			stationLayout.addSimple(rowIndex++, new JLabel(StackParameterWidget.strings[14]), lineCombo);
			stationLayout.addSimple(rowIndex++, new JLabel(StackParameterWidget.strings[8]), shotCombo);
			stationLayout.addSimple(rowIndex++, new JLabel(StackParameterWidget.strings[24]), channelCombo);

			surveyCombo.listener().addListener(this);
			lineCombo.listener().addListener(this);
			shotCombo.listener().addListener(this);
			channelCombo.listener().addListener(this);

			// These preferences are set before reloadSurveyList fills the lists at the end of the
			// constructor.
			lineCombo.setPreferredSelected(StackParameterWidget.strings[7]);
			shotCombo.setPreferredSelected(StackParameterWidget.strings[6]);
			channelCombo.setPreferredSelected(StackParameterWidget.strings[19]);

			// Passing this as the IParameterWidgetListener routes slider moves to
			// handleParameterWidgetChanged.
			velocitySlider = new SliderWidget(this, null, StackParameterWidget.strings[3], 0, 500.0, 0.0,
					4e3);

			addComponent(velocitySlider, 0);

			velocityFitWidget = new RadioButtonWidget(Direction.Vertical, StackParameterWidget.strings[22],
					StackParameterWidget.strings[1], StackParameterWidget.strings[13],
					StackParameterWidget.strings[11]);

			// Index 1 lets applyVelocityPicks take the distance from the TraceInterpolator, and
			// index 2 switches it to the additive formula.
			velocityFitWidget.select(1);
			addComponent(velocityFitWidget, 0);
			velocityFitWidget.getListeners().addListener(this);

			distanceSlider = new SliderWidget(this, null, StackParameterWidget.strings[15], 0, 10000.0,
					100.0, 15000.0);

			addComponent(distanceSlider, 0);

			runButton = createButton(StackParameterWidget.strings[9], this, 0);

			addStretch(10);

			Tools_FontChanger.changeSizeOfFont(this, -2, null, true);

			// Runs last, after every combo listener is attached, and also fills the three column
			// lists through reloadLineLists.
			reloadSurveyList();
		} catch (Exception e) {
			com.PecosCore.Shared.ExceptionMonitor.add(e);
		}
	}

	/**
	 * Looks up the VolumeManager singleton on each call, so every reload reads its current
	 * database.
	 */
	protected DatabaseConnection getVolumeSource() {
		com.BrasaLin.Volume.VolumeManager manager = com.BrasaLin.Volume.VolumeManager.getInstance();
		return manager.getDatabase();
	}

	/**
	 * Does nothing unless enabled and given an ensemble, and returns quietly if no interpolator
	 * can be built. Otherwise it replaces the plot series with stackName, adds two float header
	 * entries, fills them with -9999 on every trace, then writes the interpolated value and the
	 * derived velocity for each trace from its two key headers.
	 */
	public void applyVelocityPicks(Ensemble ensemble, String stackName) {
		int[] ints = VolumeStackPanel.getSharedInts();
		try {
			if (!enableCheckBox.isSelected()) {
				return;
			}
			if (ensemble == null) {
				return;
			}

			try {
				if (interpolator == null) {
					buildInterpolator();
				}
			} catch (Exception e) {
				// passThrough returns the same exception, so rethrowing sends it to the outer
				// catch and ExceptionMonitor.
				throw passThrough(e);
			}

			if (interpolator == null) {
				return;
			}

			boolean isStackedVelocity = false;

			TraceInterpolator ti = RefractionContext.getInstance().interpolators().getTraceInterpolator();
			try {
				// Only when fit index 1 is chosen and the trace interpolator holds at least one
				// entry is the per-trace distance used; otherwise the distance slider value
				// applies to every trace.
				if ((velocityFitWidget.getSelectedIndex() == 1) && (ti != null)) {
					if (ti.getCount() > 0) {
						isStackedVelocity = true;
					}
				}
			} catch (Exception e) {
				throw passThrough(e);
			}
			boolean isRmsVelocity;
			try {
				isRmsVelocity = velocityFitWidget.getSelectedIndex() == 2;
			} catch (Exception e) {
				throw passThrough(e);
			}
			EnsembleFirstBreakPickPlotData pickData = ensemble.pickPlotData();

			// Clearing first leaves stackName as the only plotted series.
			pickData.clear();

			pickData.add(stackName, Color.black, 3, Java2D_PointSymbol.FilledSquare);
			EnsembleHeaderDictionary dict = ensemble.dictionary();

			int pickIndex = dict.addEntry(StackParameterWidget.strings[4], stackName, DataType.Float);

			int rmsIndex = ensemble.dictionary().addEntry(StackParameterWidget.strings[4],
					StackParameterWidget.strings[5], DataType.Float);

			int traceIndex = 0;
			while (true) {
				if (traceIndex < ensemble.traceCount()) {
					// The -9999 fill gives every trace a defined value even if a later early
					// return skips it.
					ensemble.trace(traceIndex).header().putFloat(pickIndex, -9999.0F);
					ensemble.trace(traceIndex).header().putFloat(rmsIndex, -9999.0F);
					traceIndex++;
					if (ints == null) {
						break;
					}
					continue;
				}
				pickTable.column_indexOfColumn("");
				break;
			}

			pickTable.column_indexOfColumn("");

			pickTable.column_indexOfColumn("");

			// Both key entries must exist in the header dictionary; without them the traces keep
			// -9999.
			if (!ensemble.dictionary().containsEntry(StackParameterWidget.strings[4],
					StackParameterWidget.strings[17])) {
				return;
			}
			if (!ensemble.dictionary().containsEntry(StackParameterWidget.strings[4],
					StackParameterWidget.strings[23])) {
				return;
			}
			int xKeyIndex = ensemble.dictionary().getEntryIndex(StackParameterWidget.strings[4],
					StackParameterWidget.strings[17]);

			int yKeyIndex = ensemble.dictionary().getEntryIndex(StackParameterWidget.strings[4],
					StackParameterWidget.strings[23]);

			double stackVel = velocitySlider.getDoubleValue();
			double stackDistance = distanceSlider.getDoubleValue();

			int index = 0;
			do {
				if (index >= ensemble.traceCount()) {
					return;
				}
				Column_Abstract offset = ensemble.trace(index).header();

				double xKey = offset.getDouble(xKeyIndex);
				double yKey = offset.getDouble(yKeyIndex);
				if (ints == null) {
					return;
				}
				if (isStackedVelocity) {
					// Replaces the slider distance per trace with the trace interpolator's value
					// at this trace's x and y.
					stackDistance = ti.interpolate(xKey, yKey, stackVel);
				}

				float interpolatedOffset = interpolator.valueAt(xKey, yKey);

				// Example: stackVel 3000, interpolatedOffset 50, stackDistance 10000 gives 3000 -
				// 2000*50/10000 = 2990; in RMS mode the value is 3000 + 50 = 3050. A zero distance
				// yields an infinite or NaN double, not an exception.
				double value = stackVel - 2000.0D * interpolatedOffset / stackDistance;
				if (isRmsVelocity) {
					value = stackVel + interpolatedOffset;
				}
				// The raw interpolated value goes to the second entry and the derived velocity to
				// the stackName entry.
				offset.putDouble(rmsIndex, interpolatedOffset);

				offset.putDouble(pickIndex, value);

				index++;
			} while (ints != null);
		} catch (Exception e) {
			com.PecosCore.Shared.ExceptionMonitor.add(e);
		}
	}

	/**
	 * Uses pickTable directly with inverse-distance weighting instead of the grid interpolator,
	 * and never loads the table itself. Its three header entries are added and reset to -9999 even
	 * when the widget is disabled, because the enable check comes after the reset.
	 */
	public void computeWeightedPicks(Ensemble ensemble, String stackName) {
		int[] ints = VolumeStackPanel.getSharedInts();
		try {
			if (ensemble == null) {
				return;
			}

			EnsembleFirstBreakPickPlotData pickData = ensemble.pickPlotData();

			pickData.clear();

			pickData.add(stackName, Color.black, 3, Java2D_PointSymbol.FilledSquare);
			EnsembleHeaderDictionary dict = ensemble.dictionary();

			int pickIndex = dict.addEntry(StackParameterWidget.strings[16], stackName, DataType.Float);

			int offsetIndex = ensemble.dictionary().addEntry(StackParameterWidget.strings[4],
					StackParameterWidget.strings[18], DataType.Float);

			int timeIndex = ensemble.dictionary().addEntry(StackParameterWidget.strings[4], timeColumn,
					DataType.Float);

			int traceIndex = 0;
			while (true) {
				if (traceIndex < ensemble.traceCount()) {
					ensemble.trace(traceIndex).header().putFloat(pickIndex, -9999.0F);
					ensemble.trace(traceIndex).header().putFloat(offsetIndex, -9999.0F);
					ensemble.trace(traceIndex).header().putFloat(timeIndex, -9999.0F);
					traceIndex++;
					if (ints == null) {
						break;
					}
					continue;
				}
				if (!enableCheckBox.isSelected()) {
					return;
				}
				break;
			}
			// Null when no rebuild has run yet or the last table read failed.
			if (pickTable == null) {
				return;
			}
			if (pickTable.row_count() < 1) {
				return;
			}
			int xIndex = pickTable.column_indexOfColumn("");

			int yIndex = pickTable.column_indexOfColumn("");

			int timeIndex2 = pickTable.column_indexOfColumn("");

			// Looks up the column whose name matches the selected channel.
			int pickIndex2 = pickTable.column_indexOfColumn(timeColumn);

			if (!ensemble.dictionary().containsEntry(StackParameterWidget.strings[4],
					StackParameterWidget.strings[17])) {
				return;
			}
			if (!ensemble.dictionary().containsEntry(StackParameterWidget.strings[4],
					StackParameterWidget.strings[23])) {
				return;
			}
			int xKeyIndex = ensemble.dictionary().getEntryIndex(StackParameterWidget.strings[4],
					StackParameterWidget.strings[17]);

			int yKeyIndex = ensemble.dictionary().getEntryIndex(StackParameterWidget.strings[4],
					StackParameterWidget.strings[23]);

			double stackVel = velocitySlider.getDoubleValue();
			double stackDistance = distanceSlider.getDoubleValue();

			int index = 0;
			traces: while (index < ensemble.traceCount()) {
				Column_Abstract offset = ensemble.trace(index).header();

				double xKey = offset.getDouble(xKeyIndex);
				double yKey = offset.getDouble(yKeyIndex);

				double sum4t = 0.0D;

				double sum4v = 0.0D;

				// The tiny starting weight guards the division without visibly changing the
				// average, since each row weight is at most 1.
				double sumW = 1.E-60D;
				if (ints == null) {
					return;
				}
				// Inverse-distance weighting over all table rows
				int row = 0;
				while (row < pickTable.row_count()) {
					double dx = xKey - pickTable.getDouble(row, xIndex);
					double dy = yKey - pickTable.getDouble(row, yIndex);

					double muteTime = pickTable.getDouble(row, timeIndex2);

					double value = pickTable.getDouble(row, pickIndex2);

					// Weight is (1/(1+d²))²: a row at the trace position weighs 1, and one 3 by 4
					// units away weighs (1/26)², about 0.00148. The added 1 keeps the weight
					// finite at zero distance.
					double rh2 = 1.0D / (1.0D + dx * dx + dy * dy);
					rh2 *= rh2;

					sum4v += value * rh2;
					sum4t += muteTime * rh2;
					sumW += rh2;

					row++;
					if (ints == null) {
						continue traces;
					}
					if (ints == null) {
						break;
					}
				}

				// Example: two rows with weights 1 and 0.00148 and values 100 and 200 average to
				// about 100.15.
				double avg4v = sum4v / sumW;

				double avgt = sum4t / sumW;

				// Same velocity formula as applyVelocityPicks, but always with the slider
				// distance.
				double interpolatedVel = stackVel - 2000.0D * avgt / stackDistance;

				// The entry named after timeColumn gets the weighted channel value, and the
				// strings[18] entry gets the weighted mean of the other column.
				offset.putDouble(timeIndex, avg4v);
				offset.putDouble(offsetIndex, avgt);

				offset.putDouble(pickIndex, interpolatedVel);

				index++;
				if (ints == null) {
					return;
				}
			}
		} catch (Exception e) {
			com.PecosCore.Shared.ExceptionMonitor.add(e);
		}
	}

	/**
	 * Clears both cached fields first, so any failure or empty table leaves interpolator null,
	 * which applyVelocityPicks treats as nothing to apply. It reads the table for the four
	 * selections, copies three columns into point arrays and builds a gridded GridInterpolator.
	 */
	protected void buildInterpolator() {
		int[] ints = VolumeStackPanel.getSharedInts();
		try {
			interpolator = null;
			pickTable = null;

			String survey = surveyCombo.getSelectedString();
			String line = lineCombo.getSelectedString();
			String shot = shotCombo.getSelectedString();
			// computeWeightedPicks relies on this assignment for its header entry and column
			// lookup.
			timeColumn = channelCombo.getSelectedString();

			pickTable = WellTableReader.readTable(survey, line, shot, timeColumn);
			if (pickTable == null) {
				return;
			}
			int n = pickTable.row_count();
			if (n < 1) {
				return;
			}
			int xIndex = pickTable.column_indexOfColumn("");

			int yIndex = pickTable.column_indexOfColumn("");

			int pickIndex = pickTable.column_indexOfColumn("");

			double[] xPoints = new double[n];
			double[] yPoints = new double[n];
			double[] values = new double[n];

			int row = 0;
			while (true) {
				if (row < n) {
					xPoints[row] = pickTable.getDouble(row, xIndex);

					yPoints[row] = pickTable.getDouble(row, yIndex);

					values[row] = pickTable.getDouble(row, pickIndex);
					row++;
					if (ints == null) {
						break;
					}
					continue;
				}
				interpolator = new GridInterpolator();
				interpolator.setPoints(xPoints, yPoints, values);
				break;
			}

			// 200 by default and 500 when the refraction context uses feet; passed as the second
			// buildGrid argument.
			double maxSpacing = 200.0D;
			if (RefractionContext.getInstance().units_feet()) {
				maxSpacing = 500.0D;
			}
			// Set before buildGrid is called.
			interpolator.gridEnabled = true;
			interpolator.buildGrid(2000.0D, maxSpacing, true);
		} catch (Exception e) {
			com.PecosCore.Shared.ExceptionMonitor.add(e);
		}
	}

	/**
	 * Drops the cached interpolator, refills the survey combo with the database's table names,
	 * then refreshes the column lists.
	 */
	public void reloadSurveyList() {
		try {
			interpolator = null;

			DatabaseConnection source = getVolumeSource();

			ArrayList<String> tableList = source.getTableNames();

			surveyCombo.setStringArray(tableList);

			reloadLineLists();
		} catch (Exception e) {
			com.PecosCore.Shared.ExceptionMonitor.add(e);
		}
	}

	/**
	 * A null or empty survey leaves the column lists as they were. Otherwise all three combos get
	 * the same column-name list from the selected table.
	 */
	public void reloadLineLists() {
		try {
			String survey = surveyCombo.getSelectedString();
			if (survey == null) {
				return;
			}
			if (survey.length() < 1) {
				return;
			}
			DatabaseConnection source = getVolumeSource();

			ArrayList<String> lines = source.getColumnNames(survey);

			lineCombo.setStringArray(lines);
			shotCombo.setStringArray(lines);
			channelCombo.setStringArray(lines);

			// Cleared only after the lists are refilled; if an earlier step throws, the cache is
			// kept.
			interpolator = null;
		} catch (Exception e) {
			com.PecosCore.Shared.ExceptionMonitor.add(e);
		}
	}

	/**
	 * Slider changes only broadcast; recomputing picks is left to subscribers.
	 */
	public void handleParameterWidgetChanged(Object source) {
		try {
			listener.broadcast(this, null);
		} catch (Exception e) {
			com.PecosCore.Shared.ExceptionMonitor.add(e);
		}
	}

	public GenericObjectListener getListener() {
		return listener;
	}

	@Override
	public void valueChanged(ListSelectionEvent e) {
	}

	/**
	 * Refresh reloads the lists without broadcasting, enable and Run broadcast, and any other
	 * source is ignored.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		try {
			if (e.getSource() == refreshButton) {
				reloadSurveyList();
				return;
			}
			if (e.getSource() == enableCheckBox) {
				listener.broadcast(this, null);
				return;
			}
			if (e.getSource() != runButton) {
				return;
			}
			listener.broadcast(this, null);
		} catch (Exception ee) {
			com.PecosCore.Shared.ExceptionMonitor.add(ee);
		}
	}

	/**
	 * A survey change reloads the column lists before clearing the cache; a column change only
	 * clears it, so the next apply rebuilds from the new selections.
	 */
	public void handleGenericObjectListener(Object source, Object o) {
		try {
			if (source == surveyCombo) {
				reloadLineLists();
				interpolator = null;
				return;
			}
			if ((source == lineCombo) || (source == shotCombo) || (source == channelCombo)) {
				interpolator = null;
			}
		} catch (Exception e) {
			com.PecosCore.Shared.ExceptionMonitor.add(e);
		}
	}

	/**
	 * Returns its argument unchanged so callers can write throw passThrough(e) inside nested
	 * catches.
	 */
	private static Exception passThrough(Exception e) {
		return e;
	}

	/**
	 * Indexed labels and header entry names used throughout the widget, filled once when the class
	 * loads.
	 */
	private static final String[] strings;

	// Decodes the string table, stored in two parts with different seeds
	static {
		// Each chunk's length is held in the character just before it. Every character is XORed
		// with seed^key, where key cycles through seven values by position. After the first part
		// is used up, the loop restarts once on the second part with its own seed and first chunk
		// length.
		String[] decoded = new String[26];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		char chunkLength = '\r';
		int pos = -1;
		int seed = 51;
		boolean secondPart = false;
		while (true) {
			pos++;
			if (dataLength == 0) break;
			char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
			for (int index = 0; index < chars.length; index++) {
				int key;
				switch (index % 7) {
				case 0:
					key = 32;
					break;
				case 1:
					key = 113;
					break;
				case 2:
					key = 62;
					break;
				case 3:
					key = 17;
					break;
				case 4:
					key = 24;
					break;
				case 5:
					key = 12;
					break;
				default:
					key = 44;
					break;
				}
				chars[index] = (char) (chars[index] ^ (seed ^ key));
			}
			decoded[count++] = new String(chars).intern();
			// Advances past the chunk; if data remains, the character at the new position gives
			// the next chunk's length.
			if ((pos += chunkLength) < dataLength) {
				chunkLength = data.charAt(pos);
				continue;
			}
			// The second pass ends the loop, so decoding covers exactly two parts.
			if (secondPart) {
				break;
			}
			secondPart = true;
			data = "";
			dataLength = data.length();
			chunkLength = '\b';
			pos = -1;
			seed = 41;
		}
		strings = decoded;
	}
}
