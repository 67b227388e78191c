/*
 * Tests tool registration in the manager and how events pass from tools to manager listeners.
 * Manager is a minimal subclass whose list of used tools the test fills by hand. Heard records
 * each event as "kind:toolID", so the order and kind of events can be compared as one list.
 */
package se.obmevo.external;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class AExternalToolManagerTest {

	/** A caller's manager: its tools in use are listed by the caller. */
	static class Manager extends AExternalToolManager {
		/**
		 * Filled directly by the test; reset empties it.
		 */
		final List<String> lstUsed = new ArrayList<String>();

		@Override
		public List<String> getAllExternalToolsUsed() { return lstUsed; }

		@Override
		public void reset() { lstUsed.clear(); }
	}

	/** Hears the manager's events as "kind:toolID". */
	static class Heard implements ExternalToolManagerListener {
		final List<String> lst = new ArrayList<String>();
		public void externalToolSetupChanged(IExternalTool tool) { lst.add("setup:" + tool.getExternalToolID()); }
		public void externalToolStatusChanged(IExternalTool tool) { lst.add("status:" + tool.getExternalToolID()); }
		public void externalToolVersionChanged(IExternalTool tool) { lst.add("version:" + tool.getExternalToolID()); }
		public void externalToolUsageChanged(List<String> lstToolID) { lst.add("usage:" + lstToolID); }
	}

	@Test
	void registersToolsLooksThemUpAndPassesTheirEventsOn() {
		Manager manager = new Manager();
		Heard heard = new Heard();
		manager.addExternalToolManagerListener(heard);
		TestTool a = new TestTool("a");
		TestTool b = new TestTool("b");
		manager.addExternalTool(a);
		manager.addExternalTool(b);
		// The IDs come back in the order the tools were added.
		assertEquals(List.of("a", "b"), manager.getAllExternalToolIDs());
		assertSame(b, manager.getExternalTool("b"));
		assertNull(manager.getExternalTool("c"));

		a.setStatus("ok");
		b.setVersion("3.1");
		a.setUserExecutablePath("/opt/a");
		// Each tool change reaches the listener through the manager, in call order; setting a's
		// user path fires a version event before the setup event.
		assertEquals(List.of("status:a", "version:b", "version:a", "setup:a"), heard.lst);

		manager.lstUsed.addAll(List.of("a", "b", "c"));
		// An empty version makes b unavailable, and c was never added, so both count as used but
		// not found; a has a version and does not.
		b.setVersion("");
		assertEquals(List.of("b", "c"), manager.getAllExternalToolsUsedButNotFound());
		manager.fireExternalToolUsageChanged();
		assertEquals("usage:[a, b, c]", heard.lst.get(heard.lst.size() - 1));

		heard.lst.clear();
		// Loads b's setup into a; with these flags no event is fired, and a's user path is cleared
		// because b never had one.
		manager.change("a", b.getSetupXML(), true, false, false);
		assertEquals("", a.getUserExecutablePath());
		assertEquals(List.of(), heard.lst, "a change without firing reaches no manager listener");
		// After removal a's events no longer reach the listener, and a is gone from the ID list.
		manager.removeExternalTool(a);
		a.setStatus("removed");
		assertEquals(List.of("b"), manager.getAllExternalToolIDs());
		assertEquals(List.of(), heard.lst);
	}
}
