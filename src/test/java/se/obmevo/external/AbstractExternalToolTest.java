/*
 * Tests one tool's state: the system path found by updateInternally, a user path that overrides
 * it, a version that decides availability, and the events and property changes each setter fires.
 * TestTool serves both as the tool and as a listener that records what it hears. The second test
 * round-trips the setup through XML and through Java serialization.
 */
package se.obmevo.external;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;

class AbstractExternalToolTest {

	@Test
	void userPathOverridesSystemPathAndVersionMakesToolAvailable() {
		TestTool tool = new TestTool("t");
		// A second TestTool used only as a listener; its lstHeard records the events from tool.
		TestTool heard = new TestTool("listener");
		List<String> lstProp = new ArrayList<String>();
		tool.addExternalToolListener(heard);
		tool.addPropertyChangeListener(ev -> lstProp.add(ev.getPropertyName()));
		assertFalse(tool.isAvailable());

		// Fills in the system path and, from it, version 1.0, which makes the tool available.
		tool.updateInternally();
		assertEquals("/usr/bin/tool", tool.getExecutablePath());
		assertEquals("1.0", tool.getVersion());
		assertTrue(tool.isAvailable());

		tool.setUserExecutablePath("/opt/tool/bin/tool");
		assertEquals("/opt/tool/bin/tool", tool.getExecutablePath());
		tool.setUserExecutablePath("");
		assertEquals("/usr/bin/tool", tool.getExecutablePath(), "an empty user path falls back to the system path");

		tool.setStatus("checked");
		// The same status is set twice, but only one status event is expected below, so an
		// unchanged value fires nothing.
		tool.setStatus("checked");
		tool.setVersion("");
		assertFalse(tool.isAvailable());
		// Six events: version and setup from updateInternally, one setup for each of the two user
		// path changes, then one status and one version.
		assertEquals(List.of("version:t", "setup:t", "setup:t", "setup:t", "status:t", "version:t"), heard.lstHeard);
		assertEquals(List.of("version", "systemExecutablePath", "userExecutablePath", "userExecutablePath", "status", "version"), lstProp);

		tool.removeExternalToolListener(heard);
		tool.setStatus("gone");
		// Still six, because the listener was removed before the last change.
		assertEquals(6, heard.lstHeard.size());
	}

	@Test
	void setupXmlRoundTrips() throws Exception {
		TestTool tool = new TestTool("t");
		tool.setUserExecutablePath("/opt/tool/bin/tool");
		tool.setStatus("ok");
		tool.setVersion("2.5");
		Element el = tool.getSetupXML();
		assertEquals("t", el.getAttribute("tool-id"));

		TestTool copy = new TestTool("t");
		// With both flags true, the status and version are taken from the element as well.
		copy.setSetupXML(el, true, true);
		assertEquals("/opt/tool/bin/tool", copy.getUserExecutablePath());
		assertEquals("/opt/tool/bin/tool", copy.getExecutablePath());
		assertEquals("ok", copy.getStatus());
		assertEquals("2.5", copy.getVersion());
		assertTrue(copy.isAvailable());

		TestTool keep = new TestTool("t");
		keep.setStatus("mine");
		// With both flags false, the local status stays and the version is worked out from the
		// path, 1.0 here.
		keep.setSetupXML(el, false, false);
		assertEquals("mine", keep.getStatus());
		assertEquals("1.0", keep.getVersion(), "without the override the version comes from the path");

		// Java serialization carries the setup as XML
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bos)) {
			out.writeObject(tool);
		}
		try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bos.toByteArray()))) {
			TestTool read = (TestTool) in.readObject();
			// The read tool has the user path, status and version that were written, with no
			// update call.
			assertEquals("/opt/tool/bin/tool", read.getExecutablePath());
			assertEquals("ok", read.getStatus());
			assertEquals("2.5", read.getVersion());
		}
	}
}
