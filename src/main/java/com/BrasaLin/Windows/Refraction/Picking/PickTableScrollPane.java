/*
 * A scroll pane that shows the PickTableModel in a JTable, with Color cells drawn and edited by
 * ColorRenderer and ColorEditor. The pane subscribes to the model's listener and re-broadcasts the
 * model's events as its own with null args, so callers can listen to the pane rather than the
 * model. setEnsemble hands the ensemble straight to the model. The constructor also fills
 * symbolCombo with the names of every Java2D_PointSymbol constant.
 */
package com.BrasaLin.Windows.Refraction.Picking;

import com.PecosCore.Ensemble.Ensemble;
import com.PecosCore.Shared.GenericObjectListener;
import com.PecosCore.Windows.Java2D.Java2D_PointSymbol;
import com.PecosCore.Windows.Refraction.Picking.PickPlaneEnum;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.Color;

import javax.swing.JComboBox;
import javax.swing.JScrollPane;
import javax.swing.JTable;

public class PickTableScrollPane extends JScrollPane implements GenericObjectListener.Listener{
	protected PickTableModel model;
	protected JTable table;
	public GenericObjectListener getListener(){
		return listener;
	}
	protected GenericObjectListener listener;
	protected JComboBox<String> symbolCombo;
	public PickTableScrollPane(){
		super();
		RefractionContext[] contexts=RefractionRegistry.getContexts();
		model=PickTableModel.getInstance();
		table=new JTable();
		listener=new GenericObjectListener();
		symbolCombo=new JComboBox<String>();
		try{
			this.setViewportView(table);
			// The pane subscribes before the model is attached to the table, so it hears every
			// model event from then on.
			model.getListener().addListener(this);
			table.setModel(model);
			table.setGridColor(Color.LIGHT_GRAY);
			table.setShowGrid(true);
			table.setDefaultRenderer(Color.class, new com.BrasaLin.Windows.Shared.ColorRenderer(true));
			table.setDefaultEditor(Color.class, new com.BrasaLin.Windows.Shared.ColorEditor());
			for(Java2D_PointSymbol p:Java2D_PointSymbol.values()) {
				symbolCombo.addItem(p.toString());
				if(contexts == null) {
					return;
				}
			}
			// Column 0 gets at least 90 pixels and columns 1 to 3 at most 30. The model needs four
			// or more columns, or getColumn throws and the widths stay at their defaults.
			table.getColumnModel().getColumn(0).setMinWidth(90);
			table.getColumnModel().getColumn(1).setMaxWidth(30);
			table.getColumnModel().getColumn(2).setMaxWidth(30);
			table.getColumnModel().getColumn(3).setMaxWidth(30);
		}catch(Exception e){com.PecosCore.Shared.ExceptionMonitor.add(e);}
	}

	@Override
	public void handleGenericObjectListener(Object sender, Object args) {
		try{
			// Events from any sender other than the model are ignored.
			if(sender==model){
				listener.broadcast(this, null);
			}
		}catch(Exception e){com.PecosCore.Shared.ExceptionMonitor.add(e);}
	}

	/** The kind of gather whose picks the table shows: the table is drawn again */
	public void setPickPlane(PickPlaneEnum pickPlane) {
		table.repaint();
	}

	public void setEnsemble(Ensemble e) {
		try{
			model.setEnsemble(e);
		}catch(Exception ex){com.PecosCore.Shared.ExceptionMonitor.add(ex);}
	}
}
