/*
 * Exercises the core model classes through their public calls. An AVersionModel subclass is
 * round-tripped through XML with a password-like key stored encoded, and its editable copy is
 * merged back one edit at a time. Lazily set XML, OrderedStringModel and NotificationData copies,
 * notification listeners, Configuration save and load, and SystemData XML parsing each get a test
 * of their own. Account registers the "array-tags" key in its constructor, which the list round
 * trip then writes and reads. Info is a concrete SystemData subclass, and parsing its XML data is
 * expected to give back an Info. Each test builds its own objects, and only the Configuration test
 * writes to disk, inside the JUnit temporary folder.
 */
package se.obmevo.core;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import se.obmevo.util.StringUtil;

class ModelJobsTest {

	/**
	 * JUnit injects a fresh temporary directory here for each test; the Configuration test writes
	 * its file into it.
	 */
	@TempDir
	Path tmp;

	public static class Account extends AVersionModel {
		private static final long serialVersionUID = 1L;

		public Account() {
			// The list round trip in the first test writes and reads this key through setList and
			// getList.
			registeredProperties().add("array-tags");
		}
	}

	public static class Info extends SystemData {
		private static final long serialVersionUID = 1L;
	}

	@Test
	void passwordIsStoredEncodedListsRoundTripAndEditedCopyMerges() throws Exception {
		Account acc = new Account();
		acc.setName("main");
		acc.setModelProperty("host", "example.org", false);
		acc.setModelProperty("pw-secret", "s3cret", false);
		acc.setList("array-tags", List.of("a", "b"));
		String strUID = acc.getUID();

		// The checks run on the formatted text, so the encoded flag and the key must sit next to
		// each other as attributes of one element, and the plain password must appear nowhere in
		// the output.
		String strXML = StringUtil.formatXML(acc.toXML());
		assertFalse(strXML.contains("s3cret"), strXML);
		assertTrue(strXML.contains("enc=\"true\" key=\"pw-secret\""), strXML);

		Account back = new Account();
		// The root element is parsed back out of the formatted string, and reading the encoded key
		// on the new instance must give the plain password again.
		back.setXML(StringUtil.getXMLRootElement(strXML));
		assertEquals("s3cret", back.getModelProperty("pw-secret", null));
		List<Object> lstTags = new ArrayList<>();
		back.getList("array-tags").forEach(lstTags::add);
		assertEquals(List.of("a", "b"), lstTags);

		// The copy keeps the VCID of the model but gets a VIID of its own; resetEditedValues then
		// clears its edit record, so the host change is the only edit the merge sees.
		Account copy = (Account) acc.createEditableCopy();
		assertEquals(acc.getVCID(), copy.getVCID());
		assertNotEquals(acc.getVIID(), copy.getVIID());
		copy.resetEditedValues();
		copy.setModelProperty("host", "other.org", false);
		// Only edited values are merged: name, password and UID must stay as they were on the
		// original.
		acc.mergeEdited(copy);
		assertEquals("other.org", acc.getModelProperty("host", null));
		assertEquals("main", acc.getName());
		assertEquals("s3cret", acc.getModelProperty("pw-secret", null));
		assertEquals(strUID, acc.getUID());

		// Resetting again makes the removal the only edit, which shows that removing a key is
		// merged as well.
		copy.resetEditedValues();
		copy.removeModelProperty("pw-secret");
		acc.mergeEdited(copy);
		assertNull(acc.getModelProperty("pw-secret", null));

		// Lazily stored XML loads on the first read of a key not set since; a key set since keeps
		// its value, and one set before takes the XML's.
		Account lazy = new Account();
		// The name set before setXMLLazily is the one expected to be replaced by the name stored
		// in the XML.
		lazy.setName("before");
		lazy.setXMLLazily(strXML);
		lazy.setModelProperty("host", "set.example", false);
		// This is the first read of a key not set since setXMLLazily, so it loads the stored XML.
		assertEquals("s3cret", lazy.getModelProperty("pw-secret", null));
		assertEquals("set.example", lazy.getModelProperty("host", null));
		assertEquals("main", lazy.getName());
	}

	@Test
	void orderedStringModelKeepsValueAndOrder() throws Exception {
		OrderedStringModel mod = new OrderedStringModel();
		mod.setValue("v");
		mod.setOrder(3);
		// createCopy must carry over both the value and the order.
		OrderedStringModel copy = (OrderedStringModel) mod.createCopy();
		assertEquals("v", copy.getValue());
		assertEquals(3, copy.getOrder());
	}

	@Test
	void notificationListenersHearChangesAndModelsWithNotificationsCopy() throws Exception {
		Account acc = new Account();
		List<String> lstEvents = new ArrayList<>();
		// The listener records each notification text with a "+" or "-" prefix, so the assertion
		// checks both the kind and the order of the events.
		acc.addNotificationChangeListener(new NotificationChangeListener() {
			@Override
			public void notificationsAdded(List<? extends NotificationData> lst) {
				lst.forEach(n -> lstEvents.add("+" + n.getText()));
			}

			@Override
			public void notificationsRemoved(List<? extends NotificationData> lst) {
				lst.forEach(n -> lstEvents.add("-" + n.getText()));
			}
		});
		NotificationData data = new NotificationData(NotificationType.WARNING, "src", "careful", "n1");
		acc.addNofitications(List.of(data));
		assertEquals(List.of(data), acc.notifications());
		acc.removeNofitications(List.of(data));
		assertEquals(List.of("+careful", "-careful"), lstEvents);

		// The copy made from a notification must keep its text and type.
		NotificationData copy = (NotificationData) data.createCopy();
		assertEquals("careful", copy.getText());
		assertEquals(NotificationType.WARNING, copy.getType());
	}

	@Test
	void configurationSavesAndLoadsValuesAndComments() throws Exception {
		Configuration conf = new Configuration();
		conf.setValue("db", "host", "localhost");
		conf.setValue("db", "port", "5432");
		conf.setValue("ui", "theme", "dark");
		conf.setComment("db", "database settings");
		String strFile = tmp.resolve("app.conf").toString();
		// All three values and the group comment go into one file, which a fresh Configuration
		// then loads.
		conf.save(strFile);

		Configuration back = new Configuration();
		back.load(strFile);
		assertEquals("localhost", back.getValue("db", "host"));
		assertEquals("5432", back.getValue("db", "port"));
		assertEquals("dark", back.getValue("ui", "theme"));
		// The comment must be written into the file text, not only kept in memory.
		assertTrue(Files.readString(Path.of(strFile)).contains("database settings"));
		// String.valueOf makes a null comment compare as "null" on both sides instead of failing.
		assertEquals(String.valueOf(conf.getGroup("db").getComment()), String.valueOf(back.getGroup("db").getComment()));
	}

	@Test
	void systemDataRoundTripsItsXmlData() throws Exception {
		Info info = new Info();
		info.setDataName("server");
		info.setDataProperty("plain", "1", false);
		// The last argument marks the value as XML; after parsing, the flag must survive and the
		// value is compared with whitespace stripped, since it may come back reformatted.
		info.setDataProperty("doc", "<a><b>x</b></a>", true);
		SystemData back = SystemData.parse(info.getXMLData());
		assertInstanceOf(Info.class, back);
		assertEquals("server", back.getDataName());
		assertEquals("1", back.getDataProperty("plain"));
		assertTrue(back.isDataPropertyXML("doc"));
		assertTrue(back.getDataProperty("doc").replaceAll("\\s", "").contains("<a><b>x</b></a>"));
	}
}
