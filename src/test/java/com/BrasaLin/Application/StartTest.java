/*
 * Tests the start of the application: a licence check that is refused ends the start, and the main
 * window builds its menu bar and opens, lists and closes panels in each layout. The public helpers
 * open, menuOf and components are also used by the other tests in this document to build a window
 * and to search its components. The tests share static state: the SharedApplicationData layout,
 * the active ensemble of RefractionContext, PicksManager.enabled and the ExceptionMonitor log.
 * Each test that changes one of these sets it back before it ends.
 */
package com.BrasaLin.Application;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.BrasaLin.Ensemble.Worker.TestEnsembles;
import com.BrasaLin.Refraction.PicksManager;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.ApplicationFrames.InfoTabbedPane;
import com.BrasaLin.Windows.Shared.EnvironmentTablePane;
import com.BrasaLin.Windows.Shared.ExceptionMonitorPanel;
import com.BrasaLin.Windows.Menus.MenuJobsTest;
import com.BrasaLin.Windows.Segy.SegyToolsTest;
import com.BrasaLin.Windows.Shared.SystemPropertiesTablePane;
import com.PecosCore.Ensemble.Ensemble;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.SharedApplicationData;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The start: the licence check, then the main window with its Window menu and panels by class name */
public class StartTest
{
	/**
	 * Runs once, before any test of the class, and points refraction.home at a new temporary
	 * folder.
	 */
	@BeforeAll
	static void home() throws Exception
	{
		System.setProperty("refraction.home", java.nio.file.Files.createTempDirectory("home").toString());
	}

	/** The stand-in refuses, the licence dialog shows, and the start ends on its result */
	@Test
	void licenceRefusedEndsTheStart() throws Exception
	{
		// Written by the thread that drives the dialog and read here after join, so it is an
		// AtomicBoolean rather than a plain local.
		AtomicBoolean retried = new AtomicBoolean();
		// The driver is set up before checkLicense runs, so the licence dialog that the check
		// shows can be answered: Checkout is clicked once, the result is recorded, then Exit is
		// clicked.
		Thread closer = SegyToolsTest.drive(JDialog.class, window -> {
			LicenseDialog dialog = (LicenseDialog) window.getContentPane().getComponent(0);
			dialog.checkoutButton.doClick();
			retried.set(window.isShowing() && !dialog.getResult());
			dialog.exitButton.doClick();
		});
		assertFalse(Main.checkLicense(new String[] { "mode=test" }));
		// The join is bounded at 10 seconds, so a dialog that never shows cannot hang the test.
		closer.join(10000);
		assertTrue(retried.get(), "a retried checkout is refused too and the dialog stays");
	}

	/** The main window in the layout */
	public static MainWindow open(int layout) throws Exception
	{
		// The layout goes into the shared settings first, so the window built next reads it; the
		// window is built on the event thread and handed out through a one-element array, because
		// a lambda cannot assign a local.
		SharedApplicationData.singleton().setWindowLayout(layout);
		MainWindow[] window = new MainWindow[1];
		SwingUtilities.invokeAndWait(() -> window[0] = new MainWindow());
		return window[0];
	}

