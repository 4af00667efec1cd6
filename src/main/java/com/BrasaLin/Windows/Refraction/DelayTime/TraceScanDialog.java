/*
 * Offers a modal dialog where the user ticks which kinds of output a trace scan should include,
 * then runs a TraceScanner over the current trace table. Progress is shown through setPercentDone.
 * The constructor resolves the shared refraction context and its delay-time calculator, builds the
 * checkbox column and the button row, and then blocks in setVisible until the dialog is disposed.
 * Every checkbox and button routes to actionPerformed, which keeps Start enabled only while at
 * least one option is ticked. When the calculator notifies this dialog, runAllSteps executes the
 * calculator's steps in order.
 */
package com.BrasaLin.Windows.Refraction.DelayTime;

import com.PecosCore.Data.TraceTable.Huge.ITraceTable;
import com.PecosCore.Data.TraceTable.ITraceTableScannerMonitor;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.GenericObjectListener;
import com.PecosCore.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TraceTable.TraceScanner;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.DelayTime.DelayTimeCalculator;
import com.BrasaLin.Refraction.DelayTime.DelayTimeContext;
import com.BrasaLin.Windows.Refraction.Picking.PickDialog;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JProgressBar;

public class TraceScanDialog extends JDialog implements ActionListener, GenericObjectListener.Listener, ITraceTableScannerMonitor {
	protected RefractionContext refraction;
	protected DelayTimeContext job;
	protected DelayTimeCalculator steps;

	protected JCheckBox includeDelays;
	protected JProgressBar progressBar = new JProgressBar();
	protected JCheckBox includeSummary;
	protected JCheckBox includeHidden;
	protected JCheckBox includeSamples;
	protected JButton startButton = new JButton(sa(11));
	protected JButton cancelButton = new JButton(sa(0));
	protected JButton pickButton = new JButton(sa(5));
	/**
	 * Set only after a scan has finished from the Start button, just before the dialog is
	 * disposed.
	 */
	public boolean completed = false;


