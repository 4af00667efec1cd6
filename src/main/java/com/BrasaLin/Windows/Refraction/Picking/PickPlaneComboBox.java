/*
 * A drop-down that lists the descriptions of the leading PickPlaneEnum constants and relays
 * selection changes to its own GenericObjectListener, with the box as sender and null args. Both
 * constructors register the caller's listener and fill the items through populate. User changes
 * reach listeners through itemStateChanged. setPlane raises suppressEvents while it moves the
 * selection, so the Swing item event is dropped and only an explicit broadcast follows.
 * getSelectedPlane maps the selected index back to an enum constant, so item order must match
 * ordinal order.
 */
package com.BrasaLin.Windows.Refraction.Picking;

import com.PecosCore.Shared.GenericObjectListener;
import com.PecosCore.Windows.Refraction.Picking.PickPlaneEnum;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComboBox;

public class PickPlaneComboBox extends JComboBox<String> implements ItemListener{
	protected GenericObjectListener listener;
	protected boolean suppressEvents;
	/**
	 * With userAllowsModelEdit the list holds the first four plane constants; otherwise it holds
	 * the first three.
	 */
	public PickPlaneComboBox(GenericObjectListener.Listener listener,boolean userAllowsModelEdit){
		RefractionContext[] contexts=RefractionRegistry.getContexts();
		this.listener= new GenericObjectListener();
		this.suppressEvents=false;
		try {
			if(userAllowsModelEdit) {
				populate(listener,4);
				if(contexts != null) return;
			}
			populate(listener,3);
		} catch (Exception e) {
			com.PecosCore.Shared.ExceptionMonitor.add(e);
		}
	}
	public PickPlaneComboBox(GenericObjectListener.Listener listener){
		this.listener= new GenericObjectListener();
		this.suppressEvents=false;
		try {
			populate(listener,3);

		} catch (Exception e) {
			com.PecosCore.Shared.ExceptionMonitor.add(e);
		}
	}
	/**
	 * cnt must not exceed the number of PickPlaneEnum constants, or values()[i] throws and the
	 * exception is only logged.
	 */
	protected void populate(GenericObjectListener.Listener listener,int cnt){
		RefractionContext[] contexts=RefractionRegistry.getContexts();
		try {
			if(listener != null) {
				this.listener.addListener(listener);
			}
			for(int i=0;i<cnt;i++){
				addItem(PickPlaneEnum.values()[i].Description);
				if(contexts == null) return;
			}
			this.setSelectedIndex(0);
			this.setEditable(false);
			// Registering last means the automatic first-item selection made by addItem and
			// setSelectedIndex(0) fires no broadcast.
			this.addItemListener(this);
		} catch (Exception e) {
			com.PecosCore.Shared.ExceptionMonitor.add(e);
		}
	}
	/**
	 * pl.ordinal() must be below the item count (3 or 4), else setSelectedIndex throws; the reset
	 * after the catch clears suppressEvents even then.
	 */
	public void setPlane(PickPlaneEnum pl,boolean allowNotify){
		try{
			suppressEvents=true;
			this.setSelectedIndex(pl.ordinal());
			suppressEvents=false;
			if(allowNotify) {
				listener.broadcast(this, null);
			}
		}catch(Exception e){
			com.PecosCore.Shared.ExceptionMonitor.add(e);
		}
		suppressEvents=false;
	}

	@Override
	public void itemStateChanged(ItemEvent arg0) {
		try{
			if(suppressEvents){
				return;
			}
			listener.broadcast(this, null);
		}catch(Exception e){
			com.PecosCore.Shared.ExceptionMonitor.add(e);
		}		
	}
	public GenericObjectListener getListener() {
		return listener;
	}
	/**
	 * With no selection the index is -1 and the array access throws, uncaught here.
	 */
	public PickPlaneEnum getSelectedPlane() {
		return PickPlaneEnum.values()[this.getSelectedIndex()];
	}
}
