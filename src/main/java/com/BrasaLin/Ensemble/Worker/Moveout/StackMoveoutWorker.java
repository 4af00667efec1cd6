package com.BrasaLin.Ensemble.Worker.Moveout;

import com.PecosCore.Ensemble.Ensemble;
import com.PecosCore.Ensemble.Worker.EnsembleWorker_Base;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.Messenger;
import com.PecosCore.Windows.Parameter.IParameterWidgetListener;
import com.PecosCore.Windows.Parameter.SliderWidget;
import com.PecosCore.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Stack.InterpolatorRegistry;
import com.BrasaLin.Stack.StackProcessor;
import com.BrasaLin.Stack.TraceInterpolator;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;

/**
 * Ensemble worker that stacks a set of traces from an input ensemble.
 */
public class StackMoveoutWorker extends EnsembleWorker_Base implements IParameterWidgetListener, Messenger.Listener, ActionListener
{

	/// <summary>
	/// The ensemble to stack.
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
	/// The slider widget.
	/// </summary>
	protected SliderWidget slider;

	/// <summary>
	/// The stacker we use for stacking.
	/// </summary>
	protected StackProcessor processor = new StackProcessor();						  ///< the stacker 

	/// <summary>
	/// Initializes a new instance of the <see cref="StackMoveoutWorker" /> class.
	/// </summary>
	public StackMoveoutWorker()
	{
		try
		{
			description = strings[0];
			displayName = strings[5];
			category = strings[2];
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
	/// Handles a message.
	/// </summary>
	/// <param name="id">the message id</param>
	/// <param name="oldObject">the old object</param>
	/// <param name="newObject">the new object</param>
	@Override
	public void handleMessenger(Messenger.Message id, Object oldObject, Object newObject)
	{
	}

	/// <summary>
	/// Handles a parameter change broadcast.
	/// </summary>
	/// <param name="value">the changed widget</param>
	@Override
	public void handleParameterWidgetChanged(Object value)
	{
	}

	/// <summary>
	/// Action handler; does nothing.
	/// </summary>
	/// <param name="e">not used</param> 
	@Override
	public void actionPerformed(ActionEvent e)
	{
	}

	/// <summary>
	/// Gets parameters from the widget.
	/// </summary>
	@Override
	public void getParametersFromWidget()
	{
		try
		{
			if (editorLayout != null)
				return;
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
				editorLayout.addStretch(10);
			}
			return editorLayout;
		}
		catch (Exception ex1)
		{
			ExceptionMonitor.add(ex1);
			throw ex1;
		}
	}

	/// <summary>
	/// Stack ensemble.
	/// </summary>
	/// <param name="ens">The ensemble.</param>
	@Override
	protected void work(Ensemble ens) throws Exception
	{
		try
		{
			ensemble = ens;    
			if (ensemble.traceCount() < 1)
				return;
			ensemble.trace(0).data().length();
			InterpolatorRegistry ir = RefractionContext.getInstance().interpolators();
			String ir_name = (String) ir.names().get(0);
			TraceInterpolator ti = ir.getInterpolator(ir_name);

			processor.apply(ensemble, ti, 0F, 35.0);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			workSucceeded = false;
			errorMessage = ex.getMessage();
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
				return strings[3];
			default:
				return strings[1];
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
	private static int counter;
	private static final String[] strings;

	static
	{
		String[] a = new String[6];
		int i = 0;
		String s = "";
		int n = s.length();

		setCounter(70);
		int ch = 3;

// decode the string table
		outer:
		for (int p = -1;;) {
			int m = 58;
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
							x = 76;
							break;
						case 1:
							x = 87;
							break;
						case 2:
							x = 38;
							break;
						case 3:
							x = 76;
							break;
						case 4:
							x = 113;
							break;
						case 5:
							x = 100;
							break;
						default:
							x = 61;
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
						ch = 23;
						p = -1;
						break;
					}

					m = 100;
					p++;
					t = s.substring(p, p + ch);

					u = 0;
					continue;
				}
			}
		}

		strings = a;
	}

	public static void setCounter(int value) {
		counter = value;
	}

	public static int getCounter() {
		return counter;
	}

	public static int checkCounter() {
		return getCounter() == 0 ? 78
		: 0;
	}

	private static Exception asException(Exception e) {
		return e;
	}

}