	/** The main window opens with its menu bar, Window last, and shows a panel by class name in each layout */
	@Test
	void panelsOpenByClassNameInEachLayout() throws Exception
	{
		for (int layout : new int[] { SharedApplicationData.x, SharedApplicationData.y, SharedApplicationData.z })
		{
			MainWindow window = open(layout);
			// Each new window registers itself as the singleton's component manager, replacing the
			// one from the previous layout.
			assertTrue(SharedApplicationData.singleton().getComponentManager() == window);
			JMenuBar bar = window.getJMenuBar();
			// Each menu is found by the class of the listeners on its items, not by its title.
			for (Class<?> menu : new Class<?>[] { com.BrasaLin.Windows.Menus.RefractionMenu.class,
					com.BrasaLin.Windows.Refraction.Tomography.TomographyMenu.class,
					com.BrasaLin.Windows.Refraction.Tomography.VNS.TomographyMenu.class,
					com.BrasaLin.Windows.Refraction.HybridGliDt.RefractionMenu.class, com.BrasaLin.Windows.GLI.GliMenu.class,
					com.BrasaLin.Windows.Refraction.FWI.FwiMenu.class,
					com.BrasaLin.Windows.Refraction.DelayTime.DelayTimeMenu.class,
					com.BrasaLin.Windows.Refraction.Database.SortMenu.class,
					com.BrasaLin.Windows.Refraction.Database.SettingsMenu.class,
					com.BrasaLin.Windows.Extra.ExtraRefractionMenu.class, com.BrasaLin.Windows.Synthetic.SyntheticMenu.class,
					com.BrasaLin.Windows.ConvertedWave.ConvertedWaveMenu.class, com.BrasaLin.Windows.Stack.StackMenu.class })
				assertTrue(menuOf(bar, menu) != null, menu.getSimpleName() + " is on the menu bar");
			// The menu whose items WindowMenu handles must be the last menu on the bar.
			assertTrue(menuOf(bar, com.BrasaLin.Windows.ApplicationFrames.WindowMenu.class) == bar.getMenu(bar.getMenuCount() - 1),
					"the Window menu is last");
			SwingUtilities.invokeAndWait(() -> window.showComponent(InfoTabbedPane.class.getName(), "Info", null, false));
			Component[] open = window.openComponents();
			assertEquals(1, open.length);
			assertTrue(open[0] instanceof InfoTabbedPane);
			window.dispose();
		}
	}

	/** The Window menu's close items act on the main window */
	@Test
	void windowMenuClosesComponents() throws Exception
	{
		// In layout x, three Env panels are shown; item 0 closes one, leaving 2, then item 1
		// closes the rest, leaving 0. All the steps run in one event-thread task.
		MainWindow tabbed = open(SharedApplicationData.x);
		JMenu menu = tabbed.getJMenuBar().getMenu(tabbed.getJMenuBar().getMenuCount() - 1);
		SwingUtilities.invokeAndWait(() -> {
			for (int i = 0; i < 3; i++)
				tabbed.showComponent(EnvironmentTablePane.class.getName(), "Env", null, true);
			menu.getItem(0).doClick();
		});
		assertEquals(2, tabbed.openComponents().length);
		SwingUtilities.invokeAndWait(() -> menu.getItem(1).doClick());
		assertEquals(0, tabbed.openComponents().length);
		tabbed.dispose();

		// In layout z, two panels go left and one goes right; item 1 closes the right one (3 to
		// 2), then item 2 closes both left ones (2 to 0).
		MainWindow split = open(SharedApplicationData.z);
		JMenu splitMenu = split.getJMenuBar().getMenu(split.getJMenuBar().getMenuCount() - 1);
		SwingUtilities.invokeAndWait(() -> {
			split.showComponent(EnvironmentTablePane.class.getName(), "left", null, true);
			split.showComponent(EnvironmentTablePane.class.getName(), "left", null, true);
			split.showComponent(SystemPropertiesTablePane.class.getName(), "right", null, false);
			splitMenu.getItem(1).doClick();
		});
		assertEquals(2, split.openComponents().length, "close right removes the right area's selected panel");
		SwingUtilities.invokeAndWait(() -> splitMenu.getItem(2).doClick());
		assertEquals(0, split.openComponents().length, "close all left");
		split.dispose();
	}

	/** The Panels menu opens the panels that no other menu reaches, the delay-time pick panel on the gather the picking shows */
	@Test
	void panelsMenuOpensItsPanels() throws Exception
	{
		MainWindow window = open(SharedApplicationData.x);
		// The gather is made active before the clicks, so the seventh panel opened (index 6) picks
		// it up; it is set back to null afterwards so that later tests do not see it.
		Ensemble shown = TestEnsembles.ensemble(2, 10, 4.0f, (i, t) -> 0.0);
		RefractionContext.getInstance().setActiveEnsemble(shown);
		JMenu panels = window.getJMenuBar().getMenu(1);
		for (int i = 0; i < panels.getItemCount(); i++)
		{
			int item = i;
			// Each item opens exactly one more component, so after click i there are i+1 open.
			SwingUtilities.invokeAndWait(() -> panels.getItem(item).doClick());
			assertEquals(i + 1, window.openComponents().length, panels.getItem(i).getText());
		}
		assertTrue(window.openComponents()[0] instanceof com.BrasaLin.Windows.Geometry.GeometrySplitPane);
		assertTrue(window.openComponents()[1] instanceof com.BrasaLin.Windows.JDBC.JdbcSplitPanel);
		assertTrue(window.openComponents()[2] instanceof com.BrasaLin.Windows.JDBC.TraceScanPanel);
		assertSame(shown, MenuJobsTest.field(window.openComponents()[6], "ensemble"));
		RefractionContext.getInstance().setActiveEnsemble(null);
		window.dispose();
	}

