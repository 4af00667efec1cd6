package com.BrasaLin.Windows.Refraction;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.BrasaLin.Action.Refraction.HybridGliDt.ProjectAction;
import com.BrasaLin.Refraction.RefractionContext;
import com.PecosCore.Data.TraceTable.Huge.TraceTable_Huge;
import com.PecosCore.Ensemble.Ensemble;
import com.PecosCore.Seismic.Segy.Segy;
import com.PecosCore.Seismic.Segy.SegyFiles;
import com.PecosCore.Seismic.Segy.Segy_Dictionary;
import com.PecosCore.Seismic.Segy.Segy_FileHeader;

import java.awt.Window;
import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteOrder;
import java.util.ArrayList;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/** Projects and windows for the tests of the refraction windows: a project is opened as ProjectTracesTest opens it */
public class RefractionProjects
{
	public static final int TRACES = 6, SAMPLES = 8;

	/** A new project, open */
	public static RefractionContext open() throws Exception
	{
		RefractionContext context = RefractionContext.getInstance();
		ProjectAction create = new ProjectAction();
		create.parameters.string_put(ProjectAction.NAME, "t" + System.nanoTime());
		assertTrue(context.openProject(create));
		return context;
	}

	/** Writes a SEG-Y file of 6 traces of two shots (100: traces 0-2, 101: traces 3-5) into the folder */
	public static File segyFile(File folder) throws Exception
	{
		File file = SegyFiles.write(new File(folder, "line.sgy"), ByteOrder.BIG_ENDIAN, Segy_FileHeader.formatIEEE, TRACES, SAMPLES, 0);
		try (RandomAccessFile patch = new RandomAccessFile(file, "rw"))
		{
			for (int i = 0; i < TRACES; i++)
			{
				patch.seek(3600 + i * (240 + 4 * SAMPLES) + 8);
				patch.writeInt(100 + i / 3);
			}
		}
		return file;
	}

	/**
	 * A new open project whose trace table holds the headers of the 6 traces of segyFile (by the default
	 * dictionary): trace i has its midpoint at x 1617.25 + i, y 6789
	 */
	public static RefractionContext withTraces() throws Exception
	{
		RefractionContext context = open();
		String folder = context.projectPath();
		Segy segy = new Segy();
		Segy_Dictionary dictionary = new Segy_Dictionary();
		dictionary.addDefaultEntries();
		segy.setSegyDictionary(dictionary);
		segy.setFileName(segyFile(new File(folder)).getPath());
		Ensemble traces = new Ensemble();
		segy.populateEnsemble(traces, 0, (int) segy.traceCount(), false, false);
		TraceTable_Huge table = new TraceTable_Huge(folder, "traces", traces, 4);
		assertEquals(TRACES, table.appendEnsemble(traces));
		table.finishedAppending(null);
		context.reloadTraceTable();
		return context;
	}

	/** Makes the modal dialog on the event thread and returns it once it shows (its maker returns when it closes) */
	public static <T extends Window> T show(Class<T> type, Runnable maker) throws Exception
	{
		SwingUtilities.invokeLater(maker);
		for (int wait = 0; wait < 1000; wait++)
		{
			for (Window window : Window.getWindows())
				if (type.isInstance(window) && window.isShowing())
					return type.cast(window);
			Thread.sleep(10);
		}
		throw new AssertionError(type.getSimpleName() + " never showed");
	}

	/** Makes the modal dialog's maker run on the event thread and answers the option panes it shows with OK */
	public static void answerOk(Runnable maker, int panes) throws Exception
	{
		SwingUtilities.invokeLater(maker);
		ArrayList<JOptionPane> answered = new ArrayList<JOptionPane>();
		for (int wait = 0; wait < 1000 && answered.size() < panes; wait++)
		{
			for (Window window : Window.getWindows())
			{
				if (window instanceof JDialog && window.isShowing() && ((JDialog) window).getContentPane().getComponent(0) instanceof JOptionPane)
				{
					JOptionPane pane = (JOptionPane) ((JDialog) window).getContentPane().getComponent(0);
					if (answered.contains(pane))
						continue;
					answered.add(pane);
					SwingUtilities.invokeAndWait(() -> pane.setValue(JOptionPane.OK_OPTION));
				}
			}
			Thread.sleep(10);
		}
		SwingUtilities.invokeAndWait(() -> { });
		assertEquals(panes, answered.size(), "every option pane showed");
	}
}
