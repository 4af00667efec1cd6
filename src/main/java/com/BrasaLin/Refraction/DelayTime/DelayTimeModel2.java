package com.BrasaLin.Refraction.DelayTime;

import com.PecosCore.Shared.PolygonUsage;
import com.BrasaLin.Refraction.RefractionContext;

/**
 * The settings that the delay-model pages keep: what a change of the model modifies (the choice pages), which
 * column set of a solution is chosen (the column pages), and the values of the parameter page
 * (ModelWizard/DelayTimeWizardPage and Wizard/DelayTimeWizardPage): the layer value, two values, the velocity,
 * the polarity, the shot and receiver columns, two times, each value with its polygon usage. The cards of the
 * parameter page are named by the card fields.
 */
public class DelayTimeModel2
{
	/** What a change of the model modifies */
	public enum DelayTimeMode
	{
		Nothing, ModifyWeathering, ModifyElevations
	}

	/** The mode as text, shown beside the choices */
	public String getValueText()
	{
		return (mode == null) ? "" : mode.toString();
	}

	public DelayTimeMode mode = DelayTimeMode.Nothing;
	/** The choices the choice pages offer: the weathering, the elevations (with their count), a second elevation */
	public boolean weatheringCase = false;
	public boolean elevationCase = false;
	public boolean secondaryElevationCase = false;
	public int elevationCount = 0;
	public String messageText = "";

	/** The column pages: the number of column sets (layers), the column chosen, its kind and its set (layer) */
	public int columnSetCount = 0;
	public String selectedColumn;
	public boolean velocitySelected = false;
	public boolean elevationSelected = false;
	public boolean delayTimeSelected = false;
	public int columnSetIndex = 0;

	/** The cards of the parameter page and the one shown */
	public String cardLayers = "Layer";
	public String cardPoints = "Values";
	public String cardVelocity = "Velocity";
	public String cardPolarity = "Polarity";
	public String cardShots = "Shots";
	public String cardColumns = "Times";
	public String selectedCard;
	/** The project's polygon, which the usages refer to; the card of the times only with filterEnabled and filterType 0 */
	public RefractionContext.PolygonOptions polygonSettings = RefractionContext.getInstance().getPolygonOptions();
	public boolean filterEnabled = false;
	public int filterType = 0;

	public String shotName;
	public boolean polarityFlag = true;
	public double velocity = 1000.0;
	public PolygonUsage velocityUsage = PolygonUsage.NotUsed;
	/** A receiver column is chosen (receiverName) */
	public boolean flagA = false;
	public String receiverName;
	public double valueA = 0.0;
	public double valueB = 0.0;
	public PolygonUsage valueUsage = PolygonUsage.NotUsed;
	public double layerValue = 0.0;
	public PolygonUsage layerUsage = PolygonUsage.NotUsed;
	public double timeA = 1000.0;
	public double timeB = 1000.0;
}
