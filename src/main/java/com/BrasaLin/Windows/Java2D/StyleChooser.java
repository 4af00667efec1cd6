/*
 * Combo box of every Java2D_PointSymbol constant in declaration order; getStyle casts the
 * selection back to the symbol type.
 */
package com.BrasaLin.Windows.Java2D;

import com.PecosCore.Windows.Java2D.Java2D_PointSymbol;

import javax.swing.JComboBox;

/**
 * A choice of point symbol.
 */
public class StyleChooser extends JComboBox<Java2D_PointSymbol>
{
	private static final long serialVersionUID = 1L;

	public StyleChooser()
	{
		super(Java2D_PointSymbol.values());
	}

	public Java2D_PointSymbol getStyle()
	{
		return (Java2D_PointSymbol) getSelectedItem();
	}
}
