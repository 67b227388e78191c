package se.obmevo.external;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A caller's tool: found at a fixed system path, its version is "1.0" whenever it has an executable
 * path. Also records the tool events it hears as "kind:toolID".
 */
class TestTool extends AbstractExternalTool implements ExternalToolListener {
	private static final long serialVersionUID = 1L;
	/**
	 * Not transient, so a deserialized copy still reports its tool ID.
	 */
	final String strID;
	/**
	 * Serialization runs no field initializers, so a deserialized TestTool has a null list here.
	 */
	final transient List<String> lstHeard = new ArrayList<String>();

	TestTool(String strID) {
		this.strID = strID;
	}

	@Override
	public String getExecutableName() { return "tool"; }

	@Override
	public String getExternalToolID() { return strID; }

	@Override
	public String getExternalToolName() { return "Test tool " + strID; }

	/**
	 * Built from the current executable path, so the command follows a changed user path.
	 */
	@Override
	protected Collection<String> getVersionCommands() { return List.of(getExecutablePath(), "--version"); }

	@Override
	protected void updateSystemExecutablePathInternally() { setSystemExecutablePath("/usr/bin/tool"); }

	/**
	 * Gives "1.0" whenever there is any path and "" otherwise; an empty version makes
	 * isAvailable() false.
	 */
	@Override
	protected void updateVersionInternally() { setVersion(getExecutablePath().isEmpty() ? "" : "1.0"); }

	@Override
	public void externalToolSetupChanged(IExternalTool tool) { lstHeard.add("setup:" + tool.getExternalToolID()); }

	@Override
	public void externalToolStatusChanged(IExternalTool tool) { lstHeard.add("status:" + tool.getExternalToolID()); }

	@Override
	public void externalToolVersionChanged(IExternalTool tool) { lstHeard.add("version:" + tool.getExternalToolID()); }
}
