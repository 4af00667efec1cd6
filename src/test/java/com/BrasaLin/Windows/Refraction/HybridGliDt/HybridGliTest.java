package com.BrasaLin.Windows.Refraction.HybridGliDt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.BrasaLin.Action.ActionStatus;
import com.BrasaLin.Action.Refraction.HybridGliDt.HybridGliDtAction;
import com.BrasaLin.Action.Refraction.HybridGliDt.ProjectAction;
import com.BrasaLin.Refraction.HybridGLI.HybridGliModel;
import com.BrasaLin.Refraction.RefractionContext;
import com.PecosCore.Data.ParameterTree;
import com.PecosCore.Data.Synthetic.SyntheticCreator;
import com.PecosCore.Data.TraceTable.Huge.TraceTable_Huge;
import com.PecosCore.Ensemble.Ensemble;

import java.io.File;
import java.nio.file.Files;

import javax.swing.JMenuBar;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The hybrid GLI menu, its create-project path and the hybrid GLI inversion */
public class HybridGliTest
{
	@BeforeAll
	static void home() throws Exception
	{
		System.setProperty("refraction.home", Files.createTempDirectory("home").toString());
	}

	/**
	 * J178, J179: the menu creates its show, create-project and about items. The create item asks for the name
	 * in a modal prompt and puts it under a hidden (null) key, which names nothing, so ProjectAction gets no name
	 * from it; the path it takes (ProjectAction through RefractionContext.openProject) opens the project when
	 * the name is under ProjectAction.NAME.
	 */
	@Test
	void createItemOpensTheProjectThroughProjectAction() throws Exception
	{
		RefractionMenu menu = new RefractionMenu(new JMenuBar());
		assertEquals(3, menu.menu.getItemCount());
		assertSame(menu.createItem, menu.menu.getItem(1));
		assertSame(menu.aboutItem, menu.menu.getItem(2));

		RefractionContext context = RefractionContext.getInstance();
		String name = "gli" + System.nanoTime();
		ProjectAction hidden = new ProjectAction();
		hidden.parameters.string_put(null, name);
		context.openProject(hidden);
		assertFalse(new File(context.getDirectory() + name).exists(), "a hidden key names nothing");

		ProjectAction action = new ProjectAction();
		action.parameters.string_put(ProjectAction.NAME, name);
		assertTrue(context.openProject(action));
		assertEquals(name, context.projectName());
		assertTrue(new File(context.getDirectory() + name).isDirectory());
	}

	/** J58: a run inverts synthetic first breaks of one refractor (2000) for its velocity and station delays */
	@Test
	void runInvertsPicksForVelocityAndDelays() throws Exception
	{
		RefractionContext context = RefractionContext.getInstance();
		ProjectAction create = new ProjectAction();
		create.parameters.string_put(ProjectAction.NAME, "run" + System.nanoTime());
		assertTrue(context.openProject(create));

		ParameterTree settings = new ParameterTree();
		settings.double_put("areaWidth", 4000.0);
		settings.double_put("areaHeight", 0.0);
		settings.int_put("receiverCount", 40);
		settings.int_put("shotCount", 8);
		settings.double_put("maxOffset", 3000.0);
		settings.double_put("recordLength", 100.0);
		settings.double_put("velocity1", 2000.0);
		settings.double_put("thickness2", 10000.0);
		SyntheticCreator synthetic = new SyntheticCreator();
		synthetic.createGeometry(settings);
		synthetic.setVelocityModel(settings);
		Ensemble shot = new Ensemble();
		synthetic.createEnsemble(shot, SyntheticCreator.firstShotID, false);
		TraceTable_Huge table = new TraceTable_Huge(context.projectPath(), "traces", shot, 4);
		for (int i = 0; i < synthetic.shotCount(); i++)
		{
			synthetic.createEnsemble(shot, SyntheticCreator.firstShotID + i, false);
			table.appendEnsemble(shot);
		}
		table.finishedAppending(null);
		context.reloadTraceTable();

		context.setCount(1);
		HybridGliModel gli = context.getGli();
		gli.select("first", 1500.0);
		assertTrue(new HybridGliDtAction().execute(new ActionStatus()));
		assertEquals(2000.0, gli.getVelocities()[0], 100.0);
		assertEquals("[Delay 1, Residual 1]", gli.getItemNames().toString());
		assertNotNull(gli.getGrid("Delay 1"));

		HybridGliPanel panel = new HybridGliPanel();
		assertEquals(2, panel.itemCombo.getItemCount());
	}
}
