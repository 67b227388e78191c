/*
 * Checks the ImageMagick wrapper against the convert binary that is really installed. findConvert
 * picks the binary once for the whole class, and magick() hands that path to a fresh Magick as its
 * user path. Magick searches no system path and reads its version by running the version commands.
 * The helper run() drives convert directly: it makes the input images and gives the expected
 * values that the wrapper's getVersion and getFormat results are compared against.
 */
package se.obmevo.external;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import se.obmevo.FileItem;
import se.obmevo.ProcessResponse;
import se.obmevo.core.LUtil;

/**
 * Runs Debian's imagemagick package (.ci/run installs it). The tool gets the package's convert by its
 * full path (/usr/bin/convert-im6.q16 or the like), never the first convert on PATH.
 */
class ImageMagickTest {

	/** A caller's subclass: the version comes from running the version commands. */
	static class Magick extends ImageMagick {
		private static final long serialVersionUID = 1L;

		/**
		 * Left empty so no system path is searched; the path comes from setUserExecutablePath in
		 * magick().
		 */
		@Override
		protected void updateSystemExecutablePathInternally() {
		}

		@Override
		protected void updateVersionInternally() {
			try {
				// The commands are the executable path plus "-version" (asserted in
				// versionCommandsGiveInstalledVersion); any exception from running or parsing
				// leaves the version as an empty string.
				ProcessResponse response = LUtil.runCommand(this, getVersionCommands().toArray(new String[0]));
				setVersion(parseVersionString(response.getOutput()));
			} catch (Exception ex) {
				setVersion("");
			}
		}
	}

	static String strConvert;

	@TempDir
	File dir;

	@BeforeAll
	static void findConvert() {
		// Matches names such as convert-im6.q16; listFiles returns null when /usr/bin cannot be
		// listed, so the assert covers both null and no match.
		File[] rgfile = new File("/usr/bin").listFiles((d, name) -> name.matches("convert-im\\d+\\.q\\d+"));
		assertTrue(rgfile != null && rgfile.length > 0, "Debian's imagemagick package is not installed");
		// Sorting makes the choice repeatable when several builds are installed: the name that
		// sorts first wins.
		Arrays.sort(rgfile);
		strConvert = rgfile[0].getPath();
	}

	private static String run(String... rgstrArg) throws Exception {
		// Standard error is merged into the output so a failing command's message shows up in the
		// assert at 65.
		Process p = new ProcessBuilder(rgstrArg).redirectErrorStream(true).start();
		// All output is read before waitFor, so the child cannot block on a full pipe while the
		// test waits for it.
		String str = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		// waitFor returns false when the 60 s run out, which fails the test instead of hanging it.
		assertTrue(p.waitFor(60, TimeUnit.SECONDS));
		assertEquals(0, p.exitValue(), str);
		return str;
	}

	private static Magick magick() {
		Magick im = new Magick();
		im.setUserExecutablePath(strConvert);
		return im;
	}

	@Test
	void versionCommandsGiveInstalledVersion() throws Exception {
		// "ImageMagick 6.9.11-60 Q16 ..." read another way than -version
		String strExpected = run(strConvert, "xc:", "-format", "%[version]", "info:").trim().split(" ")[1];
		Magick im = magick();
		assertEquals(List.of(strConvert, "-version"), im.getVersionCommands());
		assertEquals(strExpected, im.getVersion());
		assertTrue(im.isAvailable());
	}

	@Test
	void getFormatReadsSizeAndResolution() throws Exception {
		// A folder name with a space and single quotes checks that the path reaches convert as one
		// intact argument.
		File folder = new File(dir, "scans 'a'");
		folder.mkdirs();
		File file = new File(folder, "page.tif");
		run(strConvert, "-size", "300x150", "xc:white", "-units", "PixelsPerInch", "-density", "150x300", file.getPath());

		Map<String, Float> map = magick().getFormat(new FileItem(file));
		assertEquals(300f, map.get("width.px"));
		assertEquals(150f, map.get("height.px"));
		assertEquals(150f, map.get("resolution.x"));
		assertEquals(300f, map.get("resolution.y"));
		// Millimetres are pixels / dpi * 25.4: 300 / 150 * 25.4 = 50.8 and 150 / 300 * 25.4 =
		// 12.7.
		assertEquals(50.8f, map.get("width.mm"), 0.01f);
		assertEquals(12.7f, map.get("height.mm"), 0.01f);

		// A PNG stores its density per centimetre; it is still read in dots per inch.
		File filePng = new File(folder, "page.png");
		run(strConvert, "-size", "120x80", "xc:white", "-units", "PixelsPerInch", "-density", "150", filePng.getPath());
		map = magick().getFormat(new FileItem(filePng));
		// The tolerance allows for rounding when the stored per-centimetre density is turned back
		// into dots per inch.
		assertEquals(150f, map.get("resolution.x"), 0.05f);
		// 120 px at 150 dpi: 120 / 150 * 25.4 = 20.32 mm.
		assertEquals(20.32f, map.get("width.mm"), 0.01f);
	}

	@Test
	void getFormatOfManyFramesReadsTheFirst() throws Exception {
		File file = new File(dir, "two.tif");
		// Two 30x20 frames, white then black, both written with the same 150x100 density.
		run(strConvert, "-size", "30x20", "xc:white", "xc:black", "-units", "PixelsPerInch", "-density", "150x100", file.getPath());

		Map<String, Float> map = magick().getFormat(new FileItem(file));
		assertNotNull(map.get("resolution.y"));
		assertEquals(30f, map.get("width.px"));
		// Both frames share size and density, so these checks show that a two-frame file still
		// gives single plain values.
		assertEquals(100f, map.get("resolution.y"));
	}
}