	public TraceScanDialog() {
		try {
			refraction = RefractionContext.getInstance();
			job = refraction.getDelayTimeContext();
			steps = job.getCalculator();

			getContentPane().setLayout(new BorderLayout());
			LinearLayoutWidget column = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
			{
				includeDelays = new JCheckBox(sa(10));
				column.addComponent(includeDelays, 0);
				includeSummary = new JCheckBox(sa(3));
				column.addComponent(includeSummary, 0);
				includeHidden = new JCheckBox(sa(6));
				column.addComponent(includeHidden, 0);
				includeSamples = new JCheckBox(sa(1));
				column.addComponent(includeSamples, 0);
				
		        // The checkboxes share this listener so that every tick change re-evaluates
		        // whether Start may be pressed.
		        includeDelays.addActionListener(this);
		        includeSummary.addActionListener(this);
		        includeHidden.addActionListener(this);
		        includeSamples.addActionListener(this);
				
	        }

			LinearLayoutWidget buttonRow = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
			{
				buttonRow.addComponent(cancelButton, 0);
				buttonRow.addComponent(startButton, 0);
				buttonRow.addStretch(10);
				buttonRow.addComponent(pickButton, 0);
	        }
			
			// The maximum of 1000 matches setPercentDone's scaling of percent by 10, giving a
			// resolution of 0.1 percent.
			progressBar.setMaximum(1000);
			startButton.addActionListener(this);
	        cancelButton.addActionListener(this);
	        pickButton.addActionListener(this);
	        // Start begins disabled because no option is ticked yet.
	        startButton.setEnabled(false);
	        column.addComponent(progressBar, 0);
	        getContentPane().add(column, sa(7));
			getContentPane().add(buttonRow, sa(8));
	        setModalityType(ModalityType.APPLICATION_MODAL);
	        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
			pack();
			setTitle(sa(2));
			setLocationRelativeTo(null);
			// For an application-modal dialog this call blocks until dispose, so everything above
			// must be wired first.
			setVisible(true);
			requestFocus();
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * Runs the calculator's steps by index from 0. It returns false when there are no steps or
	 * when a step reports false, and it stops at that step. Start is disabled first and re-enabled
	 * only when every step succeeds, so an early return leaves it disabled.
	 */
	protected boolean runAllSteps() {
		RefractionContext[] sessions = SessionRegistry.getContexts();
		try {
			startButton.setEnabled(false);
			int index, stepCount;
			stepCount = steps.getStepCount();

			if (stepCount < 1)
				return false;
			for (index = 0; index < stepCount; ++index) {
				boolean done = steps.runStep(index);
				// When the registry lookup gave null, the first step's own result is returned and
				// no later step runs.
				if (sessions == null)
					return done;
				if (!done)
					return false;
				if (sessions == null)
					break;
			}
			startButton.setEnabled(true);
			return true;
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			return false;
		}
	}

	@Override
	public void setPercentDone(double percent) {
		try {
	        // The value is clamped to 0..99.99 and then scaled, so 37.25 gives 372 and any value
	        // above 99.99 gives 999.
	        percent = Math.max(percent, 0);
	        percent = Math.min(percent, 99.99);
	        progressBar.setValue((int) (percent * 10));
	        // The scan runs synchronously in the click handler, so the bar is painted at once over
	        // a fixed 500x30 region.
	        progressBar.paintImmediately(0, 0, 500, 30);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
		
	public void setMessage(String message) {
	}

	public void handleGenericObjectListener(Object activeObject, Object param) {
		try {
			// Only notifications whose source is this dialog's calculator trigger a run; all
			// others are ignored.
			if (activeObject != steps)
				return;
			runAllSteps();
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public void actionPerformed(ActionEvent actionEvent) {
		try {
			// This is evaluated on every action before the source is checked, so Start is enabled
			// exactly when at least one of the four boxes is ticked.
			startButton.setEnabled(includeSummary.isSelected() || includeDelays.isSelected() || includeSamples.isSelected() || includeHidden.isSelected());
			if (actionEvent.getSource() == pickButton) {
		    	PickDialog pick = PickDialog.getInstance();
		    	// The pick dialog is opened and this dialog stays open.
		    	pick.showDialog(null);
		    	return;
	        }
			if (actionEvent.getSource() == startButton) {
			    ITraceTable traceTable = RefractionContext.getInstance().getTraceSource().traceTable();
	        	// The table is fetched from the shared context at click time, and each option is
	        	// copied onto the scanner before scan runs.
	        	TraceScanner scan = new TraceScanner(traceTable, sa(4));
	        	scan.includeSummary = includeSummary.isSelected();	
	        	scan.includeDelays = includeDelays.isSelected();	
	        	scan.includeSamples = includeSamples.isSelected();	
	        	scan.includeHidden = includeHidden.isSelected();	
	        	// The scan blocks here, with this dialog as the monitor, so progress arrives in
	        	// setPercentDone.
	        	scan.scan(traceTable, this);	
	        	System.out.println(sa(9) + scan.count);			
	        	completed = true;
	            dispose();
				return;	        	
	        }
	        // Checkbox clicks also reach this point and return here without closing the dialog.
	        if (actionEvent.getSource() != cancelButton)
	        	return;
            dispose();
        } catch (Exception ex) {
        	ExceptionMonitor.add(ex);
        }
	}
	private static final String[] labels;
	/**
	 * Returns the decoded label at index i; this class uses indexes 0 through 11.
	 */
	private static String sa(int i) {return labels[i];}
	private static final int LABELCOUNT = 12;  
	static {
		// Labels are stored XOR-encoded in two segments; every entry after the first of a segment is preceded by its length.
		String[] decoded = new String[LABELCOUNT];
		int count = 0;
		String[] segments = { "", "" };
		char[] firstLengths = { 6, '4' };
		int[] segmentKeys = { 74, 22 };
		int[] positionKeys = { 0x48, 0x46, 0x60, 0x3d, 0x54, 0x72, 0x17 };
		for (int segment = 0; segment < segments.length; segment++) {
			String data = segments[segment];
			char length = firstLengths[segment];
			int start = 0;
			while (true) {
				if (data.length() == 0) break;
				char[] chars = data.substring(start, start + length).toCharArray();
				// Each character is XORed with its segment's key combined with positionKeys[pos %
				// 7], and pos restarts per entry. The two segments use different keys, 74 and 22.
				for (int pos = 0; pos < chars.length; pos++)
					chars[pos] ^= (segmentKeys[segment] ^ positionKeys[pos % 7]);
				decoded[count++] = new String(chars).intern();
				if ((start += length) >= data.length())
					break;
				// The stored character is both the next entry's length and a skipped separator, so
				// start advances past it before the next substring.
				length = data.charAt(start++);
			}
		}
		labels = decoded;
	}
}
