/*
 * Holds shared line strokes and one process-wide integer state, all set in the static initializer,
 * where the state starts at 27. getStrokeFlag maps a state of 0 to 81 and any other state to 0.
 * The icon catalog's createButton treats any nonzero state as icon-only, so its buttons with a
 * found icon show no text until the state is set to 0.
 */
package com.BrasaLin.Tools;

import com.PecosCore.Shared.ExceptionMonitor;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Stroke;

public class StrokeStyles {

    public static Stroke   strokeWidth0;

    public static Stroke   strokeWidth1;

    public static Stroke   strokeWidth2;

    public static Stroke   strokeWidth3;

    public static Stroke   strokeWidth4;

    public static Stroke    dashedStroke1;

    public static Stroke    dashedStroke2;

    public static Stroke    dashedStroke3;

    public static Stroke    dashedStroke5;

    private static int strokeState;

    static {

        strokeWidth0 = new BasicStroke(0.0F);

        strokeWidth1 = new BasicStroke(1.0F);

        strokeWidth2 = new BasicStroke(2.0F);

        strokeWidth3 = new BasicStroke(3.0F);

        strokeWidth4 = new BasicStroke(4.0F);

        setStrokeState(27);

        // The arguments 1 and 0 are BasicStroke.CAP_ROUND and JOIN_MITER, and the one-entry dash
        // array draws 10 units and then skips 10.
        dashedStroke1 = new BasicStroke(1.0F, 1, 0, 10.0F, (new float[] { 10.0F }), 0.0F);

        dashedStroke2 = new BasicStroke(2.0F, 1, 0, 10.0F, (new float[] { 10.0F }), 0.0F);

        // A phase of 5 starts the pattern halfway into the first dash.
        dashedStroke3 = new BasicStroke(3.0F, 1, 0, 15.0F, (new float[] { 10.0F, 10.0F }), 5.0F);

        dashedStroke5 = new BasicStroke(5.0F, 1, 0, 15.0F, (new float[] { 10.0F, 10.0F }), 5.0F);

    }

    /**
     * Lightens up the specified color by ~50%
     * 
     * @param aColor
     *            The color to lighten up.
     * 
     * @return An adjusted copy of the specified color that has been lightened
     *         to ~50%.
     */
    public static Color lighten(Color aColor) {

        try {
            
            // Each channel is averaged with 255, so red 100 becomes (255 + 100) / 2 = 177.
            int adjustedRed = (255 + aColor.getRed()) / 2;
            int adjustedGreen = (255 + aColor.getGreen()) / 2;
            int adjustedBlue = (255 + aColor.getBlue()) / 2;
            
            Color adjusted = new Color(adjustedRed, adjustedGreen, adjustedBlue);
            
            return adjusted;
            
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
        
        // Reached when aColor is null: the exception is recorded and null is returned.
        return aColor;
    }

    public static void setStrokeState(int aStrokeState) {
        strokeState = aStrokeState;
    }

    public static int getStrokeState() {
        return strokeState;
    }
    
    public static int getStrokeFlag() {
        return (getStrokeState() == 0 ? 81 : 0);
    }

}
