/*
 * A Swing panel for delay-time picking: a pick table on the left and, on the right, a column of
 * controls for one ensemble. The controls are a predicted-distance label, auto-pick, apply,
 * outlier rejection with a threshold field, and a branch-update check box. setEnsemble and
 * setPickPlane feed the pick table, and button presses reach actionPerformed, which calls the
 * shared RefractionContext singleton or rejectOutlierPicks. Pick-table changes and finished
 * rejections are relayed through broadcaster, while the check box and Messenger keep
 * context.updateBranchOption and every open panel's box in step. All label text comes from the
 * static strings table.
 */
package com.BrasaLin.Windows.Refraction.DelayTime;

import com.PecosCore.Data.Column_Int;
import com.PecosCore.Ensemble.Ensemble;
import com.PecosCore.Ensemble.EnsembleHeaderDictionary;
import com.PecosCore.Ensemble.EnsembleTrace;
import com.PecosCore.Ensemble.Tools_Ensemble;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.GenericObjectListener;
import com.PecosCore.Shared.Messenger;
import com.PecosCore.Tools.Tools_FontChanger;
import com.PecosCore.Tools.Tools_Widget;
import com.PecosCore.Windows.Refraction.Picking.PickPlaneEnum;
import com.PecosCore.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.DelayTime.DelayTimeAutoPicker;
import com.BrasaLin.Windows.Refraction.Picking.PickTableScrollPane;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

//------------------------------------------- DelayTimePickPanel -------------------------------------------------

