package se.obmevo.core.email;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Date;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.util.ByteArrayDataSource;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

/**
 * Reads messages from a real IMAP folder served by GreenMail on loopback.
 */
class LEmailDataTest {
	private static final byte[] ATTACHMENT = {0, 1, 2, (byte) 0xFF, 'P', 'D', 'F', 10, 13};
	private static final Date SENT = new Date(1_700_000_000_000L);

	private GreenMail greenMail;
	private GreenMailUser user;
	private Session session;
	private Store store;

	@BeforeEach
	void startServer() {
		greenMail = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_IMAP));
		greenMail.start();
		user = greenMail.setUser("anna@example.test", "anna", "secret");
		session = Session.getInstance(new Properties());
	}

	@AfterEach
	void stopServer() throws Exception {
		if (store != null) store.close();
		greenMail.stop();
	}

	private static MimeBodyPart text(String strText, String strType) throws Exception {
		MimeBodyPart part = new MimeBodyPart();
		part.setText(strText, "UTF-8", strType);
		return part;
	}

	/** Delivers a message with the given body parts to Anna's INBOX and reads it back over IMAP. */
	private Message deliverAndRead(MimeBodyPart... rgpart) throws Exception {
		MimeMessage msg = new MimeMessage(session);
		msg.setSubject("Quarterly report", "UTF-8");
		msg.setFrom(new InternetAddress("bo@example.test", "Bo Berg"));
		msg.setRecipient(Message.RecipientType.TO, new InternetAddress("anna@example.test"));
		msg.setRecipient(Message.RecipientType.CC, new InternetAddress("carl@example.test"));
		msg.setSentDate(SENT);
		MimeMultipart mp = new MimeMultipart();
		for (MimeBodyPart part : rgpart) mp.addBodyPart(part);
		msg.setContent(mp);
		msg.saveChanges();
		user.deliver(msg);

		store = session.getStore("imap");
		store.connect("127.0.0.1", greenMail.getImap().getPort(), "anna", "secret");
		Folder folder = store.getFolder("INBOX");
		folder.open(Folder.READ_ONLY);
		return folder.getMessage(1);
	}

	@Test
	void readsImapMessageSavesAttachmentAndRoundTripsXml() throws Exception {
		MimeBodyPart attachment = new MimeBodyPart();
		attachment.setDataHandler(new DataHandler(new ByteArrayDataSource(ATTACHMENT, "application/octet-stream")));
		attachment.setFileName("report.bin");
		long lStart = System.currentTimeMillis();
		Message msg = deliverAndRead(text("Hello Anna,\nsee the report.", "plain"), attachment);

		LEmailData data = new LEmailData();
		StringBuffer strLog = new StringBuffer();
		data.setMessage(msg, true, strLog);
		assertEquals("Quarterly report", data.getSubject());
		assertEquals("bo@example.test", data.getFromAddress());
		assertEquals("Bo Berg", data.getFromPersonal());
		assertEquals("anna@example.test,carl@example.test", data.getToAddress());
		assertEquals(SENT, data.getSentDate());
		long lReceived = data.getReceivedDate().getTime();
		assertTrue(lReceived > lStart - 60_000 && lReceived < System.currentTimeMillis() + 60_000, data.getReceivedDate().toString());
		assertEquals("Hello Anna,\nsee the report.", data.getBody("text/plain").replace("\r\n", "\n"));
		assertEquals(data.getBody("text/plain"), data.getBody());
		assertTrue(data.getObjectID().length() > 10, data.getObjectID());

		assertEquals(1, data.getAttachmentCount(), strLog.toString());
		LEmailAttachment att = data.getAttachments().get(0);
		assertEquals("report.bin", att.getAttachmentName());
		File file = new File(att.getLocalPath());
		assertArrayEquals(ATTACHMENT, Files.readAllBytes(file.toPath()));

		LEmailData copy = new LEmailData();
		copy.fromXML(data.toXML());
		assertTrue(copy.isWeakReference());
		assertEquals(data.getObjectID(), copy.getObjectID());
		assertEquals(data, copy);
		assertEquals("Quarterly report", copy.getSubject());
		assertEquals("bo@example.test", copy.getFromAddress());
		assertEquals("Bo Berg", copy.getFromPersonal());
		assertEquals("anna@example.test,carl@example.test", copy.getToAddress());

		data.close(null);
		assertFalse(file.exists());
		assertFalse(file.getParentFile().getParentFile().exists(), "the email's download folder is removed");
	}

	@Test
	void partsOfOneTypeJoinAndTextAttachmentIsSaved() throws Exception {
		MimeBodyPart notes = text("line one\nline two", "plain");
		notes.setFileName("notes.txt");
		Message msg = deliverAndRead(text("First part;", "plain"), text("<p>Hi</p>", "html"), text("Second part.", "plain"), notes);

		LEmailData data = new LEmailData();
		data.setMessage(msg, true, new StringBuffer());
		assertEquals("First part;Second part.", data.getBody("text/plain"));
		assertEquals("<p>Hi</p>", data.getBody("text/html"));
		assertEquals(1, data.getAttachmentCount());
		assertEquals("line one\nline two", new String(Files.readAllBytes(new File(data.getAttachments().get(0).getLocalPath()).toPath()), StandardCharsets.UTF_8).replace("\r\n", "\n"));
		data.close(null);
	}

	@Test
	void messageReadFromFileOutsideAnyFolder() throws Exception {
		MimeMessage draft = new MimeMessage(session);
		draft.setSubject("Draft");
		draft.setFrom(new InternetAddress("bo@example.test"));
		draft.setText("Not sent yet");
		draft.saveChanges();
		draft.setHeader("Message-ID", "<draft0001@example.test>");
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		draft.writeTo(bos);
		MimeMessage msg = new MimeMessage(session, new ByteArrayInputStream(bos.toByteArray()));

		msg.removeHeader("Date");
		msg.setHeader("From", "Bo Berg <bo@example.test");
		LEmailData data = new LEmailData();
		StringBuffer strLog = new StringBuffer();
		data.setMessage(msg, true, strLog);
		assertTrue(strLog.toString().contains("Send date: -"), strLog.toString());
		assertTrue(data.getObjectID().contains("draft0001"), data.getObjectID());
		assertEquals("Draft", data.getSubject());
		assertEquals("bo@example.test", data.getFromAddress());
		assertEquals("Not sent yet", data.getBody());
		data.setMessage(null, true, strLog);
		assertNull(data.getSentDate());
		data.close(null);
	}
}
