package se.obmevo.external;

import java.util.EventListener;
import java.util.List;

/**
 * Listens to a tool manager: the tool events it passes on and changes of the tool IDs in use.
 */
public interface ExternalToolManagerListener extends EventListener {

	/**
	 * The three tool calls are passed on from the manager's tools.
	 */
	void externalToolSetupChanged(IExternalTool tool);

	void externalToolStatusChanged(IExternalTool tool);

	void externalToolVersionChanged(IExternalTool tool);

	/**
	 * Called with a copy of the tool IDs in use.
	 */
	void externalToolUsageChanged(List<String> lstToolID);
}
