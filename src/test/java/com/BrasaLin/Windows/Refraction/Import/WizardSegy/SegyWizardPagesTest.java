/*
 * Exercises two SEG-Y wizard pages on the event thread against a fresh WizardSegySettings:
 * SegyFileStep, whose canProceed depends on the files it holds and whose leavePage copies them
 * into headerNames, and SegyFileWizardPage, whose file chooser sets the dictionary file name.
 */
package com.BrasaLin.Windows.Refraction.Import.WizardSegy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import com.PecosCore.Seismic.Segy.SegyFiles;
import com.BrasaLin.Windows.Synthetic.SignalDesignerTest;

/**
 * The SEG-Y import wizard pages. The action that would consume WizardSegySettings is missing, so the
 * pages are tested on their own: the file page keeps only valid SEG-Y files and hands them to the settings when
 * it is left.
 */
public class SegyWizardPagesTest
{
	@Test
	void filePageKeepsTheSegyFiles() throws Exception
	{
		File directory = Files.createTempDirectory("segy-wizard").toFile();
		File segy = SegyFiles.write(new File(directory, "line.sgy"), ByteOrder.BIG_ENDIAN, 5, 4, 50, 0);
		WizardSegySettings settings = new WizardSegySettings();
		boolean[] proceeds = new boolean[2];

		SwingUtilities.invokeAndWait(() -> {
			SegyFileStep files = new SegyFileStep(settings);
			files.resetPage();
			// Right after resetPage the list holds no file, so the page must refuse to proceed.
			proceeds[0] = files.canProceed();

			ArrayList<String> names = new ArrayList<>();
			names.add(segy.getAbsolutePath());
			// enterPage follows setFiles, so canProceed below judges a page that holds the written
			// file.
			files.fileList.setFiles(names, false);
			files.enterPage();
			proceeds[1] = files.canProceed();
			// Leaving the page is the step that fills settings.headerNames with the kept paths.
			files.leavePage();
		});

		assertFalse(proceeds[0]);
		assertTrue(proceeds[1]);
		assertEquals(1, settings.headerNames.size());
		assertEquals(segy.getAbsolutePath(), settings.headerNames.get(0));
	}

	@Test
	void newDictionaryFileEndsWithTheDictionaryExtension() throws Exception
	{
		File directory = Files.createTempDirectory("segy-wizard").toFile();
		WizardSegySettings settings = new WizardSegySettings();
		SegyFileWizardPage[] page = new SegyFileWizardPage[1];
		SwingUtilities.invokeAndWait(() -> page[0] = new SegyFileWizardPage(settings));

		// A name whose extension is not .sgd gets .sgd appended, not swapped in, so line.v2
		// becomes line.v2.sgd.
		SignalDesignerTest.chooseFile(page[0].chooseButton, new File(directory, "line.v2"));
		assertEquals(new File(directory, "line.v2.sgd").getPath(), settings.dictionary.getFileName(), "the dictionary filter lists the new file");
		assertTrue(settings.dictionary.isFileNameValid());
		// An upper-case LINE.SGD is kept as chosen, so the extension test ignores case.
		SignalDesignerTest.chooseFile(page[0].chooseButton, new File(directory, "LINE.SGD"));
		assertEquals(new File(directory, "LINE.SGD").getPath(), settings.dictionary.getFileName());
	}
}
