package com.BrasaLin.Windows.Geometry;

import com.PecosCore.Data.Table_Abstract;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Windows.Shared.GridLayoutWidget;
import com.PecosCore.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Geometry.GeometryProject;
import com.BrasaLin.Geometry.ProjectBase;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JButton;
import javax.swing.JLabel;

/**
 * The summary of a two-table geometry project: the shapes and records the project reads from
 * its parsed tables, counted, with the range of the record keys. It is read again when the
 * panel is shown and when the button is pressed.
 */
public class SummaryPanel extends LinearLayoutWidget implements ActionListener
{
	private static final long serialVersionUID = 1L;

	protected GeometryProject project;
	protected JButton updateButton;
	protected JLabel shapesLabel = new JLabel(" ");
	protected JLabel recordsLabel = new JLabel(" ");

	public SummaryPanel(GeometryProject project)
	{
		super(Direction.Vertical, 3, null);
		try
		{
			this.project = project;
			updateButton = createButton("Update", this, 0);
			GridLayoutWidget grid = createGridLayoutWidget(3, 0);
			grid.addSimple(0, new JLabel("Shapes "), shapesLabel);
			grid.addSimple(1, new JLabel("Records "), recordsLabel);
			addStretch(10);
			addComponentListener(new ComponentAdapter()
			{
				@Override
				public void componentShown(ComponentEvent e)
				{
					update();
				}
			});
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}

	/** Reads the shapes and records from the project's tables and shows how many there are */
	public void update()
	{
		try
		{
			project.clear();
			Table_Abstract shapes = project.tables.get(ProjectBase.keyName);
			Table_Abstract records = project.tables.get(ProjectBase.keyPath);
			if (shapes != null)
				project.loadShapes(shapes);
			if (records != null)
				project.loadRecords(records);
			shapesLabel.setText(Integer.toString(project.shapes.size()));
			String range = project.records.isEmpty() ? "" : " (" + project.minIndex + " to " + project.maxIndex + ")";
			recordsLabel.setText(project.records.size() + range);
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		update();
	}
}
