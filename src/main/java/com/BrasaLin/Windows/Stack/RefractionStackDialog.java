package com.BrasaLin.Windows.Stack;

import com.PecosCore.Data.ParameterTree;
import com.PecosCore.Data.TraceTable.Huge.ITraceTable;
import com.PecosCore.Ensemble.Ensemble;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Tools.Tools_FileSystem;
import com.PecosCore.Tools.Tools_Widget;
import com.PecosCore.Windows.Shared.GridLayoutWidget;
import com.PecosCore.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Seismic.SeismicLine;
import com.BrasaLin.Stack.StackDirectory;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JTextField;

public class RefractionStackDialog extends JDialog implements ActionListener
{
	private static final String[] strings;

	// Decodes the dialog's text table.
	static
	{
		String[] decoded = new String[25];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		char chunkLength = '\u0002';
		int position = -1;
		int key = 87;
		boolean secondBlock = false;

		while (true)
		{
			position++;

			if (dataLength == 0) break;
			char[] chars = data.substring(position, position + chunkLength).toCharArray();

			for (int index = 0; index < chars.length; index++)
			{
				int mask;

				switch (index % 7)
				{
					case 0:
						mask = 56;
						break;
					case 1:
						mask = 95;
						break;
					case 2:
						mask = 94;
						break;
					case 3:
						mask = 11;
						break;
					case 4:
						mask = 23;
						break;
					case 5:
						mask = 44;
						break;
					default:
						mask = 11;
						break;
				}

				chars[index] = (char)(chars[index] ^ (key ^ mask));
			}

			decoded[count++] = new String(chars).intern();

			position += chunkLength;

			if (position < dataLength)
			{
				chunkLength = data.charAt(position);
				continue;
			}

			if (secondBlock)
			{
				break;
			}

			data = "";
			dataLength = data.length();
			chunkLength = '\u001a';
			position = -1;
			key = 17;
			secondBlock = true;
		}

		strings = decoded;
	}

	protected JTextField spacingField = new JTextField(strings[0]);
	protected JTextField thicknessField = new JTextField(strings[10]);
	protected JProgressBar progressBar = new JProgressBar();
	protected JButton runButton = new JButton(strings[23]);
	protected JButton closeButton;

	protected JTextField offsetField = new JTextField("");
	protected JTextField maxOffsetField = new JTextField(strings[6]);
	protected JCheckBox optionCheckBox = new JCheckBox(strings[3]);

	protected double startX;
	protected double startY;
	protected double endX;
	protected double endY;
	protected boolean singleTrace;
	protected double lineSpacing = 0;
	protected int traceCount;
	public SeismicLine result = null;

	public RefractionStackDialog(double startX, double startY, double endX, double endY, boolean singleTrace, double lineSpacing, int traceCount)
	{
		super();

		try
		{
			this.singleTrace = singleTrace;
			this.lineSpacing = lineSpacing;
			this.traceCount = traceCount;

			this.startX = startX;
			this.startY = startY;

			this.endX = endX;
			this.endY = endY;

			this.getContentPane().setLayout(new BorderLayout());

			LinearLayoutWidget layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);

			GridLayoutWidget grid = layout.createGridLayoutWidget(3, 0);

			ParameterTree parameters = RefractionContext.getInstance().getParameters();

			this.spacingField.setText(parameters.string_get(strings[8], strings[10]));
			this.thicknessField.setText(parameters.string_get(strings[17], strings[10]));
			this.offsetField.setText(parameters.string_get(strings[14], ""));
			this.maxOffsetField.setText(parameters.string_get(strings[18], strings[9]));

			grid.addSimple(0, new JLabel(strings[4]), this.spacingField);
			grid.addSimple(1, new JLabel(strings[2]), this.thicknessField);
			grid.addSimple(2, new JLabel(strings[1]), this.offsetField);
			grid.addSimple(3, new JLabel(strings[5]), this.maxOffsetField);

			if (!this.singleTrace && RefractionContext.getInstance().isClampAvailable())
			{
				layout.addComponent(this.optionCheckBox, 0);
			}

			this.runButton.addActionListener(this);

			layout.addComponent(this.runButton, 0);
			layout.addComponent(this.progressBar, 0);

			LinearLayoutWidget layout2 = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);

