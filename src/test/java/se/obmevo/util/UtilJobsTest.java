/*
 * Exercises the file, string and XML, text and settings helpers of the util package against a
 * temporary folder that JUnit makes new for each test. The tree helper builds a small fixed source
 * folder that the copy, zip and link tests start from, so each of those tests begins with fresh
 * files. The other tests work only on strings, on a resource bundle installed for the test, or on
 * files they write under the same folder.
 */
package se.obmevo.util;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.ListResourceBundle;
import java.util.Properties;
import java.util.prefs.Preferences;

import javax.xml.xpath.XPathConstants;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;

import se.obmevo.FileItem;

class UtilJobsTest {

	/**
	 * JUnit injects a new empty folder for each test method and removes it afterwards, so no file
	 * written here outlives one test.
	 */
	@TempDir
	Path tmp;

	/**
	 * Builds src/a.txt holding "alpha" and src/sub/b.txt holding "beta"; the nested file lets the
	 * folder tests check that copies and archives reach one level down.
	 */
	private Path tree() throws Exception {
		Path src = tmp.resolve("src");
		Files.createDirectories(src.resolve("sub"));
		Files.writeString(src.resolve("a.txt"), "alpha");
		Files.writeString(src.resolve("sub/b.txt"), "beta");
		return src;
	}

	@Test
	void writeFileReplacesTheWholeFile() throws Exception {
		Path file = tmp.resolve("f.txt");
		FileUtil.writeFile(file, "hello", false);
		// The second plain write must leave "hi", not "hello" or "hihello", so a non-append write
		// replaces the old content; the next call, with true, appends to give "hi!".
		FileUtil.writeFile(file, "hi", false);
		assertEquals("hi", Files.readString(file));
		FileUtil.writeFile(file, "!", true);
		assertEquals("hi!", FileUtil.readFile(file.toFile()));
		// The parent folder none is never created, so the write is expected to fail with an
		// IOException rather than make the folder.
		assertThrows(IOException.class, () -> FileUtil.writeFile(tmp.resolve("none/f.txt"), "x", false));
	}

	@Test
	void copyMoveAndDeleteFilesAndFolders() throws Exception {
		Path src = tree();
		Path dst = tmp.resolve("dst");
		// The first argument false asks for a real copy, as opposed to the link copy of the test
		// below; b.txt under dst/sub shows that the copy went into the sub folder.
		assertTrue(FileUtil.copyFolder(false, src.toFile(), dst.toFile(), false, null));
		assertEquals("beta", Files.readString(dst.resolve("sub/b.txt")));
		assertTrue(FileUtil.copy(src.resolve("a.txt").toFile(), tmp.resolve("c.txt").toFile()));
		assertEquals("alpha", Files.readString(tmp.resolve("c.txt")));
		assertTrue(FileUtil.move(tmp.resolve("c.txt").toFile(), tmp.resolve("d.txt").toFile()));
		assertFalse(Files.exists(tmp.resolve("c.txt")));
		assertEquals("alpha", Files.readString(tmp.resolve("d.txt")));
		// The copied folder still holds sub and both files, so the check that dst is gone shows
		// that delete removes a folder together with its content.
		assertTrue(FileUtil.delete(dst.toFile()));
		assertFalse(Files.exists(dst));
	}

	@Test
	void zipAndUnzipKeepTheContents() throws Exception {
		Path src = tree();
		FileItem zip = new FileItem(tmp.resolve("a.zip").toFile());
		// Unpacking into out is expected to give out/src/a.txt rather than out/a.txt, so the
		// archive holds the folder under its own name.
		FileUtil.zip(new FileItem(src.toFile()), zip, true);
		assertTrue(FileUtil.isZip(zip));
		FileItem out = new FileItem(tmp.resolve("out").toFile());
		// The target folder is made before unzip is called, so the test does not depend on unzip
		// creating it.
		out.mkdirs();
		FileUtil.unzip(zip, out, null);
		assertEquals("alpha", Files.readString(tmp.resolve("out/src/a.txt")));
		assertEquals("beta", Files.readString(tmp.resolve("out/src/sub/b.txt")));
	}

	@Test
	void linkCopyOfAFolderLeavesTheSourceIntact() throws Exception {
		Path src = tree();
		Path link = tmp.resolve("link");
		// With the first argument true, the target itself becomes a symbolic link; the checks
		// after it show that the source file is still a plain file and still holds its text.
		assertTrue(FileUtil.copyFolder(true, src.toFile(), link.toFile(), false, null));
		assertTrue(Files.isSymbolicLink(link));
		assertEquals("alpha", Files.readString(src.resolve("a.txt")));
		assertFalse(Files.isSymbolicLink(src.resolve("a.txt")));
		// This FileItem overload takes the link flag third; only the text read through link2 and
		// the untouched source are checked, not whether link2 is a link.
		assertTrue(FileUtil.copyFolder(new FileItem(src.toFile()), new FileItem(tmp.resolve("link2").toFile()), true, false, null));
		assertEquals("beta", Files.readString(src.resolve("sub/b.txt")));
		assertEquals("beta", Files.readString(tmp.resolve("link2/sub/b.txt")));
	}

