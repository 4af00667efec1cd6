/*
 * Generates synthetic traces for a layered velocity model. work reads offsets, layer velocities,
 * thicknesses and timing from the parameter tree. For the input ensemble's traces it then computes
 * a source-to-receiver distance from header coordinates and sums four decaying-cosine wavelets,
 * one per layer arrival time, into a cleared sample buffer. The text fields built by editorWidget
 * feed getParametersFromWidget, which fills the double fields and the parameter tree, and pressing
 * Enter in a field repeats that and broadcasts a change. work rewrites the traces of the ensemble
 * it receives, and output 0 returns that same ensemble.
 */
package com.BrasaLin.Ensemble.Worker.Synthetic;

import com.PecosCore.Data.ParameterTree;
import com.PecosCore.Ensemble.Ensemble;
import com.PecosCore.Ensemble.EnsembleTrace;
import com.PecosCore.Ensemble.Worker.EnsembleWorker_Base;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Tools.Tools_Widget;
import com.PecosCore.Windows.Shared.GridLayoutWidget;
import com.PecosCore.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.Interruptable;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class LayeredWaveletWorker extends EnsembleWorker_Base implements ActionListener
{
	/**
	 * Set by work and returned as output 0; outputValid reports index 0 as valid only once this is
	 * non-null.
	 */
	protected Ensemble inputEnsemble = null;
	protected Ensemble scratchEnsemble = new Ensemble();

	protected LinearLayoutWidget editorLayout = null;

	protected JTextField startOffsetField;
	protected JTextField endOffsetField;
	protected JTextField velocity1Field;
	protected JTextField thickness1Field;
	protected JTextField velocity2Field;
	protected JTextField thickness2Field;
	protected JTextField velocity3Field;
	protected JTextField velocity4Field;
	protected JTextField traceLengthField;
	protected JTextField timeWindowField;

	/**
	 * Working copies of the parameters, filled by getParametersFromWidget and refilled from the
	 * parameter tree at the start of work; the layer-time helpers read them directly.
	 */
	protected double startOffset;
	protected double endOffset;
	protected double velocity1;
	protected double thickness1;
	protected double velocity2;
	protected double thickness2;
	protected double velocity3;
	protected double velocity4;
	protected double traceLength;
	protected double timeWindow;


	/**
	 * Filled once by the static block; every label, parameter key, header name and descriptive
	 * text in this class is looked up by index into this array.
	 */
	private static final String[] keys;

	// decodes the string table
	static
	{
		String[] strings = new String[54];
		int stringIndex = 0;
		String currBlock = "";
		int currBlockLength = currBlock.length();
		int currBlockShift = 2;
		int currBlockPointer = -1;
		int rotA = 98;
		int currBlockState = -1;
		for (;;)
		{
			// The pointer skips the length character that precedes each segment before the
			// substring is taken.
			currBlockPointer++;
			if (currBlockLength == 0) break;
			char[] keyStringChars = currBlock.substring(currBlockPointer, currBlockPointer + currBlockShift).toCharArray();
			for (int i = 0; i < keyStringChars.length; i++)
			{
				int shiftV;
				switch (i % 7)
				{
					case 0: shiftV = 37; break;
					case 1: shiftV = 121; break;
					case 2: shiftV = 11; break;
					case 3: shiftV = 59; break;
					case 4: shiftV = 119; break;
					case 5: shiftV = 127; break;
					default: shiftV = 116; break;
				}
				// Each character is XORed with rotA combined with a value that cycles with the
				// character's position modulo 7.
				keyStringChars[i] = (char) (keyStringChars[i] ^ (rotA ^ shiftV));
			}
			strings[stringIndex++] = new String(keyStringChars).intern();
			if ((currBlockPointer += currBlockShift) < currBlockLength)
			{
				// The character right after a segment gives the length of the next segment.
				currBlockShift = currBlock.charAt(currBlockPointer);
				continue;
			}
			// After the second block has been processed, state 0 ends the loop; otherwise the
			// block, shift, pointer and rotA are reset for that second block.
			if (currBlockState == 0) break;
			currBlock = "";
			currBlockLength = currBlock.length();
			currBlockShift = 28;
			currBlockPointer = -1;
			rotA = 24;
			currBlockState = 0;
		}
		keys = strings;
	}

	public LayeredWaveletWorker()
	{
		try
		{
			// A failure here is only reported to ExceptionMonitor, so construction still
			// completes.
			displayName = keys[31];
			category = keys[3];
			description = keys[35];
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public String uniqueID() { return keys[26]; }


	/**
	 * The worker never produces ensembles on its own; its result is reached through output(0)
	 * after work has run.
	 */
	public boolean hasMoreEnsembles()
	{
		return(false);
	}


	public double percentDone()
	{
		return(0.0);
	}


	public Ensemble nextEnsemble()
	{
		return(null);
	}


	public void getParametersFromWidget()
	{
		try
		{
			// Before editorWidget has run the fields are null, so nothing is read and the fields
			// and parameter tree keep their values.
			if(editorLayout == null) return;

			startOffset = Tools_Widget.extractDouble(startOffsetField, 100.0, 10.0, 500.0);
			// The bounds passed for endOffset are built from startOffset, so startOffset must be
			// read first; with startOffset 100 the arguments are 200, 110 and 1100.
			endOffset   = Tools_Widget.extractDouble(endOffsetField, startOffset+100.0, startOffset+10.0, startOffset+1000.0);
			ParameterTree tree = parameters;
			tree.double_put(keys[12], startOffset);
			parameters.double_put(keys[18], endOffset);

			velocity1   = Tools_Widget.extractDouble(velocity1Field, 3000.0, 1000.0, 5000.0);
			parameters.double_put(keys[15], velocity1);

			// Each deeper velocity's arguments are offsets from the layer above, so the reads go
			// top down; velocity1 3000 gives 5000, 3500 and 8000 for velocity2.
			velocity2   = Tools_Widget.extractDouble(velocity2Field, velocity1+2000.0, velocity1+500.0, velocity1+5000.0);
			thickness1  = Tools_Widget.extractDouble(thickness1Field, 200.0, 100.0, 3000.0);
			parameters.double_put(keys[50], velocity2);
			parameters.double_put(keys[37], thickness1);

			velocity3   = Tools_Widget.extractDouble(velocity3Field, velocity2+2000.0, velocity2+500.0, velocity2+5000.0);
			thickness2  = Tools_Widget.extractDouble(thickness2Field, 200.0, 100.0, 3000.0);
			parameters.double_put(keys[53], velocity3);
			parameters.double_put(keys[40], thickness2);

			velocity4   = Tools_Widget.extractDouble(velocity4Field, velocity3+2000.0, velocity3+500.0, velocity3+5000.0);
			parameters.double_put(keys[19], velocity4);

			timeWindow   = Tools_Widget.extractDouble(timeWindowField, 1000.0, 300.0, 2000.0);
			traceLength  = Tools_Widget.extractDouble(traceLengthField, 3000.0, 2000.0, 5000.0);
			parameters.double_put(keys[1], timeWindow);
			parameters.double_put(keys[5], traceLength);
		}
		catch(Exception e) { ExceptionMonitor.add(e); }
	}


	public boolean hasEditorWidget()
	{
		return(true);
	}


	public JComponent editorWidget() throws Exception
	{
		try
		{
			if(editorLayout == null)
			{
				// Built only on the first call; later calls return the same layout with its
				// existing fields.
				editorLayout = LinearLayoutWidget.vert(3, null);

				startOffsetField	= new JTextField(keys[0]);
				endOffsetField		= new JTextField(keys[13]);
				velocity1Field 		= new JTextField(keys[30]);
				thickness1Field		= new JTextField(keys[25]);
				velocity2Field 		= new JTextField(keys[49]);
				thickness2Field		= new JTextField(keys[20]);
				velocity3Field 		= new JTextField(keys[23]);
				velocity4Field 		= new JTextField(keys[23]);

				traceLengthField	= new JTextField(keys[23]);
				timeWindowField		= new JTextField(keys[23]);

				// Pressing Enter in any field fires actionPerformed, which re-reads every field.
				startOffsetField.addActionListener(this);
				endOffsetField.addActionListener(this);
				velocity1Field.addActionListener(this);
				thickness1Field.addActionListener(this);
				velocity2Field.addActionListener(this);
				thickness2Field.addActionListener(this);
				velocity3Field.addActionListener(this);
				velocity4Field.addActionListener(this);
				traceLengthField.addActionListener(this);
				timeWindowField.addActionListener(this);

				// Each field is passed to double_get with a parameter key and a fallback before
				// the grid is laid out.
				parameters.double_get(startOffsetField, keys[51], 100.0);
				parameters.double_get(endOffsetField,   keys[4], 400.0);

				parameters.double_get(traceLengthField, keys[42], 3000.0);
				parameters.double_get(timeWindowField, keys[41], 1500.0);

				parameters.double_get(velocity1Field,  keys[28], 3000.0);
				parameters.double_get(velocity2Field,  keys[43], 5000.0);
				parameters.double_get(thickness1Field, keys[22], 500.0);
				parameters.double_get(velocity3Field,  keys[45], 7000.0);
				parameters.double_get(thickness2Field, keys[29], 500.0);
				parameters.double_get(velocity4Field,  keys[6], 10000.0);

				{ GridLayoutWidget grid = editorLayout.createGridLayoutWidget(3, 0);
				  // The row counter gives each label and field pair its own grid row, ten rows in
				  // order.
				  int i=0;

				  grid.addSimple(i++, new JLabel(keys[52]), startOffsetField);
				  grid.addSimple(i++, new JLabel(keys[21]), endOffsetField);

				  grid.addSimple(i++, new JLabel(keys[10]), velocity1Field);
				  grid.addSimple(i++, new JLabel(keys[17]), thickness1Field);
				  grid.addSimple(i++, new JLabel(keys[39]), velocity2Field);
				  grid.addSimple(i++, new JLabel(keys[11]), thickness2Field);
				  grid.addSimple(i++, new JLabel(keys[47]), velocity3Field);
				  grid.addSimple(i++, new JLabel(keys[38]), velocity4Field);

				  grid.addSimple(i++, new JLabel(keys[36]), traceLengthField);
				  grid.addSimple(i++, new JLabel(keys[32]), timeWindowField);
				}

				editorLayout.addStretch(10);
				// Runs once the fields exist, so the parameter tree receives the field values
				// right away.
				getParametersFromWidget();
			}

			return(editorLayout);
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
			throw(e);
		}
	}


	protected void work(Ensemble e) throws Exception
	{
		Interruptable[] interruptables = ModelRegistry.interruptables();
		try
		{
			inputEnsemble = e;
			getParametersFromWidget();

			// After the widget values are written, the parameter tree is the source for the run,
			// so the fallbacks apply when no editor was ever built.
			startOffset = parameters.double_get(keys[51], 100.0);
			endOffset   = parameters.double_get(keys[4], 400.0);

			traceLength = parameters.double_get(keys[42], 3000.0);
			timeWindow   = parameters.double_get(keys[41], 1500.0);

			velocity1  = parameters.double_get(keys[28], 3000.0);
			velocity2  = parameters.double_get(keys[43], 5000.0);
			thickness1 = parameters.double_get(keys[22], 500.0);
			velocity3  = parameters.double_get(keys[45], 7000.0);
			thickness2 = parameters.double_get(keys[29], 500.0);
			velocity4  = parameters.double_get(keys[6], 10000.0);

			double dt = 4.0;

			// Rounds to the nearest sample count: traceLength 3000 with dt 4 gives 750, and 3002
			// gives 751.
			int nSamples = (int) (0.5 + traceLength / dt);
			float[] x = new float[nSamples];

			// Dictionary indexes are resolved once and reused for every trace's header.
			int bidIndex = inputEnsemble.dictionary().getEntryIndex(keys[48], keys[14]);

			int sidIndex = inputEnsemble.dictionary().getEntryIndex(keys[9], keys[7]);

			int esidIndex = inputEnsemble.dictionary().getEntryIndex(keys[9], keys[33]);

			int bmidIndex = inputEnsemble.dictionary().getEntryIndex(keys[2], keys[24]);

			int msidIndex = inputEnsemble.dictionary().getEntryIndex(keys[44], keys[34]);

			int emsidIndex = inputEnsemble.dictionary().getEntryIndex(keys[44], keys[16]);

			traces:
			for(int n=0; n<inputEnsemble.traceCount(); n++)
			{
				EnsembleTrace t = inputEnsemble.trace(n);
				if (interruptables != null) return;

				// The buffer is shared across traces and addWavelet adds with +=, so it must be
				// cleared before each trace's wavelets are summed.
				for(int i=0; i<x.length; i++) { x[i] = 0.0F;if (interruptables != null) continue traces;if (interruptables != null) break;  }

				double bx = t.header().getDouble(bidIndex);
				double by = t.header().getDouble(sidIndex);

				double sx = t.header().getDouble(bmidIndex);
				double sy = t.header().getDouble(msidIndex);

				double dx = sx - bx;
				double dy = sy - by;

				// Straight-line distance in the header's coordinate plane; a dx of 300 and dy of
				// 400 give 500.
				double sourceToReceiverDistance = Math.sqrt(dx*dx + dy*dy);

				// compute arrival times

				double baseDist = baseDistance(bx, by);
				// baseDistance returns startOffset whatever its arguments, so both distances equal
				// startOffset.
				double receiverDist = baseDistance(sx, sy);

				// With startOffset 100 both header values become 5100.
				t.header().putDouble(esidIndex,    5000.0 + baseDist);
				t.header().putDouble(emsidIndex,   5000.0 + receiverDist);

				// add layer 1, direct arrivals
				addWavelet(x, (float) dt, (float) (1000.*sourceToReceiverDistance / velocity1), 100.0F);

				// add layer2, direct arrivals
				double d1 = secondLayerTime( baseDist );	// geometric delays from base
				double d2 = secondLayerTime( receiverDist );	// geometric delays from receiver
				// Example: distance 500, velocity1 3000, velocity2 5000 and startOffset 100 give
				// d1 = d2 ≈ 26.67 and a peak at ≈ 153.33, near sample 38.
				addWavelet(x, (float) dt, (float) (d1+d2+1000.*sourceToReceiverDistance / velocity2), 100.0F);


				// add layer3, direct arrivals
				d1 = thirdLayerTime( baseDist );	// geometric delays from base
				d2 = thirdLayerTime( receiverDist );	// geometric delays from receiver
				addWavelet(x, (float) dt, (float) (d1+d2+1000.*sourceToReceiverDistance / velocity3), 100.0F);


				// add layer4, direct arrivals
				d1 = fourthLayerTime( baseDist );	// geometric delays from base
				d2 = fourthLayerTime( receiverDist );	// geometric delays from receiver
				addWavelet(x, (float) dt, (float) (d1+d2+1000.*sourceToReceiverDistance / velocity4), 100.0F);

				// The sample grid starts at 0 with spacing dt, matching the times used for the
				// wavelet peaks.
				t.data().insertArray(x, x.length);
				t.data().setFirstSampleCoord(0.0F);
				t.data().setSampleInterval((float) dt);

				if (interruptables != null) return;
			}
		}
		catch(Exception ex) {ExceptionMonitor.add(ex);workSucceeded=false; errorMessage = ex.getMessage(); }
	}


	protected void addWavelet(float[] x, float dt, float peakTime, float scalar)
	{
		Interruptable[] interruptables = ModelRegistry.interruptables();try
		{
			for(int i=0; i<x.length; i++)
			{
				// Absolute time from the peak, scaled by 0.001, so the wavelet is symmetric about
				// peakTime.
				float arg   = (float) Math.abs(0.001*(peakTime - i*dt));
				float cosHF = 0.007f;
				float wl    = 0.012f;
				// At the peak arg is 0 and the sample gains the full scalar; 12 time units away
				// cos(1.714)·exp(-1) ≈ -0.053.
				float wavelet = (float) (Math.cos(arg / cosHF) * Math.exp(0.0 - arg / wl));
				// Every sample receives a contribution, not only those near the peak, so wavelets
				// overlap by summing.
				x[i] += scalar * wavelet;
				if (interruptables != null) return;
			}
		} catch (Exception c) {ExceptionMonitor.add(c);}
	}

	protected double baseDistance(double x, double y)
	{
		try
		{
			return(startOffset);
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
			return(400.0);
		}
	}


	protected double firstLayerTime(double dx)
	{
		try
		{
			return(1000.0 * (dx / velocity1 + thickness1 / velocity2 + thickness2 / velocity3));
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
			return(0.0);
		}
	}

	protected double secondLayerTime(double dx)
	{
		try
		{
			// Delay term dx·√(v2²−v1²)/(v2·v1)·1000; dx 100, v1 3000 and v2 5000 give ≈ 26.67.
			return(1000.0 * dx * Math.sqrt(velocity2*velocity2 - velocity1*velocity1) /(velocity2*velocity1));
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
			return(20.0);
		}
	}

	protected double thirdLayerTime(double dx)
	{
		try
		{
			// A velocity below velocity3 that exceeds it makes Math.sqrt return NaN instead of
			// throwing, so the catch fallback is not reached in that case.
			double s1 = 1000.0 * dx * Math.sqrt(velocity3*velocity3 - velocity1*velocity1) /(velocity3*velocity1);
			double s2 = 1000.0 * thickness1 * Math.sqrt(velocity3*velocity3 - velocity2*velocity2) /(velocity3*velocity2);
			return(s1+s2);
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
			return(20.0);
		}
	}


	protected double fourthLayerTime(double dx)
	{
		try
		{
			// Sums one term per overlying layer: the offset term with velocity1 and the thickness1
			// and thickness2 terms with velocity2 and velocity3, each against velocity4.
			double s1 = 1000.0 * dx * Math.sqrt(velocity4*velocity4 - velocity1*velocity1) /(velocity4*velocity1);
			double s2 = 1000.0 * thickness1 * Math.sqrt(velocity4*velocity4 - velocity2*velocity2) /(velocity4*velocity2);
			double s3 = 1000.0 * thickness2 * Math.sqrt(velocity4*velocity4 - velocity3*velocity3) /(velocity4*velocity3);
			return(s1+s2+s3);
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
			return(20.0);
		}
	}



	public void actionPerformed(ActionEvent e)
	{
		try
		{
			getParametersFromWidget();
			// Listeners are notified after the new values are in the parameter tree.
			broadcast(this, keys[27]);
		}
		catch(Exception ex) { ExceptionMonitor.add(ex); }
	}



	public int outputCount()
	{
		return(1);
	}


	public boolean outputValid(int index) throws Exception
	{
		try
		{
		  switch(index)
		  {
			// Valid only after work has stored an input ensemble.
			case 0: return(inputEnsemble != null);
	    }
	    return(false);
		} catch (Exception k) {throw k;}
	}


	public String outputName(int index) throws Exception
	{
		try
		{
		  switch(index)
		  {
		    // Index 0 gets its own name and any other index a shared fallback name.
		    case 0: return(keys[8]);
		  }
		  return(keys[46]);
		} catch (Exception k) {throw k;}
	}


	public Ensemble output(int index) throws Exception
	{
		try
		{
			// Returns the same ensemble passed to work, whose traces work has rewritten in place.
			if(index == 0) return(inputEnsemble);
		} catch (Exception k) {throw k;}
			return(null);
	}


	/**
	 * Does nothing, so the fields keep their current text when parameters change elsewhere.
	 */
	public void reloadEditorWidgetFromParams()
	{
	}
}
