package com.BrasaLin.Windows.Menus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.BrasaLin.Application.MainWindow;
import com.BrasaLin.Application.StartTest;
import com.BrasaLin.Ensemble.Worker.TestEnsembles;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Refraction.RefractionProjects;
import com.BrasaLin.Windows.Stack.RefractionStackPanel;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.SharedApplicationData;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JMenuBar;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The items of Windows/Menus/RefractionMenu that run: stack window, toggle, solver test, test error */
public class RefractionMenuJobsTest
{
	@BeforeAll
	static void home() throws Exception
	{
		TestEnsembles.temporaryHome();
	}

	static RefractionMenu menu() throws Exception
	{
		RefractionMenu[] menu = new RefractionMenu[1];
		SwingUtilities.invokeAndWait(() -> menu[0] = new RefractionMenu(new JMenuBar()));
		return menu[0];
	}

	/** The stack item opens the refraction stack panel in the main window */
	@Test
	void stackItemOpensTheStackPanel() throws Exception
	{
		RefractionProjects.open();
		MainWindow window = StartTest.open(SharedApplicationData.x);
		RefractionMenu menu = menu();
		SwingUtilities.invokeAndWait(() -> menu.stackItem.doClick());
		assertEquals(1, window.openComponents().length);
		assertTrue(window.openComponents()[0] instanceof RefractionStackPanel);
		window.dispose();
	}

	/** The toggle item flips the context's flag both ways; the error item puts an exception in the monitor */
	@Test
	void toggleAndTestError() throws Exception
	{
		RefractionMenu menu = menu();
		boolean before = RefractionContext.getInstance().toggleEnabled;
		SwingUtilities.invokeAndWait(() -> menu.toggleItem.doClick());
		assertEquals(!before, RefractionContext.getInstance().toggleEnabled);
		SwingUtilities.invokeAndWait(() -> menu.toggleItem.doClick());
		assertEquals(before, RefractionContext.getInstance().toggleEnabled);
		int count = ExceptionMonitor.instance().getRowCount();
		SwingUtilities.invokeAndWait(() -> menu.errorTestItem.doClick());
		assertEquals(count + 1, ExceptionMonitor.instance().getRowCount());
	}

	/** The solver test item solves a complex Hermitian system by conjugate gradients and reports a small error */
	@Test
	void solverTestFindsTheSolution() throws Exception
	{
		RefractionMenu menu = menu();
		PrintStream out = System.out;
		ByteArrayOutputStream text = new ByteArrayOutputStream();
		System.setOut(new PrintStream(text, true));
		try
		{
			SwingUtilities.invokeAndWait(() -> menu.solverTestItem.doClick());
		}
		finally
		{
			System.setOut(out);
		}
		Matcher error = Pattern.compile("largest error (\\S+)").matcher(text.toString());
		assertTrue(error.find(), text.toString());
		assertTrue(Double.parseDouble(error.group(1)) < 1e-6);
		assertTrue(text.toString().contains("8 unknowns, 8 iterations"), text.toString());
	}
}
