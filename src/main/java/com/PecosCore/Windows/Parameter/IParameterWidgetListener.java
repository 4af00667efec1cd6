package com.PecosCore.Windows.Parameter;

/**
 * Hears that a parameter widget's value was changed by the user.
 */
public interface IParameterWidgetListener
{
	void handleParameterWidgetChanged(Object source);
}
