/*
 * The constructor maps the view type onto the model's own layer type, adds the model to the plot
 * canvas as a paintable at that layer's ordinal, and subscribes to the model's notifier. Each
 * notification refreshes the canvas and then repaints it.
 */
package com.BrasaLin.Windows.Refraction;

import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.GenericObjectListener;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Windows.Java2D.MapLayerType;
import com.BrasaLin.Windows.Java2D.PlotPanel;

/** A map of the refraction model's locations coloured by their velocity or intercept time, redrawn as the model changes */
public class TabView extends PlotPanel implements GenericObjectListener.Listener
{
	public enum ViewType
	{
		Velocity, Time
	}

	public TabView(RefractionModel model, ViewType type)
	{
		super(false);
		try
		{
			// Velocity selects the model's Velocity layer, and any other type selects its Time
			// layer.
			RefractionModel.ModelViewType layer = (type == ViewType.Velocity) ? RefractionModel.ModelViewType.Velocity : RefractionModel.ModelViewType.Time;
			// A Velocity view takes the model's startName as its title, and a Time view takes its
			// endName.
			setTitle((type == ViewType.Velocity) ? model.startName : model.endName);
			getCanvas().addPaintable(model, layer.ordinal());
			getCanvas().getAxes().setLayerOrder(MapLayerType.CanvasLayerOrder.Basemap);
			model.getNotifier().addListener(this);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void handleGenericObjectListener(Object source, Object argument)
	{
		getCanvas().refresh();
		getCanvas().repaint();
	}
}
