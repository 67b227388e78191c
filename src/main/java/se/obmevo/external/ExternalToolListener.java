package se.obmevo.external;

import java.util.EventListener;

/**
 * Listens to changes of one external tool: its setup (paths), its status and its version.
 */
public interface ExternalToolListener extends EventListener {

	/**
	 * One call per kind of change, each with the tool that changed.
	 */
	void externalToolSetupChanged(IExternalTool tool);

	void externalToolStatusChanged(IExternalTool tool);

	void externalToolVersionChanged(IExternalTool tool);
}
