/*
 * Declares the tool manager contract: listener registration, the IDs of the tools in use, and
 * lookup of a tool by its ID.
 */
package se.obmevo.external;

import java.util.List;

public interface IExternalToolManager {
	public void addExternalToolManagerListener(ExternalToolManagerListener listener);
	
	public List<String> getAllExternalToolsUsed(); 
	
	public IExternalTool getExternalTool(String strExternalToolID);
	
	public void removeExternalToolManagerListener(ExternalToolManagerListener listener);
}
