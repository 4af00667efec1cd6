/*
 * Shows a DelayTimeModel in a Swing tree with the model as the root, its elements below it, each
 * DelayRecord's DelayModel2 of every kind below the record, and each DelayModel2's describer as
 * its only child. No child list is cached: every query builds the parent's children again, so the
 * tree shows the model as it is at that moment.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import java.util.ArrayList;

import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * A delay-time model as a tree: the model, its records, each record's values of its kinds (DelayModel2) and,
 * below each, the label of the values at the model's row position (DelayModelLabel).
 */
public class DelayTreeModel implements TreeModel
{
	public DelayTreeModel(DelayTimeModel model)
	{
		this.model = model;
	}

	@Override
	public Object getRoot()
	{
		return model;
	}

	@Override
	public Object getChild(Object parent, int index)
	{
		return children(parent).get(index);
	}

	@Override
	public int getChildCount(Object parent)
	{
		return children(parent).size();
	}

	@Override
	public boolean isLeaf(Object node)
	{
		// Only DelayModelLabel nodes are leaves, so a record or DelayModel2 with no children still
		// shows as a folder.
		return node instanceof DelayModelLabel;
	}

	@Override
	public void valueForPathChanged(TreePath path, Object newValue)
	{
	}

	@Override
	public int getIndexOfChild(Object parent, Object child)
	{
		// Because the list is built fresh, indexOf matches by equals and returns -1 for a child
		// that is not under the parent.
		return children(parent).indexOf(child);
	}

	@Override
	public void addTreeModelListener(TreeModelListener listener)
	{
	}

	@Override
	public void removeTreeModelListener(TreeModelListener listener)
	{
	}

	/**
	 * Each parent type is tested separately. A parent that matches none of them gets an empty
	 * list, so getChildCount gives 0 and getChild throws IndexOutOfBoundsException.
	 */
	protected ArrayList<Object> children(Object parent)
	{
		ArrayList<Object> children = new ArrayList<Object>();
		if (parent == model)
		{
			for (int i = 0; i < model.getSize(); i++)
				children.add(model.getElementAt(i));
		}
		if (parent instanceof DelayRecord)
		{
			// Children follow the order of getKinds, and getChild and getIndexOfChild both rely on
			// that order.
			for (ModelKind kind : ((DelayRecord) parent).getKinds())
				children.add(((DelayRecord) parent).getModel(kind));
		}
		if (parent instanceof DelayModel2)
			children.add(((DelayModel2) parent).getDescriber());
		return children;
	}

	protected final DelayTimeModel model;
}
