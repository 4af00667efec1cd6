/*
 * Builds a horizontal split panel: the left tabs choose three input files and an output file, edit
 * angle and tilt, and hold a sequence widget, display settings and three trace comparators; the
 * right tab holds a sample slider above a multi-row ensemble graph. A file change goes through
 * handleGenericObjectListener to refreshStatus. That method clears every ensemble, pushes the
 * paths into data, saves them to the parameter file and marks data valid only when all three files
 * open and hold equal trace counts. Only then does it call updateAnalysis, which reads angle,
 * tilt, sample index and count, has data compute into graphWidget and feeds trace 0 of each
 * channel pair to the comparators. Field edits, the slider, chart settings and an auto-updating
 * sequence also rerun updateAnalysis.
 */
package com.BrasaLin.Windows.Shear;

import com.PecosCore.Data.ParameterTree;
import com.PecosCore.Ensemble.EnsembleTrace;
import com.PecosCore.Ensemble.Worker.EnsembleWorker_Sequence;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.GenericObjectListener;
import com.PecosCore.Tools.Tools_Chooser;
import com.PecosCore.Tools.Tools_FontChanger;
import com.PecosCore.Tools.Tools_Widget;
import com.PecosCore.Windows.Shared.GridLayoutWidget;
import com.PecosCore.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.ApplicationFrames.FrameContent;
import com.BrasaLin.Windows.Ensemble.Sequence.SequenceWidget;
import com.BrasaLin.Windows.Java2D.Ensemble.EnsembleDisplay;
import com.BrasaLin.Windows.Java2D.Ensemble.PaintableSettingsWidget;
import com.BrasaLin.Windows.Java2D.CoordinateWidget;
import com.BrasaLin.Windows.Shared.FileSelectorWidget;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JSlider;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Registers itself as the listener for its own buttons, fields, combo boxes, slider, file choosers
 * and notifiers, and routes each event by comparing the event source with its fields.
 */
