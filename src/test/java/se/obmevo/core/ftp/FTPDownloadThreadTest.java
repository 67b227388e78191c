package se.obmevo.core.ftp;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.Test;

import com.jscape.inet.ftp.FtpDownloadEvent;
import com.jscape.inet.ftp.FtpProgressEvent;

import se.obmevo.core.ftp.jscape.FTPConnection;

class FTPDownloadThreadTest {

	@Test
	void copiesAStreamAndReportsProgressToTheDownloadListeners() throws Exception {
		byte[] rgb = new byte[3 * 1024 * 1024 + 5];
		new Random(1).nextBytes(rgb);
		List<FtpProgressEvent> lstEvent = new CopyOnWriteArrayList<>();
		FTPConnection conn = new FTPConnection();
		conn.addDownloadListener(new DownloadListener() {
			@Override
			public void downloadStarted(AFTPConnection c, String strPath) {
			}

			@Override
			public void downloadProgress(AFTPConnection c, FtpProgressEvent evt) {
				lstEvent.add(evt);
			}

			@Override
			public void downloadFinished(AFTPConnection c, FtpDownloadEvent evt) {
			}
		});
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		FTPDownloadThread thread = new FTPDownloadThread(new FTPTimeoutThread(30000), conn,
				new LFtpFile("dir/big.bin", null).setLength(rgb.length), new ByteArrayInputStream(rgb), output);
		thread.start();
		thread.join(60000);

		assertFalse(thread.isAlive());
		assertNull(thread.getError());
		assertArrayEquals(rgb, output.toByteArray());
		assertTrue(lstEvent.size() >= 4, "" + lstEvent.size());
		FtpProgressEvent evtLast = lstEvent.get(lstEvent.size() - 1);
		assertEquals(rgb.length, evtLast.getBytes());
		assertEquals(rgb.length, evtLast.getTotalBytes());
		assertEquals(FtpProgressEvent.DOWNLOAD, evtLast.getMode());
	}

	@Test
	void transferTypeParsesItsValuesAndFallsBackToAuto() {
		assertEquals(FTPTransferType.ASCII, FTPTransferType.parse("ascii"));
		assertEquals(FTPTransferType.BINARY, FTPTransferType.parse("binary"));
		assertEquals(FTPTransferType.AUTO, FTPTransferType.parse("BINARY"));
		assertEquals(FTPTransferType.AUTO, FTPTransferType.parse(null));
	}
}
