package com.BrasaLin.Refraction.Eikonal2D;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

/**
 * The model of the eikonal time-shift step (the step itself needs its model folder and header names, hidden
 * strings): first-arrival times through a model folder's velocities
 */
public class EikonalModelTest
{
	@Test
	void timesThroughTheModel() throws Exception
	{
		File folder = Files.createTempDirectory("model").toFile();
		Files.writeString(new File(folder, EikonalModel.VELOCITY_FILE).toPath(), "-500 2000\n100 2000\n");
		EikonalModel model = new EikonalModel(folder.getPath());
		assertTrue(model.isValid());
		model.setupShot(1, 0.0, 0.0, 0.0, 10.0, 1000.0);
		assertEquals(510.0, model.receiverTime(2, 0.0, 600.0, 800.0), 10.0, "1000 m at 2000 m/s plus the 10 ms static");
		assertEquals(261.1, model.receiverTime(2, 0.0, 301.0, 402.0), 1.0, "between the nodes");
		assertTrue(model.receiverTime(3, 0.0, 3000.0, 0.0) >= 20000.0f, "beyond the solved offsets");
	}
}
