package com.BrasaLin.Ensemble.Worker.Moveout;

import com.PecosCore.Ensemble.Ensemble;
import com.PecosCore.Ensemble.Worker.EnsembleWorker_Base;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.Messenger;
import com.PecosCore.Windows.Parameter.IParameterWidgetListener;
import com.PecosCore.Windows.Parameter.SliderWidget;
import com.PecosCore.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComponent;

/**
 * Ensemble worker that applies the moveout trend to an ensemble.
 */
public class MoveoutTrendWorker2 extends EnsembleWorker_Base implements IParameterWidgetListener, Messenger.Listener, ActionListener
{

	/// <summary>
	/// The ensemble to which the moveout will be applied.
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
	/// The check box widget.
	/// </summary>
	protected JCheckBox checkBox;

	/// <summary>
	/// The slider widget.
	/// </summary>
	protected SliderWidget slider;

	/// <summary>
	/// Initializes a new instance of the <see cref="MoveoutTrendWorker2" /> class.
	/// </summary>
	public MoveoutTrendWorker2()
	{
		try
		{
			description = strings[6];
			displayName = strings[7];
			category = strings[1];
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
		return strings[8];
	}

	/// <summary>
	/// Handles a messaage.
	/// </summary>
	/// <param name="id">the message id</param>
	/// <param name="oldObject">the old object</param>
	/// <param name="newObject">the new object</param>
	@Override
	public void handleMessenger(Messenger.Message id, Object oldObject, Object newObject)
	{
		try
		{
			if (id == Messenger.Message.MoveoutTrendModified)
				broadcast(this, strings[0]);
		}
		catch (Exception ex2)
		{
			ExceptionMonitor.add(ex2);
		}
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
	/// Action handler for the <see cref="checkBox" /> check box.
	/// </summary>
	/// <param name="e">the action event</param> 
	@Override
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			if (e.getSource() == checkBox)
			{
				getParametersFromWidget();
				broadcast(this, strings[9]);
			}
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
			if (checkBox != null)
			{
				parameters.bool_put(strings[2], checkBox.isSelected());
			}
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
	/// Reloads the editor widget from parameters.
	/// </summary>
	@Override
	public void reloadEditorWidgetFromParams()
	{
	}

	/// <summary>
	/// Processes the ensemble.
	/// </summary>
	/// <param name="ens">The ensemble.</param>
	@Override
	protected void work(Ensemble ens) throws Exception
	{
		try
		{
			ensemble = ens;                                                 // save the ensemble reference
			boolean is_active = parameters.bool_get(strings[5], false);
			RefractionContext.getInstance().moveoutTrend().applyTimeShift(ensemble, false);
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
				return strings[4];
			default:
				return strings[3];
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

	private static Exception asException(Exception e)
	{
		return e;
	}

	private static final String[] strings;

	static
	{
		String[] a = new String[10];
		int i = 0;
		String s = "";
		int n = s.length();
		int ch = 8;

// decode the string table
		outer:
		for (int p = -1;;) {
			int m = 91;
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
							x = 9;
							break;
						case 1:
							x = 118;
							break;
						case 2:
							x = 25;
							break;
						case 3:
							x = 30;
							break;
						case 4:
							x = 2;
							break;
						case 5:
							x = 21;
							break;
						default:
							x = 90;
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
						ch = 32;
						p = -1;
						break;
					}

					m = 16;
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
