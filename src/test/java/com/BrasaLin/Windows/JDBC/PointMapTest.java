package com.BrasaLin.Windows.JDBC;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.ImportMode;
import com.BrasaLin.Windows.Java2D.MapLayerType;
import com.BrasaLin.Windows.Java2D.PlotCanvas;
import com.BrasaLin.Windows.Java2D.Paintables.PointPaintable;
import com.PecosCore.Data.DataType;
import com.PecosCore.Data.Table_Memory;
import com.PecosCore.Shared.Messenger;
import com.PecosCore.Windows.Java2D.Java2D_PointSymbol;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

/**
 * The point map of a table. The pane lists the table's columns for X, Y and Z; its two plot queries are
 * hidden strings, so Plot draws nothing. The map as the plot makes it (the table's points as filled circles),
 * and a click on a point telling the program its row, are checked with the table handed over directly.
 */
public class PointMapTest
{
	static Table_Memory points()
	{
		Table_Memory table = new Table_Memory();
		table.column_append("x", DataType.Double);
		table.column_append("y", DataType.Double);
		table.column_append("z", DataType.Double);
		double[][] rows = { { 0, 0, 1 }, { 100, 50, 2 }, { 200, 100, 3 } };
		for (double[] r : rows)
		{
			int row = table.row_increment();
			for (int c = 0; c < 3; c++)
				table.putDouble(row, c, r[c]);
		}
		return table;
	}

	@Test
	void pointMapOfATable()
	{
		DatabaseConnection db = (DatabaseConnection) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { DatabaseConnection.class },
				(proxy, method, args) -> method.getName().equals("getColumnNames") ? new ArrayList<String>(Arrays.asList("x", "y", "z"))
						: method.getName().equals("queryTable") ? points() : null);
		PointSelectionPane pane = new PointSelectionPane(db, "receivers", ImportMode.Import);
		assertEquals(3, pane.xCombo.getItemCount());
		assertEquals("y", pane.yCombo.getItemAt(1));
		pane.yCombo.setSelectedIndex(1);
		pane.zCombo.setSelectedIndex(2);
		pane.actionPerformed(new ActionEvent(pane.plotButton, ActionEvent.ACTION_PERFORMED, null));
		assertNull(pane.currentTable, "the plot query is a hidden string");

		// the map as updatePlot draws it
		PlotCanvas canvas = pane.mapPanel.getCanvas();
		canvas.setSize(216, 216);
		PointPaintable map = new PointPaintable();
		map.setTable(points());
		map.setXColumn("x");
		map.setYColumn("y");
		map.setColumn("z");
		map.symbolSize = 5;
		map.symbol = Java2D_PointSymbol.FilledOval;
		pane.shotPaintable = map;
		canvas.addPaintable(map, -9999);
		BufferedImage image = canvas.getImage();
		MapLayerType t = canvas.getAxes();
		for (int[] p : new int[][] { { 0, 0 }, { 100, 50 }, { 200, 100 } })
			assertEquals(Color.black.getRGB(), image.getRGB(t.toPixelX(p[0]), t.toPixelY(p[1])));
		assertEquals(Color.white.getRGB(), image.getRGB(t.toPixelX(100), t.toPixelY(0)));

		int[] selected = { -1 };
		Messenger.Listener listener = (message, sender, argument) ->
		{
			if (message == Messenger.Message.ReceiverSelected && sender == pane)
				selected[0] = (Integer) argument;
		};
		Messenger.singleton().addListener(listener);
		pane.clickHandler.plotX = t.toPixelX(100) + 2;
		pane.clickHandler.plotY = t.toPixelY(50) - 1;
		pane.handleGenericObjectListener(pane.clickHandler, null);
		Messenger.singleton().removeListener(listener);
		assertEquals(1, selected[0]);
	}
}
