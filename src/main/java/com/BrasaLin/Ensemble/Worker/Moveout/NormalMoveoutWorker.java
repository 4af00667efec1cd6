package com.BrasaLin.Ensemble.Worker.Moveout;

import com.PecosCore.Ensemble.Ensemble;
import com.PecosCore.Ensemble.Tools_Ensemble;
import com.PecosCore.Ensemble.Worker.EnsembleWorker_Base;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Tools.Tools_FontChanger;
import com.PecosCore.Windows.Parameter.IParameterWidgetListener;
import com.PecosCore.Windows.Parameter.SliderWidget;
import com.PecosCore.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;

import javax.swing.JComponent;

/**
 * Ensemble worker that applies a normal moveout correction using a user-specified velocity.
 */
public class NormalMoveoutWorker extends EnsembleWorker_Base implements IParameterWidgetListener
{

	/// <summary>
	/// The ensemble to apply moveout to.
	/// </summary>
	protected Ensemble ensemble = null;

	/// <summary>
	/// Trace samples.
	/// </summary>
	protected float[] samples = null;

	/// <summary>
	/// The editor widget layout.
	/// </summary>
	protected LinearLayoutWidget editorLayout;

	/// <summary>
	/// The slider widgets.
	/// </summary>
	protected SliderWidget velocitySlider;                          ///< the slider for the normal moveout velocity
	protected SliderWidget offsetSlider;							///< the slider for the offset

	/// <summary>
	/// Initializes a new instance of the <see cref="NormalMoveoutWorker" /> class.
	/// </summary>
	public NormalMoveoutWorker()
	{
		try
		{
			description = strings[6];
			displayName = strings[1];
			category = strings[3];
			enabled = true;
		}
		catch (Exception ex1)
		{
			ExceptionMonitor.add(ex1);
		}
	}

	/// <summary>
	/// Gets the unique identifier, a machine-readable name for this instance.
	/// </summary>
	/// <returns>a constant string</returns> 
	@Override
	public String uniqueID()
	{
		return strings[4];
	}

	/// <summary>
	/// Handles a parameter change broadcast.
	/// </summary>
	/// <param name="source">the changed widget</param>
	@Override
	public void handleParameterWidgetChanged(Object source)
	{
		try
		{
			getParametersFromWidget();
			broadcast(this, strings[9]);
		}
		catch (Exception ex2)
		{
			ExceptionMonitor.add(ex2);
		}
	}

	/// <summary>
	/// Gets parameters from the widget.
	/// </summary>
	@Override
	public void getParametersFromWidget()
	{
		try
		{
			if (editorLayout == null)
				return;
			parameters.double_put(strings[6], velocitySlider.getDoubleValue());
			parameters.double_put(strings[7], offsetSlider.getDoubleValue());
		}
		catch (Exception ex2)
		{
			ExceptionMonitor.add(ex2);
		}
	}

	/// <summary>
	/// Determines whether this instance has an editor widget.
	/// </summary>
	/// <returns>
	///   <c>true</c> if this instance has an editor widget; otherwise, <c>false</c>.
	/// </returns>
	@Override
	public boolean hasEditorWidget()
	{
		return true;
	}

	/// <summary>
	/// Gets the editor widget.
	/// </summary>
	/// <returns>a JComponent </returns> 
	@Override
	public JComponent editorWidget() throws Exception
	{
		try
		{
			if (editorLayout == null)
			{
				editorLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
				double velocity = parameters.double_get(strings[6], 2000.0);
				double offset = parameters.double_get(strings[7], 2000.0);
				velocitySlider = new SliderWidget(this, null, strings[0], 0, velocity, 100.0, 30000.0);
				offsetSlider = new SliderWidget(this, null, strings[12], 0, offset, 0.0, 10000.0);
                velocitySlider.setRangeLocked(false);
				Tools_FontChanger.changeSizeOfFont(velocitySlider,-1,null,true);
				Tools_FontChanger.changeSizeOfFont(offsetSlider,-1,null,true);
				editorLayout.addComponent(velocitySlider, 0);
				editorLayout.addComponent(offsetSlider, 0);
				editorLayout.addStretch(10);
			}
		}
		catch (Exception ex1)
		{
			ExceptionMonitor.add(ex1);
			throw ex1;
		}
		return editorLayout;
	}

