/*
 * A combo box that mirrors and edits the PickConfig held by AppState. Items are the constant names
 * in values() order, so a selected index maps straight to a constant. A user choice is written to
 * AppState. An AppState broadcast reselects the current config with suppressEvents raised, so the
 * resulting item event does not write back, and is then passed on to this box's own listeners.
 */
package com.BrasaLin.Windows.Refraction.Picking;

import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.GenericObjectListener;
import com.BrasaLin.Refraction.AppState;
import com.BrasaLin.Refraction.PickConfig;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComboBox;

public class RefractionModeComboBox extends JComboBox<String> implements ItemListener, GenericObjectListener.Listener {
	/**
	 * It starts true so that item events during construction are ignored; if the constructor
	 * throws before its last step, it stays true.
	 */
	public boolean suppressEvents=true;
	protected GenericObjectListener listener;
	public GenericObjectListener getListener(){return listener;}

	public RefractionModeComboBox() {
		RefractionContext[] contexts=RefractionRegistry.getContexts();
		listener= new GenericObjectListener();
		try {
			this.setEditable(false);
			for(PickConfig c:PickConfig.values()){
				addItem(c.name());
				if(contexts == null) return;
			}
			// The initial sync runs before addItemListener, so it cannot call setPickConfig.
			setSelectedItem(AppState.getInstance().getPickConfig().name());
			this.addItemListener(this);
			AppState.getInstance().getListener().addListener(this);
			suppressEvents=false;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	@Override
	public void handleGenericObjectListener(Object sender, Object args) {
		try{
			// AppState updates are ignored while its active flag is false.
			if(!AppState.getInstance().active){
				return;
			}
			suppressEvents=true;
			setSelectedItem(AppState.getInstance().getPickConfig().name());
			listener.broadcast(this,null);
			suppressEvents=false;
		}catch(Exception ex){ExceptionMonitor.add(ex);}
	}
	@Override
	public void itemStateChanged(ItemEvent arg0) {
		try{
			if(suppressEvents){
				return;
			}
			PickConfig[] configs=PickConfig.values();
			// The index is valid for configs because items were added in values() order; with no
			// selection it is -1, and the exception is logged.
			int i=this.getSelectedIndex();
			AppState.getInstance().setPickConfig(configs[i]);
		}catch(Exception ex){ExceptionMonitor.add(ex);}		
	}
}
