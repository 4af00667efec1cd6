/*
 * Shows one list row per file record of a survey, as line name and gather id. The records are kept
 * in a parallel list, so a selected row index is also an index into records. Listeners of the
 * property "selection" receive the selected indices as an array, and callers pass those indices to
 * the getters.
 */
package com.BrasaLin.Windows.Echos;

import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Echos.XtParadigmFileRec;
import com.BrasaLin.Echos.XtParadigmFileRecList;
import com.BrasaLin.Echos.XtParadigmSurvey;

import java.util.ArrayList;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JScrollPane;

/**
 * Lists the gathers (file records) of an Echos survey for selection; a change of selection fires the property
 * "selection".
 */
@SuppressWarnings("serial")
public class TraceSelector extends LinearLayoutWidget
{
	public TraceSelector()
	{
		super(Direction.Vertical, 3, null);

		try
		{
			addComponent(new JScrollPane(list), 10);
			// With an old value of null the property change is fired for every non-null new value,
			// so each selection event reaches the listeners.
			list.addListSelectionListener(e -> firePropertyChange("selection", null, list.getSelectedIndices()));
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public void setSurvey(XtParadigmSurvey survey)
	{
		try
		{
			// Both lists are cleared together so their indices stay aligned; a null survey leaves
			// the list empty.
			records.clear();
			model.clear();

			if (survey == null)
				return;

			XtParadigmFileRecList recordList = survey.getFileRecList();

			for (int i = 0; i < recordList.size(); i++)
			{
				XtParadigmFileRec record = recordList.get(i);
				records.add(record);
				// For example, a record with line name L1 and gather 12 shows as "L1 12".
				model.addElement(record.getLineName() + " " + record.getGatherId());
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public int[] getSelectedIndices()
	{
		return list.getSelectedIndices();
	}

	public String getTraceName(int index)
	{
		// The index is a row index from getSelectedIndices; one outside 0 to size minus 1 makes
		// ArrayList.get throw.
		return records.get(index).getLineName();
	}

	public long getTraceNumber(int index)
	{
		return records.get(index).getGatherId();
	}

	public int getSampleFormat(int index)
	{
		return records.get(index).getSampleFormat();
	}

	protected ArrayList<XtParadigmFileRec> records = new ArrayList<>();
	protected DefaultListModel<String> model = new DefaultListModel<>();
	protected JList<String> list = new JList<>(model);
}