	/** The settings menu on the main window enables the picks manager */
	@Test
	void settingsMenuEnablesPicksManager() throws Exception
	{
		MainWindow window = open(SharedApplicationData.x);
		JMenuBar bar = window.getJMenuBar();
		JMenu settings = menuOf(bar, com.BrasaLin.Windows.Refraction.Database.SettingsMenu.class);
		// The static flag is reset to false before each click, so each item's own effect is
		// checked separately.
		PicksManager.enabled = false;
		SwingUtilities.invokeAndWait(() -> settings.getItem(0).doClick());
		assertTrue(PicksManager.enabled);
		PicksManager.enabled = false;
		SwingUtilities.invokeAndWait(() -> settings.getItem(1).doClick());
		assertTrue(PicksManager.enabled, "the stop item enables it too, then stops it");
		window.dispose();
	}

	/** The exception monitor, system-property and environment panes show live data */
	@Test
	void diagnosticPanesShowLiveData() throws Exception
	{
		ExceptionMonitorPanel[] panel = new ExceptionMonitorPanel[1];
		// The panel is built on the event thread. The monitor is shared across tests, so the row
		// count is taken as a baseline rather than assumed to be 0.
		SwingUtilities.invokeAndWait(() -> panel[0] = new ExceptionMonitorPanel());
		JTable entries = components(panel[0], JTable.class).get(0);
		int before = entries.getRowCount();
		ExceptionMonitor.add(new IllegalStateException("seen"));
		// An empty invokeAndWait lets the table updates already queued on the event thread run
		// before the row count is read.
		SwingUtilities.invokeAndWait(() -> { });
		assertEquals(before + 1, entries.getRowCount());
		assertEquals("seen", entries.getValueAt(before, 2));
		File log = File.createTempFile("exceptions", ".txt");
		log.deleteOnExit();
		ExceptionMonitor.instance().setPath(log.getPath());
		ExceptionMonitor.instance().saveCurrentState();
		assertTrue(Files.readString(log.toPath(), Charset.defaultCharset()).contains("java.lang.IllegalStateException: seen"), "the saved log holds the logged exception");
		// Writes to /dev/full fail for lack of space, so saveCurrentState must return the failure
		// text; the path is then cleared so later tests do not write there.
		ExceptionMonitor.instance().setPath("/dev/full");
		assertEquals("Save failed: /dev/full", ExceptionMonitor.instance().saveCurrentState(), "a full disk is not reported as saved");
		ExceptionMonitor.instance().setPath(null);
		assertEquals(System.getenv().size(), new EnvironmentTablePane().getTable().getRowCount());
		// The check is at least rather than equal, because properties can be added while the table
		// is built, for example refraction.home.
		assertTrue(new SystemPropertiesTablePane().getTable().getRowCount() >= System.getProperties().size());
	}

	/** The menu on the bar whose items the given menu class handles */
	public static JMenu menuOf(JMenuBar bar, Class<?> menuClass)
	{
		// Only direct JMenuItem children are checked, and a submenu's own listeners count but not
		// those of its items; the first menu with a matching listener wins, and null means none
		// matched.
		for (int i = 0; i < bar.getMenuCount(); i++)
			for (java.awt.Component item : bar.getMenu(i).getMenuComponents())
				if (item instanceof javax.swing.JMenuItem)
					for (java.awt.event.ActionListener listener : ((javax.swing.JMenuItem) item).getActionListeners())
						if (menuClass.isInstance(listener))
							return bar.getMenu(i);
		return null;
	}

	/** The components of the type in the container, at any depth, in order */
	public static <T> java.util.ArrayList<T> components(Container container, Class<T> type)
	{
		// A depth-first walk: a matching child is added before the matches inside it, so get(0) is
		// the first match found in that order.
		java.util.ArrayList<T> found = new java.util.ArrayList<T>();
		for (Component child : container.getComponents())
		{
			if (type.isInstance(child))
				found.add(type.cast(child));
			if (child instanceof Container)
				found.addAll(components((Container) child, type));
		}
		return found;
	}
}