public class ShearPanel extends JSplitPane implements ActionListener, GenericObjectListener.Listener, FrameContent, ItemListener, ChangeListener
{
	protected FileSelectorWidget primaryFileChooser;
	protected FileSelectorWidget secondaryFileChooser;
	protected FileSelectorWidget tertiaryFileChooser;
	protected FileSelectorWidget outputFileChooser;
	/**
	 * The initial text is replaced in the constructor by the value restored from the parameter
	 * file.
	 */
	protected JTextField angleField = new JTextField(STRINGS[19]);
	protected JTextField tiltField = new JTextField("");
	protected JLabel primaryStatusLabel = new JLabel("", SwingConstants.CENTER);
	protected JLabel secondaryStatusLabel = new JLabel("", SwingConstants.CENTER);
	protected JLabel tertiaryStatusLabel = new JLabel("", SwingConstants.CENTER);
	protected JLabel extraLabel = new JLabel("", SwingConstants.CENTER);
	protected JLabel overallStatusLabel = new JLabel("", SwingConstants.CENTER);
	/**
	 * Shared model read by refreshStatus, updateAnalysis and runExport; createLeftComponent
	 * replaces its sequence with the sequence widget's own.
	 */
	protected ShearData data = new ShearData();
	/**
	 * Set once in the constructor and reused by every save, so all reads and writes go to the same
	 * parameter file.
	 */
	protected String parameterFilePath = "";
	protected ParameterTree parameters = new ParameterTree();
	protected SequenceWidget sequencePanel;
	protected JComboBox<String> countBox;
	protected JComboBox<String> indexBox;
	protected PaintableSettingsWidget chartWidget;
	protected EnsembleDisplay graphWidget;
	/**
	 * Passed to the EnsembleDisplay constructor; graphColumns sets its column count and bounds the
	 * loop in itemStateChanged.
	 */
	protected int graphRows = 6;
	protected int graphColumns = 4;
	protected JTextField sampleIndexField = new JTextField("");
	protected JTextField sampleCountField = new JTextField(STRINGS[21]);
	protected JSlider sampleSlider = new JSlider();
	/**
	 * While true, stateChanged returns before touching the index field or running the analysis.
	 */
	protected boolean suppressSliderEvents = false;
	protected CoordinateWidget rangeWidget;
	/**
	 * updateAnalysis pairs these as channel 1 against 2, 1 against 3, and 2 against 3.
	 */
	protected TraceComparator firstComparison;
	protected TraceComparator secondComparison;
	protected TraceComparator thirdComparison;
	protected JTextField outputPathField = new JTextField("");
	/**
	 * createFileTab replaces both buttons with the ones that createButton returns, and
	 * actionPerformed compares event sources against those replacements.
	 */
	protected JButton browseButton = new JButton(STRINGS[48]);
	protected JButton runButton = new JButton(STRINGS[52]);
	protected JProgressBar progressBar = new JProgressBar();
	/**
	 * Starts at 1 and is only read and written through getPage and setPage.
	 */
	protected int currentIndex = 1;
	private static final String[] STRINGS;
	static
	{
		// Decodes the packed string table: the first pack with key 125, the second with key 57
		String[] strings = new String[59];
		// Each chunk is cut from the current pack, and its length is read from the character that
		// precedes it.
		int stringIndex = 0;
		String packed = "";
		int packLength = "".length();
		int shift = 8;
		int packIndex = -1;
		int key = 125;
		boolean secondPack = false;
		while (true)
		{
			// The length test comes before substring, so a pack of zero length is never indexed.
			if (packLength == 0) break;
			// The pre-increment skips the length character: on the first pass packIndex goes from
			// -1 to 0 and the first chunk is 8 characters long.
			String chunk = packed.substring(++packIndex, packIndex + shift);
			char[] chars = chunk.toCharArray();
			for (int i = 0, len = chars.length; i < len; i++)
			{
				// Each character is XORed with the pack key and then with one of seven masks
				// picked by position mod 7, so position 7 reuses the mask of position 0.
				chars[i] ^= key;
				switch (i % 7)
				{
				case 0:
					chars[i] ^= 115;
					break;
				case 1:
					chars[i] ^= 47;
					break;
				case 2:
					chars[i] ^= 41;
					break;
				case 3:
					chars[i] ^= 18;
					break;
				case 4:
					chars[i] ^= 33;
					break;
				case 5:
					chars[i] ^= 20;
					break;
				default:
					chars[i] ^= 89;
				}
			}
			// Strings fill the table in order; slots past the last decoded chunk keep Java's
			// default of null.
			strings[stringIndex++] = new String(chars).intern();
			// packIndex now sits on the character after the chunk; inside the pack, that character
			// gives the next chunk's length.
			if ((packIndex += shift) < packLength)
			{
				shift = packed.charAt(packIndex);
			}
			else if (!secondPack)
			{
				// The loop switches to the second pack only once, starting with a chunk length of
				// 61.
				packed = "";
				packLength = "".length();
				shift = 61;
				packIndex = -1;
				key = 57;
				secondPack = true;
			}
			else
			{
				break;
			}
		}
		STRINGS = strings;
	}

	public ShearPanel()
	{
		// The left side holds the controls and the right side holds the graph.
		super(JSplitPane.HORIZONTAL_SPLIT);
		try
		{
			// The parameter file is read before any component is built, so the saved values are
			// ready to restore below.
			parameterFilePath = RefractionContext.getInstance().projectPath() + STRINGS[43];
			parameters.read(parameterFilePath);
			// The left side must be built first, because it creates chartWidget and
			// createSampleControls hands chartWidget to graphWidget; building the right side first
			// would pass null.
			setLeftComponent(createLeftComponent());
			setRightComponent(createRightComponent());
			primaryFileChooser.setPath(parameters.string_get(STRINGS[55], ""));
			secondaryFileChooser.setPath(parameters.string_get(STRINGS[33], ""));
			tertiaryFileChooser.setPath(parameters.string_get(STRINGS[24], ""));
			outputFileChooser.setPath(parameters.string_get(STRINGS[38], ""));
			angleField.setText(parameters.string_get(STRINGS[39], STRINGS[7]));
			tiltField.setText(parameters.string_get(STRINGS[50], ""));
			// refreshStatus touches graphWidget and the comparators, so it can only run once both
			// sides exist.
			refreshStatus();
			// The listener goes on the sequence that createLeftComponent put into data, which is
			// the object handleGenericObjectListener tests for.
			data.sequence.addListener(this);
		}
		catch (Exception e)
		{
			// A failure leaves the panel partly built; the exception is only printed.
			e.printStackTrace();
		}
	}

