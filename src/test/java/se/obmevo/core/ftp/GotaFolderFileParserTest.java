/*
 * Tests how listing rows are parsed, and how a whole listing falls back to the NT layout. Single
 * rows go straight to parseLine on a fresh parser. The second test reads a two-row listing through
 * parse and collects the enumeration it returns into a list. The Unix, "d folder" and Forma rows
 * are each checked for name, size and directory flag.
 */
package se.obmevo.core.ftp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.jscape.inet.ftp.FtpFile;

class GotaFolderFileParserTest {

	@Test
	void parsesUnixAndFormaRows() {
		FtpFile file = new GotaFolderFileParser().parseLine("-rw-r--r--   1 user group   1234 Jan 15 10:30 report.pdf");
		assertEquals("report.pdf", file.getFilename());
		assertEquals(1234, file.getFilesize());
		assertFalse(file.isDirectory());

		// The expected name keeps its inner space, so everything after the date and year must be
		// read as the filename, not only the last token.
		FtpFile folder = new GotaFolderFileParser().parseLine("d folder 0 Jan 15 2024 Reports 2024");
		assertEquals("Reports 2024", folder.getFilename());
		assertTrue(folder.isDirectory());

		// In the Forma row the size column "12,345" holds a comma, and the expected size 12345
		// matches the comma-free third column.
		FtpFile fileForma = new FormaFtpFileParser().parseLine("- 12,345 12345 Feb 03 09:15 data.csv");
		assertEquals("data.csv", fileForma.getFilename());
		assertEquals(12345, fileForma.getFilesize());
		assertFalse(fileForma.isDirectory());
	}

	/** A row no layout reads throws; in a whole listing that sends the parse to the NT format. */
	@Test
	void anUnparseableRowThrowsAndAWindowsListingFallsBackToNt() throws Exception {
		assertThrows(RuntimeException.class, () -> new FormaFtpFileParser().parseLine("garbage"));

		// parse hands back a raw Enumeration, hence the unchecked suppression; both rows end in
		// CRLF and use the date, time and <DIR> columns.
		@SuppressWarnings("unchecked")
		List<FtpFile> lst = Collections.list(new GotaFolderFileParser().parse(new BufferedReader(new StringReader(
				"01-15-24  10:30AM       <DIR>          Reports\r\n01-15-24  10:31AM                 1234 data.csv\r\n"))));
		assertEquals(2, lst.size());
		assertEquals("Reports", lst.get(0).getFilename());
		assertTrue(lst.get(0).isDirectory());
		assertEquals("data.csv", lst.get(1).getFilename());
		assertEquals(1234, lst.get(1).getFilesize());
	}
}
