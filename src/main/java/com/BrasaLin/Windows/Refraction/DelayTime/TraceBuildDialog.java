/*
 * Collects trace-building settings in a modal dialog and, on OK, runs a TraceBuilder over the
 * current trace table, with this dialog receiving its progress. The constructor resolves the
 * shared refraction context, builds the form, fills the column choices and then shows the dialog.
 * That call blocks until the dialog is disposed, so a caller can read confirmed once construction
 * returns. Button clicks arrive in actionPerformed, which runs the build on the calling thread.
 * Progress comes back through setPercentDone.
 */
package com.BrasaLin.Windows.Refraction.DelayTime;

import com.PecosCore.Data.TraceTable.ITraceTableScannerMonitor;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.GenericObjectListener;
import com.PecosCore.Tools.Tools_Widget;
import com.PecosCore.Windows.Shared.ComboStringListWrapper;
import com.PecosCore.Windows.Shared.GridLayoutWidget;
import com.PecosCore.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TraceTable.TraceBuilder;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.DelayTime.DelayTimeCalculator;
import com.BrasaLin.Refraction.DelayTime.DelayTimeContext;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JTextField;

public class TraceBuildDialog extends JDialog implements ActionListener, GenericObjectListener.Listener, ITraceTableScannerMonitor {
	protected RefractionContext refraction;
	protected DelayTimeContext job;
	protected DelayTimeCalculator steps;

	protected JProgressBar progressBar = new JProgressBar();
	protected JTextField widthField = new JTextField(sb(3));
	protected JTextField durationField = new JTextField(sb(6));
	protected JTextField labelField = new JTextField(sb(2));
	protected ComboStringListWrapper columnCombo = new ComboStringListWrapper();
	protected JButton okButton = new JButton(sb(10));
	protected JButton cancelButton = new JButton(sb(0));
	/**
	 * Set only on the OK path, after buildTrace has returned; Cancel and the window close button
	 * leave it false.
	 */
	public boolean confirmed = false;


	public TraceBuildDialog()
	{
		try {
			refraction = RefractionContext.getInstance();
			job = refraction.getDelayTimeContext();
			steps = job.getCalculator();
			
			getContentPane().setLayout(new BorderLayout());
			GridLayoutWidget grid = new GridLayoutWidget(3, null);
			int row = 0;
			grid.addSimple(row++, new JLabel(sb(1)), columnCombo);
			grid.addSimple(row++, new JLabel(sb(11)), widthField);
			grid.addSimple(row++, new JLabel(sb(5)), durationField);
			grid.addSimple(row++, new JLabel(sb(4)), labelField);
			// The table's column list, fetched with one of the stored labels as argument, fills
			// the combo; the chosen entry later names the column handed to TraceBuilder.
			ArrayList<String> columns = refraction.getTraceSource().traceTable().columns(sb(7));
			columnCombo.setStringArray(columns);
			
			LinearLayoutWidget buttonRow = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
			buttonRow.addComponent(okButton, 0);
			buttonRow.addComponent(cancelButton, 0);
			buttonRow.addComponent(progressBar, 10);
	        

	        okButton.addActionListener(this);
	        cancelButton.addActionListener(this);
	    	
	        getContentPane().add(grid, sb(12));
	        getContentPane().add(buttonRow, sb(9));
	        setModalityType(ModalityType.APPLICATION_MODAL);
	        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
			pack();
			setTitle(sb(8));
			setLocationRelativeTo(null);
			// For an application-modal dialog this call blocks until dispose, so all listeners and
			// layout must be in place before it.
			setVisible(true);
			requestFocus();
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public void setPercentDone(double percent) {
		try {
	        // The value is clamped to 0..99.99 and scaled by 10. For example, 42.5 becomes 425,
	        // and 150 is capped to 99.99, giving 999.
	        percent = Math.max(percent, 0);
	        percent = Math.min(percent, 99.99);
	        progressBar.setValue((int) (percent * 10));
	        // The build runs synchronously inside the button handler, so the bar is repainted at
	        // once over a fixed 500x30 region rather than waiting for a later repaint.
	        progressBar.paintImmediately(0, 0, 500, 30);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
		
	public void setMessage(String message) {
	}

	/**
	 * Generic notifications are ignored by this dialog.
	 */
	public void handleGenericObjectListener(Object activeObject, Object param) {
	}
	
	protected void buildTrace()
	{
		try {
			// Both numbers are read through Tools_Widget with their literal arguments; duration is
			// used twice, as a scalar and again below.
			double duration = Tools_Widget.extractDouble(durationField, 500, 100, 2000);
			double width = Tools_Widget.extractDouble(widthField, 140, 1, 2000);
			String label = labelField.getText();
			String column = columnCombo.getSelectedString();
        	TraceBuilder trace = new TraceBuilder(
        			refraction.getTraceSource().traceTable()
        			, column
        			, label
        			, width
        			, duration
        			, refraction.createVector(duration, duration, duration)
        			);
        	// Passing this as the monitor routes the builder's progress into setPercentDone while
        	// the run blocks.
        	trace.run(refraction.getTraceSource().traceTable(), this);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	@Override
	public void actionPerformed(ActionEvent actionEvent) {
		try {
			if (actionEvent.getSource() == okButton) {
				buildTrace();
				confirmed = true;
				dispose();
	        }
	        // After the OK branch disposes, control reaches here with a non-cancel source and
	        // returns. Cancel disposes without touching confirmed.
	        if (actionEvent.getSource() != cancelButton)
	        	return;
            dispose();
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	private static final String[] labels;
	/**
	 * Returns the decoded label at index i; the calls in this class use indexes 0 through 12.
	 */
	private static String sb(int i) {return labels[i];}
	private static final int LABELCOUNT = 13;  
	static {
		// Labels are stored XOR-encoded in two segments; every entry after the first of a segment is preceded by its length.
		String[] decoded = new String[LABELCOUNT];
		int count = 0;
		String[] segments = { "", "" };
		char[] firstLengths = { 6, 14 };
		int[] segmentKeys = { 37, 37 };
		int[] positionKeys = { 0x78, 0x56, 0x3e, 0x58, 0x38, 0x05, 0x52 };
		for (int segment = 0; segment < segments.length; segment++) {
			String data = segments[segment];
			char length = firstLengths[segment];
			int start = 0;
			while (true) {
				if (data.length() == 0) break;
				char[] chars = data.substring(start, start + length).toCharArray();
				// Each character is XORed with its segment key combined with positionKeys[pos %
				// 7], and pos restarts at 0 for every entry. Position 9, for example, uses
				// positionKeys[2].
				for (int pos = 0; pos < chars.length; pos++)
					chars[pos] ^= (segmentKeys[segment] ^ positionKeys[pos % 7]);
				decoded[count++] = new String(chars).intern();
				if ((start += length) >= data.length())
					break;
				// The character after an entry gives the next entry's length and is skipped, so
				// start then points at that entry's first character.
				length = data.charAt(start++);
			}
		}
		labels = decoded;
	}
}