	protected JComponent createRightComponent()
	{
		try
		{
			JTabbedPane tabbedPane = new JTabbedPane();
			tabbedPane.addTab(STRINGS[29], createSampleControls());
			return tabbedPane;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// On failure null is returned, and the constructor passes it straight to
			// setRightComponent.
			return null;
		}
	}

	protected JComponent createSampleControls()
	{
		try
		{
			LinearLayoutWidget vertical = LinearLayoutWidget.vert(0, null);
			{
				LinearLayoutWidget row = vertical.createHorizontal(0, null, 0);
				row.addComponent(new JLabel(STRINGS[32]), 0);
				row.addComponent(sampleCountField, 2);
				row.addComponent(new JLabel(STRINGS[12]), 0);
				row.addComponent(sampleIndexField, 2);
				row.addComponent(sampleSlider, 7);
				// Enter in either field and every slider move route back to this panel.
				sampleIndexField.addActionListener(this);
				sampleCountField.addActionListener(this);
				sampleSlider.addChangeListener(this);
			}

			{
				graphWidget = new EnsembleDisplay(graphRows);
				graphWidget.setColumnCount(graphColumns);
				// Column 0 starts on channel index 1, which matches indexBox's initial selection
				// of 1.
				graphWidget.setChannelIndex(0, 1);
				graphWidget.setSettingsWidget(chartWidget);
				vertical.addComponent(graphWidget, 10);
			}

			return vertical;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}

	protected JComponent createLeftComponent()
	{
		try
		{
			JTabbedPane tabbedPane = new JTabbedPane();
			tabbedPane.addTab(STRINGS[51], createFileTab());
			{
				// data.sequence is replaced with the widget's sequence so the constructor's
				// listener and the source check in handleGenericObjectListener refer to the same
				// object.
				sequencePanel = new SequenceWidget(STRINGS[16], EnsembleWorker_Sequence.SequenceType.Interactive);
				data.sequence = sequencePanel.getSequence();
				tabbedPane.addTab(STRINGS[30], sequencePanel);
			}

			tabbedPane.addTab(STRINGS[22], createDisplayControls());
			tabbedPane.addTab(STRINGS[25], createComparisonPanel());
			return tabbedPane;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}

	protected JComponent createComparisonPanel()
	{
		try
		{
			LinearLayoutWidget vertical = LinearLayoutWidget.vert(0, null);
			{
				// The comparators start empty; refreshStatus resets them and updateAnalysis fills
				// them.
				firstComparison = new TraceComparator();
				secondComparison = new TraceComparator();
				thirdComparison = new TraceComparator();
				vertical.addComponent(firstComparison, 5);
				vertical.addComponent(secondComparison, 5);
				vertical.addComponent(thirdComparison, 5);
			}

			return vertical;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}

	protected JComponent createDisplayControls()
	{
		try
		{
			LinearLayoutWidget vertical = LinearLayoutWidget.vert(0, null);
			chartWidget = new PaintableSettingsWidget(STRINGS[17]);
			// Changes to the chart settings come back as handleGenericObjectListener calls, which
			// rerun the analysis.
			chartWidget.getChangeBroadcaster().addListener(this);
			vertical.addComponent(chartWidget, 0);
			{
				// Index 0 holds a label entry and indexes 1 to 4 hold "1" to "4", so a selected
				// index equals the number it shows.
				countBox = new JComboBox<>();
				countBox.addItem(STRINGS[49]);
				for (int i = 1; i < 5; i++)
				{
					countBox.addItem(Integer.toString(i));
				}

				// The selection is set before the listener is added, so it does not fire
				// itemStateChanged while graphWidget does not exist yet.
				countBox.setSelectedIndex(1);
				countBox.addItemListener(this);
			}

			{
				// Same layout as countBox: index 0 is a label entry, and indexes 1 to 4 hold the
				// formatted entries for 1 to 4.
				indexBox = new JComboBox<>();
				indexBox.addItem(STRINGS[9]);
				for (int i = 1; i <= 4; i++)
				{
					indexBox.addItem(String.format(STRINGS[4], i));
				}

				indexBox.setSelectedIndex(1);
				indexBox.addItemListener(this);
			}

			{
				GridLayoutWidget gridLayout = new GridLayoutWidget(0, STRINGS[44]);
				gridLayout.addSimple(1, new JLabel(STRINGS[46]), countBox);
				gridLayout.addSimple(2, new JLabel(STRINGS[28]), indexBox);
				vertical.addComponent(gridLayout, 0);
			}

			{
				rangeWidget = new CoordinateWidget(STRINGS[14], STRINGS[54]);
				rangeWidget.getNotifier().addListener(this);
				// The initial axis range is -70 to 100; later changes reach
				// handleGenericObjectListener through the notifier.
				rangeWidget.setRange(-70.0, 100.0);
				vertical.addComponent(rangeWidget, 0);
			}

			vertical.addStretch(9);
			Tools_FontChanger.changeSizeOfFont(vertical, -2, null, true, true);
			return vertical;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}

	@Override public void itemStateChanged(ItemEvent e)
	{
		try
		{
			// Selected indexes are used directly as values: picking "3" in countBox gives a count
			// of 3, and the label entry gives 0.
			int count = countBox.getSelectedIndex();
			int index = indexBox.getSelectedIndex();
			// Every one of the graphColumns columns (0 to 3 by default) gets the same channel
			// index.
			for (int i = 0; i < graphColumns; i++)
			{
				graphWidget.setChannelIndex(i, index);
				graphWidget.countSelection = count;
			}

			graphWidget.refresh();
		}
		catch (Exception ex)
		{
			// Errors here go to ExceptionMonitor instead of being printed.
			ExceptionMonitor.add(ex);
		}
	}

	protected JComponent createFileTab()
	{
		try
		{
			LinearLayoutWidget vertical = LinearLayoutWidget.vert(0, null);
			{
				// All four choosers report to this panel, so a path change arrives in
				// handleGenericObjectListener with the chooser as its source.
				primaryFileChooser = new FileSelectorWidget(false, true, 0, STRINGS[13], this);
				secondaryFileChooser = new FileSelectorWidget(false, true, 0, STRINGS[5], this);
				tertiaryFileChooser = new FileSelectorWidget(false, true, 0, STRINGS[36], this);
				outputFileChooser = new FileSelectorWidget(false, false, 0, STRINGS[26], this);
				vertical.addComponent(primaryFileChooser, 0);
				vertical.addComponent(secondaryFileChooser, 0);
				vertical.addComponent(tertiaryFileChooser, 0);
				vertical.addComponent(outputFileChooser, 0);
			}

			{
				GridLayoutWidget gridLayout = vertical.createGridLayoutWidget(0, STRINGS[27], 0);
				int row = 0;
				// These labels are only filled in by refreshStatus.
				gridLayout.addSimple(row++, new JLabel(STRINGS[56]), primaryStatusLabel);
				gridLayout.addSimple(row++, new JLabel(STRINGS[20]), secondaryStatusLabel);
				gridLayout.addSimple(row++, new JLabel(STRINGS[0]), tertiaryStatusLabel);
				gridLayout.addSimple(row++, new JLabel(STRINGS[41]), extraLabel);
				vertical.addComponent(overallStatusLabel, 0);
				overallStatusLabel.setBorder(BorderFactory.createRaisedBevelBorder());
			}

			{
				GridLayoutWidget gridLayout = vertical.createGridLayoutWidget(0, STRINGS[57], 0);
				int row = 0;
				gridLayout.addSimple(row++, new JLabel(STRINGS[8]), angleField);
				gridLayout.addSimple(row++, new JLabel(STRINGS[42]), tiltField);
				angleField.addActionListener(this);
				tiltField.addActionListener(this);
			}

			{
				LinearLayoutWidget runBox = vertical.createVertical(0, STRINGS[18], 0);
				{
					LinearLayoutWidget row = runBox.createHorizontal(0, null, 0);
					row.addComponent(new JLabel(STRINGS[2]), 0);
					row.addComponent(outputPathField, 10);
					// The field is reassigned so that actionPerformed's source check matches the
					// button actually shown.
					browseButton = row.createButton(STRINGS[40], this, 0);
					outputPathField.setText(STRINGS[45]);
				}

				{
					LinearLayoutWidget row = runBox.createHorizontal(0, null, 0);
					row.addComponent(progressBar, 10);
					// Reassigned for the same reason as browseButton.
					runButton = row.createButton(STRINGS[23], this, 0);
				}

			}

			vertical.addStretch(9);
			Tools_FontChanger.changeSizeOfFont(vertical, -2, null, true, true);
			return vertical;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}

	@Override public int getPage()
	{
		return currentIndex;
	}

	@Override public void setPage(int index)
	{
		currentIndex = index;
	}

	protected void refreshStatus()
	{
		try
		{
			// Every output is cleared first, so results from earlier files never remain on the
			// early-return paths below.
			overallStatusLabel.setText("");
			data.firstChannel.ensemble.clearTraces(false);
			data.secondChannel.ensemble.clearTraces(false);
			data.thirdChannel.ensemble.clearTraces(false);
			data.firstChannel.input.clearTraces(false);
			data.secondChannel.input.clearTraces(false);
			data.thirdChannel.input.clearTraces(false);
			firstComparison.setTraces(new EnsembleTrace(), new EnsembleTrace());
			secondComparison.setTraces(new EnsembleTrace(), new EnsembleTrace());
			thirdComparison.setTraces(new EnsembleTrace(), new EnsembleTrace());
			// Graph slots 0 to 2 show the computed ensembles and slots 4 to 6 show the input
			// ensembles of the three channels.
			graphWidget.setEnsemble(0, data.firstChannel.ensemble);
			graphWidget.setEnsemble(1, data.secondChannel.ensemble);
			graphWidget.setEnsemble(2, data.thirdChannel.ensemble);
			graphWidget.setEnsemble(4, data.firstChannel.input);
			graphWidget.setEnsemble(5, data.secondChannel.input);
			graphWidget.setEnsemble(6, data.thirdChannel.input);
			data.valid = false;
			// File names are pushed into data before the isFileOK checks, which read them.
			data.primaryFile.setFileName(primaryFileChooser.getPath(), false);
			data.secondaryFile.setFileName(secondaryFileChooser.getPath(), false);
			data.tertiaryFile.setFileName(tertiaryFileChooser.getPath(), false);
			data.outputFile.setOpenFileName(outputFileChooser.getPath());
			// The paths are saved on every refresh, whether or not the files turn out to be valid.
			parameters.string_put(STRINGS[10], primaryFileChooser.getPath());
			parameters.string_put(STRINGS[6], secondaryFileChooser.getPath());
			parameters.string_put(STRINGS[31], tertiaryFileChooser.getPath());
			parameters.string_put(STRINGS[37], outputFileChooser.getPath());
			parameters.save(parameterFilePath);
			// Each file shows either a red message or its trace count in blue.
			if (!data.secondaryFile.isFileOK())
			{
				secondaryStatusLabel.setText(STRINGS[47]);
				secondaryStatusLabel.setForeground(Color.red);
			}
			else
			{
				secondaryStatusLabel.setText(Integer.toString((int) data.secondaryFile.traceCount()) + STRINGS[35]);
				secondaryStatusLabel.setForeground(Color.blue);
			}

			if (!data.tertiaryFile.isFileOK())
			{
				tertiaryStatusLabel.setText(STRINGS[1]);
				tertiaryStatusLabel.setForeground(Color.red);
			}
			else
			{
				tertiaryStatusLabel.setText(Integer.toString((int) data.tertiaryFile.traceCount()) + STRINGS[34]);
				tertiaryStatusLabel.setForeground(Color.blue);
			}

			if (!data.primaryFile.isFileOK())
			{
				primaryStatusLabel.setText(STRINGS[1]);
				primaryStatusLabel.setForeground(Color.red);
			}
			else
			{
				primaryStatusLabel.setText(Integer.toString((int) data.primaryFile.traceCount()) + STRINGS[34]);
				primaryStatusLabel.setForeground(Color.blue);
			}

			// First check: all three files must open.
			data.valid = data.primaryFile.isFileOK() && data.secondaryFile.isFileOK() && data.tertiaryFile.isFileOK();
			if (!data.valid)
			{
				overallStatusLabel.setText(STRINGS[53]);
				overallStatusLabel.setForeground(Color.red);
				updateControlsEnabled();
				// On an invalid state the view is refitted and the update ended without running
				// any analysis.
				graphWidget.fitView();
				graphWidget.endUpdate();
				return;
			}

			// Second check: the trace counts must match. Counts of 120, 120 and 118 fail; 120 for
			// all three passes.
			data.valid = data.primaryFile.traceCount() == data.secondaryFile.traceCount() && data.primaryFile.traceCount() == data.tertiaryFile.traceCount();
			if (!data.valid)
			{
				overallStatusLabel.setText(STRINGS[3]);
				overallStatusLabel.setForeground(Color.red);
				updateControlsEnabled();
				graphWidget.fitView();
				graphWidget.endUpdate();
				return;
			}
			else
			{
				overallStatusLabel.setText(STRINGS[11]);
				overallStatusLabel.setForeground(Color.blue);
			}

			updateControlsEnabled();
			// The value is set to 1 before the minimum of 1 and a maximum of the tertiary count.
			// setValue may fire stateChanged, which writes the index field and runs an analysis;
			// the field is then cleared before the final updateAnalysis.
			sampleSlider.setValue(1);
			sampleSlider.setMinimum(1);
			sampleSlider.setMaximum((int) data.tertiaryFile.traceCount());
			sampleIndexField.setText("");
			updateAnalysis();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	protected void updateAnalysis()
	{
		try
		{
			graphWidget.beginUpdate();
			// Every run rereads all four fields, so their current text counts even if Enter was
			// never pressed.
			int sampleCount = Tools_Widget.extractInteger(sampleCountField, 100, 10, 1000);
			int sampleIndex = Tools_Widget.extractInteger(sampleIndexField, 1, 1, 100000000);
			double angle = Tools_Widget.extractDouble(angleField, 90, -360, 360);
			double tilt = Tools_Widget.extractDouble(tiltField, 90, -360, 360);
			{
				// Angle and tilt are saved before compute, so the stored values survive a compute
				// failure.
				parameters.double_put(STRINGS[58], angle);
				parameters.double_put(STRINGS[15], tilt);
				parameters.save(parameterFilePath);
			}

			// Degrees become radians: 90 gives π/2 ≈ 1.5708, and -180 gives -π.
			data.angleRadians = Math.PI * angle / 180;
			data.tiltRadians = Math.PI * tilt / 180;
			// Fills the channel ensembles that graphWidget shows, using the chosen sample index
			// and count.
			data.compute(graphWidget, sampleIndex, sampleCount);
			// This inner try keeps a comparator failure, such as an ensemble with no trace 0, from
			// skipping fitView and endUpdate below.
			try
			{
				firstComparison.setTraces(data.firstChannel.ensemble.trace(0), data.secondChannel.ensemble.trace(0));
				secondComparison.setTraces(data.firstChannel.ensemble.trace(0), data.thirdChannel.ensemble.trace(0));
				thirdComparison.setTraces(data.secondChannel.ensemble.trace(0), data.thirdChannel.ensemble.trace(0));
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}

			graphWidget.fitView();
			// Closes the beginUpdate at the top of the method.
			graphWidget.endUpdate();
			graphWidget.refresh();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	protected void updateControlsEnabled()
	{
		try
		{
			// All three sample controls follow data.valid, which refreshStatus has just set.
			sampleSlider.setEnabled(data.valid);
			sampleIndexField.setEnabled(data.valid);
			sampleCountField.setEnabled(data.valid);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override public void stateChanged(ChangeEvent e)
	{
		try
		{
			// Only the slider's events count, and none while suppression is on.
			if (e.getSource() != sampleSlider) return;
			if (suppressSliderEvents) return;
			int index = sampleSlider.getValue();
			// The slider value is mirrored into the index field before the analysis, because
			// updateAnalysis reads the index from that field.
			sampleIndexField.setText(Integer.toString(index));
			updateAnalysis();
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	protected void runExport()
	{
		try
		{
			// The output path comes from the text field at run time, not from outputFileChooser.
			data.outputPath = outputPathField.getText();
			data.export(progressBar);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	@Override public void actionPerformed(ActionEvent e)
	{
		try
		{
			if (e.getSource() == runButton)
			{
				// Returns early so a run never falls through into the field checks below.
				runExport();
				return;
			}

			if (e.getSource() == browseButton)
			{
				String path = Tools_Chooser.getFileName();
				// null means no file was chosen, and the field keeps its text.
				if (path != null) outputPathField.setText(path);
			}

			if (e.getSource() == sampleIndexField)
			{
				// The index is clamped to at most max(1, traceCount − 2): 50 traces allow up to
				// 48, while 2 traces allow only 1.
				int index = Tools_Widget.extractInteger(sampleIndexField, 1, 1, Math.max(1, (int) data.tertiaryFile.traceCount() - 2));
				sampleIndexField.setText(Integer.toString(index));
				// Moving the slider may fire stateChanged and run an analysis before the explicit
				// call below.
				sampleSlider.setValue(index);
				updateAnalysis();
			}

			else if (e.getSource() == angleField || e.getSource() == tiltField)
			{
				updateAnalysis();
			}

			else if (e.getSource() == sampleCountField)
			{
				updateAnalysis();
			}

		}
		catch (Exception e1)
		{
			e1.printStackTrace();
		}
	}

	@Override public void handleGenericObjectListener(Object source, Object extra)
	{
		try
		{
			// Any of the four choosers triggers a full refreshStatus, which rereads all paths.
			boolean fileChooserEvent = source == secondaryFileChooser || source == tertiaryFileChooser || source == primaryFileChooser || source == outputFileChooser;
			if (fileChooserEvent)
			{
				refreshStatus();
			}

			else if (source == data.sequence)
			{
				// Sequence changes only rerun the analysis when the sequence's autoUpdate option
				// is on.
				if (data.sequence.options.autoUpdate) updateAnalysis();
			}

			else if (source == chartWidget)
			{
				updateAnalysis();
			}

			else if (source == rangeWidget)
			{
				// The graph receives the automatic flag along with the bounds; the comparators
				// receive only the minimum and maximum, inside their own try.
				graphWidget.setAxisRange(rangeWidget.isAutomatic(), rangeWidget.getMinimum(), rangeWidget.getMaximum());
				try
				{
					firstComparison.setRange(rangeWidget.getMinimum(), rangeWidget.getMaximum());
					secondComparison.setRange(rangeWidget.getMinimum(), rangeWidget.getMaximum());
					thirdComparison.setRange(rangeWidget.getMinimum(), rangeWidget.getMaximum());
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
				}
			}

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
