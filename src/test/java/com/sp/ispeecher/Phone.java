package com.sp.ispeecher;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: sets up the phone, launches the app and runs the steps of the file given as
 * -Dsteps=FILE, printing the top window's visible texts after each. Left out of the default run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Phone {
	@Test
	public void run() throws Exception {
		Device phone = new Device();
		try {
			System.out.println("> launch");
			phone.Launch();
			phone.Print();
			String steps = System.getProperty("steps");
			if (steps != null)
				for (String line : Files.readAllLines(Paths.get(steps))) {
					// Blank lines and lines starting with # are skipped, so a steps file can hold
					// notes.
					if (line.trim().isEmpty() || line.trim().startsWith("#"))
						continue;
					System.out.println("> " + line.trim());
					// A failed step prints its message and the run goes on with the next line
					// instead of stopping.
					try {
						phone.Step(line);
						phone.Print();
					} catch (AssertionError e) {
						System.out.println("  ! " + e.getMessage());
					}
				}
		} finally {
			// Closed in finally so the device is released even when launching or reading the steps
			// file throws.
			phone.close();
		}
	}
}