	/// <summary>
	/// Processes the ensemble.
	/// </summary>
	/// <param name="ens">The ensemble.</param>
	@Override
	protected void work(Ensemble ens) throws Exception
	{
	    int counter = StackMoveoutWorker.checkCounter();
		try
		{
			ensemble = ens;
			double velocity = parameters.double_get(strings[8], 0.0);
			double offset_ft = parameters.double_get(strings[11], 2000.0);
			if (Math.abs(velocity) < 0.001)
			{
				workSucceeded = false;
				errorMessage = strings[2];                                                    // a velocity is required
				return;
			}
			boolean success = Tools_Ensemble.applyNormalMoveout(ensemble, velocity, offset_ft);
			if (!success)
			{
				workSucceeded = false;
				errorMessage = strings[5];
			}
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			workSucceeded = false;
			errorMessage = ex.getMessage();
		}
		if (RefractionContext.getState() != null)
		{
			counter++;
			StackMoveoutWorker.setCounter(counter);
		}
	}                                                                                                       

	/// <summary>
	/// Returns the number of output slots.
	/// </summary>
	/// <returns>an integer </returns> 
	@Override
	public int outputCount()
	{
		return 1;
	}                                                                 

	/// <summary>
	/// Determines whether [is output valid] [the specified index].
	/// </summary>
	/// <param name="index">The index.</param>
	/// <returns>
	///   <c>true</c> if [is output valid] [the specified index]; otherwise, <c>false</c>.
	/// </returns>
	@Override
	public boolean outputValid(int index) throws Exception
	{
		try
		{
			switch (index)
			{
			case 0:
				return ensemble != null;
			default:
				return false;
			}
		}
		catch (Exception ex1)
		{
			throw asException(ex1);
		}
	}

	/// <summary>
	/// Gets the name of the output.
	/// </summary>
	/// <param name="index">The index.</param>
	/// <returns>a string </returns> 
	@Override
	public String outputName(int index) throws Exception
	{
		try
		{
			switch (index)
			{
			case 0:
				return strings[13];
			default:
				return strings[10];
			}
		}
		catch (Exception ex1)
		{
			throw asException(ex1);
		}
	}

	/// <summary>
	/// Gets the output object.
	/// </summary>
	/// <param name="index">The index.</param>
	/// <returns>an object </returns> 
	@Override
	public com.PecosCore.Ensemble.Ensemble output(int index) throws Exception
	{
		try
		{
			switch (index)
			{
			case 0:
				return ensemble;
			default:
				return null;
			}
		}
		catch (Exception ex1)
		{
			throw asException(ex1);
		}
	}

	/// <summary>
	/// Reloads the editor widget from parameters.
	/// </summary>
	@Override
	public void reloadEditorWidgetFromParams()
	{
	}

	private static Exception asException(Exception e)
	{
		return e;
	}

	private static final String[] strings;

	static
	{
		String[] a = new String[14];
		int i = 0;
		String s = "";
		int n = s.length();

		int ch = 23;

// decode the string table
		outer:
		for (int p = -1;;) {
			int m = 51;
			p++;
			if (n == 0) break;
			String t = s.substring(p, p + ch);
			for (byte u = -1;;) {
				int j = u;
				{
					char[] b = t
		                            .toCharArray();
					int k = b.length;
					for (int e = 0; k > e; e++) {
						int x;
						switch (e % 7) {
						
						case 0:
							x = 20;
							break;
						case 1:
							x = 118;
							break;
						case 2:
							x = 95;
							break;
						case 3:
							x = 82;
							break;
						case 4:
							x = 96;
							break;
						case 5:
							x = 29;
							break;
						default:
							x = 70;
			                                break;
						}
						b[e] = (char) (b[e] ^ (m ^ x));
					}

					String w = new String(b).intern();
					switch (j) {
					
					case 0:

						a[i++] = w;
						p += ch;
						if (p < n)
						{
							ch = s.charAt(p);
							break;
						}
						break outer;
					default:
						a[i++] = w;
						p += ch;
						if (p < n)
						{
							ch = s.charAt(p);
							continue outer;
						}
						s = "";
						n = s.length();
						ch = 21;
						p = -1;
						break;
					}

					m = 6;
					p++;
					t = s.substring(p, p + ch);

					u = 0;
					continue;
				}
			}
		}

		strings = a;
	}

}