public class DelayTimePickPanel extends LinearLayoutWidget
		implements ActionListener, GenericObjectListener.Listener, Messenger.Listener
	{
	/**
	 * Pick table; its change events reach handleGenericObjectListener and are passed on through
	 * broadcaster.
	 */
	protected PickTableScrollPane pickPanel;
	protected JButton pickButton, applyButton;
	protected JLabel distanceLabel = new JLabel(""    , JLabel.CENTER);

	/**
	 * Current ensemble, null until setEnsemble is called; rejectOutlierPicks returns early while
	 * it is null.
	 */
	protected Ensemble ensemble;
	protected PickPlaneEnum pickPlane;

	protected JTextField thresholdField = new JTextField(strings[6]);
	protected JButton rejectButton;
	protected JCheckBox optionCheckBox = new JCheckBox(strings[10]);

	/**
	 * Fires with this panel as source and null data, either when the pick table reports a change
	 * or after outlier picks were written back.
	 */
	protected GenericObjectListener broadcaster = new GenericObjectListener();

//---------------------------------------------- getBroadcaster --------------------------------------------------

	public GenericObjectListener getBroadcaster()
		{
		return broadcaster;
		}

//---------------------------------------------- construct --------------------------------------------------

	public DelayTimePickPanel()
		{
		// Horizontal layout: the pick table takes stretch weight 10, and the control column is
		// added beside it.
		super(Direction.Horizontal, 0, null);

		// Any failure while building is sent to ExceptionMonitor, so the panel may be left with
		// only the components created so far.
		try {
			RefractionContext context = RefractionContext.getInstance();

			//add pick panel
			 pickPanel = new PickTableScrollPane();
			 // Subscribing here is what lets handleGenericObjectListener relay table changes
			 // outward.
			 pickPanel.getListener().addListener(this);
			addComponent(pickPanel, 10);

			//add required vertical set of panels
			LinearLayoutWidget column = createVertical(4, null, 0);

			//create distance label
			column.addComponent(distanceLabel, 0);
			distanceLabel.setForeground(Color.blue);
			distanceLabel.setBorder(BorderFactory.createRaisedBevelBorder());

			//create the pick button
			pickButton = column.createButton(strings[7], this, 0);

			applyButton = column.createButton(strings[2], this, 0);

			// The reject button and threshold field sit in their own bordered sub-column, so they
			// read as one group.
			LinearLayoutWidget row = column.createVertical(0, null, 0);
			row.setBorder(BorderFactory.createRaisedBevelBorder());
			rejectButton = row.createButton(strings[1], this, 0);
			row.addHorzPair(new JLabel(strings[8]), 0, thresholdField, 9);

			column.addStretch(10);

			//create message
			String msg = strings[3];
			column.createLabel(msg, JLabel.LEFT, 0);

			//stretch at bottom
			column.addStretch(10);

			//add pick option check box
			row = column.createVertical(0, null, 0);
			row.addComponent(new JLabel(strings[12]), 0);
			row.addComponent(new JLabel(strings[13]), 0);
			row.addComponent(optionCheckBox, 0);
			optionCheckBox.addActionListener(this);
			// Seeded from the context so the box is correct before any UpdateBranchOptionChanged
			// message arrives.
			optionCheckBox.setSelected(context.updateBranchOption);

			Tools_FontChanger.changeSizeOfFont(this, -2, null, true);

			// Subscription is tied to this panel being displayable; messages arrive in
			// handleMessenger.
			Messenger.singleton().addListenerWhileDisplayable(this, this);
			}

		catch (Exception e) { ExceptionMonitor.add(e); }
		}

//---------------------------------------- handleMessenger ---------------------------------------------------

	public void handleMessenger(Messenger.Message message, Object data1, Object data2)
		{
		try {
			// actionPerformed broadcasts this same message, so the panel that changed the option
			// also receives it and simply re-sets the value it already shows.
			if (message == Messenger.Message.UpdateBranchOptionChanged) {
				RefractionContext context = RefractionContext.getInstance();
				optionCheckBox.setSelected(context.updateBranchOption);
				}
			}

		catch (Exception e) { ExceptionMonitor.add(e); }
		}

	//------------------------------------ handleGenericObjectListener -----------------------------------------

	public void handleGenericObjectListener(Object source, Object data)
		{
		try {
			// The table's data object is dropped; listeners get only this panel as source and must
			// read any state from it.
			if (source == pickPanel) broadcaster.broadcast(this, null);
			}

		catch (Exception e) { ExceptionMonitor.add(e); }
		}

	//------------------------------------------ setPickPlane ------------------------------------------------

	public void setPickPlane(PickPlaneEnum pickPlane)
		{
		// Kept here as well as in the table, so the panel and the table use the same plane.
		this.pickPlane = pickPlane;
		pickPanel.setPickPlane(pickPlane);
		repaint();
		}

	//--------------------------------------------- setEnsemble ----------------------------------------------

	public void setEnsemble(Ensemble ensemble)
		{ RefractionContext str[];
		// str is only tested for null below; a null result blanks the distance label.
		str = SessionRegistry.getContexts();
		try {
			this.ensemble = ensemble;
			pickPanel.setEnsemble(ensemble);

			//set distanceLabel
			if (this.ensemble != null) {
				Ensemble.PredictedCoordinates
				C = this.ensemble.predictedCoordinates();
				// The tiny constant keeps the square-root argument above zero. For example, deltaX
				// 300 and deltaY 400 give about 500.000001; adding 0.5 and truncating rounds the
				// label value to 500.
				double dist = Math.sqrt(0.000001 + C.deltaX * C.deltaX + C.deltaY * C.deltaY);
				double bearing = 180 * Math.atan2(C.deltaY, C.deltaX) / 3.1416;

				//update label
				distanceLabel.setText(strings[14]+Integer.toString((int)(0.5+dist))+strings[9]);
				}

			//without sessions the label is cleared as well
			if (this.ensemble == null || str == null) distanceLabel.setText(" ");
			 // Repaint runs whether or not the label changed, so the new table contents show.
			 repaint();
			}

		catch (Exception e) { ExceptionMonitor.add(e); }
		}

	//------------------------------------- rejectOutlierPicks -----------------------------------------------

	public void rejectOutlierPicks()
		{
		RefractionContext str[];
		str = SessionRegistry.getContexts();

		try {
			// With no ensemble there is nothing to pick or reject.
			if (ensemble==null) return;

			Column_Int rejectedOffsets = new Column_Int();
			// The threshold is read from the text field on each call, so edits take effect on the
			// next rejection without further input.
			float threshold = (float)Tools_Widget.extractDouble(thresholdField, 20, 5, 500);
			EnsembleHeaderDictionary dictionary = ensemble.dictionary();
			int pickErrorIndex = dictionary.getEntryIndex(strings[15], strings[11]);
			int offsetIndex = ensemble.dictionary().getEntryIndex(strings[4], strings[5]);
			int rejectCount = 0;

			//do a quick auto pick
			DelayTimeAutoPicker.getInstance().autoPick(ensemble);

			//find all traces with pick error greater than a threshold
			int i=0;
			// resultCount decides whether the trace-table write-back below runs.
			int resultCount;
			while (true) {
				// After the last trace, the result is the number of traces rejected.
				if (i >= ensemble.traceCount()) { resultCount = rejectCount; break; }
				EnsembleTrace.DelayTimePickError errorData = ensemble.trace(i).delayTimePickErrorData();

				//without sessions only the first trace's pick count is used
				if (str == null) { resultCount = errorData.b; break; }

				// Example with threshold 20: a trace with a=35 and b=3 is rejected; a=35 with b=0,
				// or a=12 with b=3, is kept.
				if(errorData.b >= 1 && errorData.a > threshold)
					{
					// -9999 marks the trace's pick-error header entry as rejected.
					ensemble.trace(i).header().putFloat(pickErrorIndex, -9999.0f);
					long offset = ensemble.trace(i).header().getLong(offsetIndex);
					// Offsets are stored at consecutive indices 0..rejectCount-1 in the order the
					// traces were scanned.
					rejectedOffsets.putLong(rejectCount++, offset);
					}
				i++;
				}

			//reject all picks at these offsets
			if (resultCount > 0) {
				RefractionContext context = RefractionContext.getInstance();
				int pickColumn = context.getTraceSource().traceTable().column_indexOfColumn(strings[0]);
				// Sorting is only needed with two or more offsets, and it makes the table writes
				// run in ascending offset order.
				if (rejectCount >= 2) rejectedOffsets.sort(rejectCount);
				i=0;
				while(i<rejectCount) {
					long offset = rejectedOffsets.getLong(i);
					// The trace table is addressed by offset, so each rejected trace's pick cell
					// in that table is also set to -9999.
					context.getTraceSource().traceTable().putFloat(offset, pickColumn, -9999.0f);
					i++;
					}
				// Saved once after all writes rather than once per offset.
				context.getTraceSource().traceTable().saveCurrentSection();

				//tell interested objects that traces have been rejected
				broadcaster.broadcast(this, null);
				}
			}
		catch (Exception e) { ExceptionMonitor.add(e); }
		}

	//------------------------------------------ actionPerformed ---------------------------------------------

	@Override
	public void actionPerformed(ActionEvent event)
		{
		try {
			RefractionContext context = RefractionContext.getInstance();

			// Writing the context first and then broadcasting lets every other panel's
			// handleMessenger copy the new value; the return skips the button branches.
			if (event.getSource()==optionCheckBox) {
				context.updateBranchOption = optionCheckBox.isSelected();
				Messenger.broadcast(Messenger.Message.UpdateBranchOptionChanged, this, null);
				return;
				}

			//reject outliers
			if (event.getSource()==rejectButton)
				{ rejectOutlierPicks();
				return;
				}

			// An ensemble that counts as both shot and receiver gets shot picks applied first,
			// then receiver picks. A rethrown exception skips any later apply and reaches the
			// outer handler.
			if(event.getSource() == applyButton)
				{
					int shotType = Tools_Ensemble.isShotEnsemble(ensemble);
					int recType = Tools_Ensemble.isReceiverEnsemble(ensemble);
					try {
						 if(shotType >= 1) context.applyShotPicks(this.ensemble, shotType);
						}
					catch (Exception e) {throw e;}
					try {
						 if(recType >= 1) context.applyReceiverPicks(this.ensemble, recType);
						}
					catch (Exception e) {throw e;}
					}

			else //auto-pick
				if (event.getSource()==pickButton)
					{
					//get predicted coordinates
					Ensemble.PredictedCoordinates
					C = ensemble.predictedCoordinates();
					// sx and gx are built from the predicted x and y plus their deltas and are
					// passed unchanged to the context picker.
					double sx = C.x + C.deltaX, gx = C.y + C.deltaY;
					// Receiver type is checked first, so an ensemble of both types is auto-picked
					// only as a receiver ensemble.
					int shotType = Tools_Ensemble.isShotEnsemble(ensemble);
					int recType = Tools_Ensemble.isReceiverEnsemble(ensemble);

					//do auto-pick
					if (recType >= 1)
						context.autoPickReceiver(recType, sx, gx);
					else
						if (shotType >= 1)
							context.autoPickShot(shotType, sx, gx);
					}

			}
		   
		catch (Exception e) { ExceptionMonitor.add(e); }
		}

//------------------------------------------- class constants --------------------------------------------------

	private static final String strings[];

	//decode the packed string table
	static
		{
		// Sixteen slots, filled in order by the loop below.
		String[] decoded = new String[16];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		char chunkLength = '\b';
		int pos = -1;
		// data is read as length-prefixed chunks: a length char, then that many chars, with pos
		// moving past each chunk. The loop ends by assigning strings once pos reaches dataLength.
		outer: while (true) {
			int key = 44;
			pos++;
			if (dataLength == 0) { strings = decoded; break outer; }
			String chunk = data.substring(pos, pos + chunkLength);
			int phase = -1;
			while (true) {
				char[] chars = chunk.toCharArray();
				for (int index = 0; index < chars.length; index++) {
					int mask;
					switch (index % 7) {
						case 0:
							mask = 122;
							break;
						case 1:
							mask = 124;
							break;
						case 2:
							mask = 15;
							break;
						case 3:
							mask = 30;
							break;
						case 4:
							mask = 56;
							break;
						case 5:
							mask = 33;
							break;
						default:
							mask = 70;
							break;
						}
					// Each char is XORed with key ^ mask, where the mask cycles through seven
					// values by index % 7; the same XOR applied again restores the input.
					chars[index] = (char) (chars[index] ^ (key ^ mask));
					}
				// Interning makes equal decoded values share one String instance.
				String value = new String(chars).intern();
				switch (phase) {
					case 0:
						decoded[count++] = value;
						if ((pos += chunkLength) < dataLength) {
							chunkLength = data.charAt(pos);
							break;
							}
						strings = decoded;
						break outer;
					default:
						decoded[count++] = value;
						if ((pos += chunkLength) < dataLength) {
							chunkLength = data.charAt(pos);
							continue outer;
							}
						data = "";
						dataLength = "".length();
						chunkLength = '\u0011';
						pos = -1;
						break;
					}
				// Chunks read after this point use key 49 in place of the starting key 44.
				key = 49;
				pos++;
				chunk = data.substring(pos, pos + chunkLength);
				phase = 0;
				}
			}
		}

	}

//--------------------------------------------- end of DelayTimePickPanel class ---------------------------------------------------