			layout2.addStretch(10);
			this.closeButton = layout2.createButton(strings[7], this, 0);
			layout2.addStretch(10);

			this.getContentPane().add(layout, strings[15]);
			this.getContentPane().add(layout2, strings[19]);

			this.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
			this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
			this.pack(); // Adjust size to fit contents.
			this.setTitle(strings[16]);
			this.setLocationRelativeTo(null);
			this.setVisible(true);
			this.requestFocus();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	protected void runSingleStack()
	{
		String s[] = StackSelector.getSelectorStrings();
		boolean wasActive = false;

		try
		{
			StackDirectory stackDirectory = RefractionContext.getInstance().getStackDirectory();

			wasActive = RefractionContext.getInstance().isActive();
			RefractionContext.getInstance().setActive(false);

			String name = stackDirectory.getNewName();

			if (!stackDirectory.add(name))
			{
				return;
			}

			double dx = this.endX - this.startX;
			double dy = this.endY - this.startY;
			double distance = Math.sqrt(dx * dx + dy * dy + 1.0);

			double spacingLimitLower = distance / 400.0;
			double spacingLimitUpper = distance / 40.0;

			double spacing = Tools_Widget.extractDouble(this.spacingField, 100, spacingLimitLower, spacingLimitUpper);
			double thickness = Tools_Widget.extractDouble(this.thicknessField, 100, 10, 1000);

			double offset0 = Tools_Widget.extractDouble(this.offsetField, 0, 0, 1000000);
			double offset1 = Tools_Widget.extractDouble(this.maxOffsetField, 50000, offset0 + 1, offset0 + 1000000);

			RefractionContext context = RefractionContext.getInstance();

			ParameterTree parameters = context.getParameters();

			parameters.string_put(strings[20], this.spacingField.getText());
			parameters.string_put(strings[11], this.thicknessField.getText());
			parameters.string_put(strings[13], this.offsetField.getText());
			parameters.string_put(strings[21], this.maxOffsetField.getText());

			context.saveParameters();

			ITraceTable traceTable = context.getTraceSource().traceTable();

			long rowCount = traceTable.rowCount();

			this.progressBar.setMaximum((int)(rowCount / 10));

			Ensemble ensemble = new Ensemble();

			String lineName = stackDirectory.getDirectory();

			lineName = Tools_FileSystem.confirmSubDirectoryExists(lineName, name);

			SeismicLine line = new SeismicLine(lineName, this.startX, this.startY, this.endX, this.endY, spacing, thickness);

			line.minOffset = offset0;
			line.maxOffset = offset1;
			line.projectOntoLine = RefractionContext.getInstance().isProjectOntoLine();
			line.clampToLine = this.optionCheckBox.isSelected();

			int width = this.progressBar.getSize().width;
			int height = this.progressBar.getSize().height;

			RefractionContext.getInstance().beginUpdate();

			for (long i = 0; i < rowCount; i += 5000)
			{
				this.progressBar.setValue((int)(i / 10));
				this.progressBar.paintImmediately(0, 0, width, height);

				context.readEnsemble(ensemble, i, 5000, true);

				line.fillTraces(ensemble);

				if (s != null)
				{
					break;
				}

				long processed = i + 5000;

				if ((int)(processed / 5000) % 20 == 0)
				{
					double progress = 100.0 * processed / rowCount;

					System.out.println(strings[22] + Double.toString(progress));
				}
			}

			line.saveIndex();

			stackDirectory.refresh();

			this.result = line;

			this.dispose();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}

		try
		{
			RefractionContext.getInstance().setActive(wasActive);

			this.dispose();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}

		try
		{
			RefractionContext.getInstance().endUpdate();

			this.dispose();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	protected void runMultiStack()
	{
		String s[] = StackSelector.getSelectorStrings();
		boolean wasActive = false;

		try
		{
			StackDirectory stackDirectory = RefractionContext.getInstance().getStackDirectory();

			wasActive = RefractionContext.getInstance().isActive();
			RefractionContext.getInstance().setActive(false);

			int inlineNumber = stackDirectory.getNextIndex();

			this.traceCount = Math.max(this.traceCount, 3);

			if (this.traceCount % 2 == 0)
			{
				this.traceCount++;
			}

			int zeroPoint = this.traceCount / 2;

			double dx = this.endX - this.startX;
			double dy = this.endY - this.startY;
			double distance = Math.sqrt(dx * dx + dy * dy + 1.0);

			double spacingLimitLower = distance / 400.0;
			double spacingLimitUpper = distance / 40.0;

			double spacing = Tools_Widget.extractDouble(this.spacingField, 100, spacingLimitLower, spacingLimitUpper);
			double thickness = Tools_Widget.extractDouble(this.thicknessField, 100, 10, 1000);

			double minOffset = Tools_Widget.extractDouble(this.offsetField, 0, 0, 1000000);
			double maxOffset = Tools_Widget.extractDouble(this.maxOffsetField, 50000, minOffset + 1, minOffset + 1000000);

			double alpha = Math.atan2(dy, dx);
			double alpha2 = alpha + Math.PI / 2.0;

			double dx2 = this.lineSpacing * Math.cos(alpha2);
			double dy2 = this.lineSpacing * Math.sin(alpha2);

			ArrayList<SeismicLine> lines = new ArrayList<>();

			for (int i = -zeroPoint; i <= +zeroPoint; i++)
			{
				int sliceNumber = inlineNumber + i + zeroPoint;

				String inlineNumberText = Integer.toString(sliceNumber);

				String name = strings[12] + inlineNumberText;

				String lineDirectory = stackDirectory.getDirectory();

				lineDirectory = Tools_FileSystem.confirmSubDirectoryExists(lineDirectory, name);

				if (s != null)
				{
					return;
				}

				if (!stackDirectory.add(name))
				{
					throw new Exception(name);
				}

				double x0 = this.startX + i * dx2;
				double y0 = this.startY + i * dy2;

				double x1 = this.endX + i * dx2;
				double y1 = this.endY + i * dy2;

				SeismicLine line = new SeismicLine(lineDirectory, x0, y0, x1, y1, spacing, thickness);

				line.minOffset = minOffset;
				line.maxOffset = maxOffset;
				line.projectOntoLine = RefractionContext.getInstance().isProjectOntoLine();
				line.clampToLine = false;

				lines.add(line);

				if (s != null)
				{
					break;
				}
			}

			RefractionContext context = RefractionContext.getInstance();

			ITraceTable traceTable = context.getTraceSource().traceTable();

			long rowCount = traceTable.rowCount();

			this.progressBar.setMaximum((int)(rowCount / 100));

			Ensemble ensemble = new Ensemble();

			int width = this.progressBar.getSize().width;
			int height = this.progressBar.getSize().height;

			for (long i = 0; i < rowCount; i += 5000)
			{
				this.progressBar.setValue((int)(i / 100));
				this.progressBar.paintImmediately(0, 0, width, height);

				context.readEnsemble(ensemble, i, 5000, true);

				for (SeismicLine line : lines)
				{
					line.fillTraces(ensemble);

					if (s != null)
					{
						break;
					}
				}

				long processed = i + 5000;

				if ((int)(processed / 5000) % 20 == 0)
				{
					double progress = 100.0 * processed / rowCount;

					System.out.println(strings[24] + Double.toString(progress));
				}

				if (s != null)
				{
					break;
				}
			}

			for (SeismicLine line : lines)
			{
				line.saveIndex();

				if (s != null)
				{
					break;
				}
			}

			stackDirectory.refresh();

			this.result = lines.get(zeroPoint);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}

		try
		{
			RefractionContext.getInstance().setActive(wasActive);

			this.dispose();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void actionPerformed(ActionEvent event)
	{
		String s[] = StackSelector.getSelectorStrings();

		try
		{
			if (event.getSource() == this.runButton)
			{
				if (!this.singleTrace)
				{
					this.runSingleStack();

					if (s == null)
					{
						return;
					}
				}

				this.runMultiStack();
			}
			else if (event.getSource() == this.closeButton)
			{
				this.dispose();
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
}
