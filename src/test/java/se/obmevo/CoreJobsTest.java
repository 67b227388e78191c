package se.obmevo;

import static org.junit.jupiter.api.Assertions.*;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import se.obmevo.core.FileSizeUnit;
import se.obmevo.core.NotificationType;
import se.obmevo.database.DatabaseConnectionType;

class CoreJobsTest {

	@TempDir
	Path tmp;

	public static class Person extends ALModel {
		private static final long serialVersionUID = 1L;
	}

	@Test
	void json2xmlWritesTheXmlUnderTheRootAndTruncates() throws Exception {
		Path in = tmp.resolve("in.json");
		Path out = tmp.resolve("out.xml");
		Files.writeString(in, "{\"name\":\"Ada\",\"age\":36,\"tags\":[\"a\",\"b\"]}");
		Files.writeString(out, "x".repeat(500));
		JSON2XML.main(new String[] { in.toString(), out.toString() });
		String xml = Files.readString(out);
		assertTrue(xml.startsWith("<root>") && xml.endsWith("</root>"), xml);
		assertTrue(xml.contains("<name>Ada</name>") && xml.contains("<age>36</age>"), xml);
		assertTrue(xml.contains("<tags>a</tags><tags>b</tags>"), xml);

		JSON2XML.main(new String[] { in.toString(), out.toString(), "doc" });
		assertTrue(Files.readString(out).startsWith("<doc>"));

		PrintStream errOld = System.err;
		ByteArrayOutputStream err = new ByteArrayOutputStream();
		System.setErr(new PrintStream(err));
		try {
			JSON2XML.main(new String[] { in.toString() });
		} finally {
			System.setErr(errOld);
		}
		assertTrue(err.toString().contains("Syntax is: json2xml"));
	}

	@Test
	void modelRoundTripsThroughXmlAndJsonAndFiresChanges() throws Exception {
		Person child = new Person();
		child.setProperty("name", "Kid");
		Person mod = new Person();
		List<String> lstChanged = new ArrayList<>();
		mod.addPropertyChangeListener(evt -> lstChanged.add(evt.getPropertyName()));
		assertTrue(mod.setProperty("name", "Ada"));
		assertFalse(mod.setProperty("name", "Ada"));
		mod.setProperty("age", 36);
		mod.setProperty("child", child);
		assertEquals(List.of("name", "age", "child"), lstChanged);

		ALModel fromXml = ALModel.fromXML(mod.toXML());
		assertInstanceOf(Person.class, fromXml);
		assertEquals("Ada", fromXml.getProperty("name", null));
		assertEquals("Kid", ((ALModel) fromXml.getProperty("child", null)).getProperty("name", null));

		ALModel fromJson = ALModel.fromJSON(new JSONObject(mod.toJSON().toString()));
		assertEquals("Ada", fromJson.getProperty("name", null));
		assertEquals(36, (int) fromJson.getProperty("age", 0));
		assertEquals("Kid", ((ALModel) fromJson.getProperty("child", null)).getProperty("name", null));
	}

	@Test
	void fileItemWritesReadsListsRenamesAndDeletes() throws Exception {
		FileItem folder = new FileItem(tmp.resolve("folder").toFile());
		assertTrue(folder.mkdirs());
		IFileItem file = folder.appendFileName("a.txt");
		assertEquals(5, file.writeFile(new java.io.ByteArrayInputStream("hello".getBytes())));
		try (InputStream in = file.inputStream()) {
			assertEquals("hello", new String(in.readAllBytes()));
		}
		try (OutputStream out = file.outputStream(true)) {
			out.write("!".getBytes());
		}
		assertEquals(6, file.fileSize());
		assertEquals(List.of("a.txt"), Arrays.asList(folder.listFileNames()));
		assertEquals("a.txt", folder.listFiles()[0].getFileName());

		IFileItem renamed = folder.appendFileName("b.txt");
		assertTrue(file.renameTo(renamed));
		assertFalse(file.fileExists());
		assertTrue(renamed.deleteFile());
		assertEquals(0, folder.listFiles().length);
	}

	static class Holder implements ThreadIDHolder {
		volatile int miCurrent = 1;

		@Override
		public int getCurrentThreadID(String strThreadClass) {
			return miCurrent;
		}
	}

	@Test
	void supersededThreadSkipsRunImplButRunsClosingHooks() throws Exception {
		Holder holder = new Holder();
		List<String> lstRun = new ArrayList<>();
		CountDownLatch latch = new CountDownLatch(1);
		LThread thr = new LThread(1, holder, "job") {
			@Override
			protected void runImpl() {
				lstRun.add("run");
			}
		};
		thr.addClosingHook(latch::countDown);
		holder.miCurrent = 2;
		thr.start();
		assertTrue(latch.await(5, TimeUnit.SECONDS));
		thr.join(5000);
		assertEquals(List.of(), lstRun);
		assertFalse(ThreadManager.hasThread(thr.getId()));
	}

	@Test
	void interruptThreadCallsTimeoutAfterTheTimeout() throws Exception {
		long lStart = System.nanoTime();
		long[] rglTimeout = { -1 };
		CountDownLatch latch = new CountDownLatch(1);
		InterruptableThread thr = new InterruptableThread() {
			@Override
			public boolean isAlive() {
				return true;
			}

			@Override
			public void log(Level level, String strMessage) {
			}

			@Override
			public void threadTimeout() {
				rglTimeout[0] = (System.nanoTime() - lStart) / 1_000_000L;
				latch.countDown();
			}
		};
		new InterruptThread(thr, 500).start();
		assertTrue(latch.await(5, TimeUnit.SECONDS));
		assertTrue(rglTimeout[0] >= 500, "fired after " + rglTimeout[0] + " ms");
	}

	@Test
	void processReaderCollectsTheLines() throws Exception {
		ProcessReader reader = new ProcessReader("reader", new BufferedReader(new StringReader("one\ntwo\n")));
		reader.start();
		reader.join(5000);
		assertEquals("one\ntwo", reader.getString());
	}

	@Test
	void enumsParseTheirStoredCodes() {
		assertEquals(NumberCompare.MORE_THAN, NumberCompare.parse("2"));
		assertEquals(NumberCompare.NOT_EQUALS, NumberCompare.parse("notEquals"));
		assertEquals(TimeCompare.LESS_THAN, TimeCompare.parse("1"));
		assertNull(TimeCompare.parse("x"));
		assertEquals(RestrictionTimeUnit.HOUR, RestrictionTimeUnit.getUnit("hour"));
		assertEquals(RestrictionTimeUnit.DAY, RestrictionTimeUnit.getUnit("3"));
		assertEquals(FileSizeUnit.MB, FileSizeUnit.parse("mib"));
		assertEquals(DatabaseConnectionType.POSTGRESQL, DatabaseConnectionType.parse("postgresql"));
		assertEquals(DatabaseConnectionType.MYSQL, DatabaseConnectionType.parse("1"));
		assertEquals(DatabaseConnectionType.NONE, DatabaseConnectionType.parse("?"));
		assertEquals(NotificationType.WARNING, NotificationType.parse("WARNING"));
		assertEquals(NotificationType.INFORMATION, NotificationType.parse("?"));
	}
}