	@Test
	void stringXmlHelpersListsEscapesAndPasswords() throws Exception {
		Document doc = StringUtil.getXMLDocument("<r><i n=\"1\">x</i><i n=\"2\">y</i></r>");
		assertEquals("y", StringUtil.getXPathResult(doc.getDocumentElement(), "./i[@n='2']", null, XPathConstants.STRING));
		assertTrue(StringUtil.formatXML(doc.getDocumentElement()).contains("<i n=\"1\">x</i>"));
		assertEquals("e", StringUtil.getEmptyDocument("e").getDocumentElement().getTagName());

		// A quoted field keeps its comma, so three fields come back and the middle one loses its
		// quotes.
		assertEquals(List.of("a", "b,c", "d"), StringUtil.separateCSV("a,\"b,c\",d"));
		// With the last flag true, the blanks around each part are dropped; in the next line the
		// third flag true keeps the repeated a only once, in first-seen order.
		assertEquals(List.of("a", "b", "c"), StringUtil.separateList(" a ; b;c", ";", false, true));
		assertEquals(List.of("a", "b"), StringUtil.separateList("a;b;a", ";", true, false));
		assertEquals("&lt;b&gt; &amp;", StringUtil.htmlEscape("<b> &"));
		assertEquals("a&lt;&amp;&quot;", StringUtil.xmlEscape("a<&\""));
		assertEquals("x/y", StringUtil.slashify("x\\y"));

		// The encoded form must differ from the input and decode back to it exactly, including the
		// blank, the colon and the non-ASCII letter.
		String strEnc = StringUtil.encodePassword("pa ss:wörd");
		assertNotEquals("pa ss:wörd", strEnc);
		assertEquals("pa ss:wörd", StringUtil.decodePassword(strEnc));
	}

	@Test
	void textsComeFromTheBundleWithPlaceholders() {
		// The bundle holds one key whose text uses %1% and %2% as places that are filled, in
		// order, from the arguments given.
		TextUtil.setResourceBundle(new ListResourceBundle() {
			@Override
			protected Object[][] getContents() {
				return new Object[][] { { "greet", "Hello %1%, %2%!" } };
			}
		});
		assertEquals("Hello Ada, bye!", TextUtil.get("greet", new String[] { "Ada", "bye" }));
		assertEquals("Hello Bo, now!", TextUtil.getText("greet", List.of("Bo", "now")));
		// For a key the bundle lacks, get returns the key unchanged, while getText returns it with
		// a capital first letter.
		assertEquals("missing", TextUtil.get("missing"));
		assertEquals("Missing", TextUtil.getText("missing"));
	}

	@Test
	void preferencesAndPropertiesAreSavedToTheirFiles() throws Exception {
		File filePref = tmp.resolve("prefs.xml").toFile();
		// The manager is tied both to an XML file and to the user preference node of this class's
		// package; the checks below read the saved value back from the file, from a new manager
		// and from that node.
		PreferenceManager pm = new PreferenceManager(filePref, UtilJobsTest.class);
		pm.getPreferences().put("color", "blue");
		pm.savePreferences();
		// The file is expected in the Java preferences XML export format, where each entry is
		// written with key and value attributes.
		assertTrue(Files.readString(filePref.toPath()).contains("\"color\" value=\"blue\""));
		assertEquals("blue", new PreferenceManager(filePref, UtilJobsTest.class).getPreferences().get("color", null));
		// Reading through Preferences.userNodeForPackage shows that the manager also stores the
		// value in the platform's user preference node for this package, not only in the file.
		assertEquals("blue", Preferences.userNodeForPackage(UtilJobsTest.class).get("color", null));

		File fileProp = tmp.resolve("app.properties").toFile();
		PropertiesManager props = new PropertiesManager(fileProp);
		props.setProperty("size", "12");
		props.saveProperties();
		// A plain Properties load checks that the saved file uses the standard properties format,
		// independent of how PropertiesManager reads it.
		Properties read = new Properties();
		try (FileInputStream in = new FileInputStream(fileProp)) {
			read.load(in);
		}
		assertEquals("12", read.getProperty("size"));
		// A new manager on the same file must read back 12 as an int, which shows that the value
		// survived saving and loading.
		assertEquals(12, new PropertiesManager(fileProp).getIntProperty("size", 0));
	}
}
