/*
 * Keeps a registry of external tools and passes their setup, status and version events on to
 * manager listeners. addExternalTool records each tool and its ID in two lazily created lists and
 * attaches one shared internal listener. That listener forwards each tool event to the matching
 * fire method, which walks the Swing EventListenerList. change loads new setup XML into the tool
 * with a given ID and can detach the shared listener for the update so that no events reach
 * manager listeners. Subclasses supply the IDs of the tools in use and reset.
 */
package se.obmevo.external;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

public abstract class AExternalToolManager implements IExternalToolManager {
	public void addExternalTool(IExternalTool tool) {
		if (tool != null) {
			// Order matters here. If the tool were added first while the ID list is still null,
			// the rebuild inside getAllExternalToolIDs would already include its ID, and this add
			// would duplicate it.
			getAllExternalToolIDs().add(tool.getExternalToolID());
			getAllExternalTools().add(tool);
			tool.addExternalToolListener(getListenerTool());
		}
	}
	
	public void addExternalToolManagerListener(ExternalToolManagerListener listener) {
		if (mlistenerList == null) {
			mlistenerList = new javax.swing.event.EventListenerList();
		}
		mlistenerList.add(ExternalToolManagerListener.class, listener);
	}
	
	public void change(String strToolID, Element elXML, boolean fOverrideStatus, boolean fOverrideVersion, boolean fFireChange) {
		// Locks the tool list object while searching it. Only the first tool with a matching ID is
		// updated, and an unknown ID changes nothing.
		synchronized (getAllExternalTools()) {
			for (IExternalTool tool : getAllExternalTools()) {
				if (tool.getExternalToolID().equals(strToolID)) {
					// Detaching the shared listener around setSetupXML suppresses the events the
					// tool fires while loading. Reattaching it afterwards lets later changes be
					// forwarded again.
					if (!fFireChange) {
						tool.removeExternalToolListener(getListenerTool());
					}
					tool.setSetupXML(elXML, fOverrideStatus, fOverrideVersion);
					if (!fFireChange) {
						tool.addExternalToolListener(getListenerTool());
					}
					break;
				}
			}
		}
	}
	
	protected void fireExternalToolSetupChanged(IExternalTool tool) {
		if (mlistenerList == null) {
			return;
		}
		Object[] rglistener = mlistenerList.getListenerList();
		// The listener array alternates class and listener, so the loop steps by two, and the
		// bound length - 1 keeps i + 1 in range.
		for (int i = 0; i < rglistener.length - 1; i += 2) {
			if (rglistener[i] == ExternalToolManagerListener.class) {
				((ExternalToolManagerListener) rglistener[i + 1]).externalToolSetupChanged(tool);
			}
		}
		rglistener = null;
	}
	
	protected void fireExternalToolStatusChanged(IExternalTool tool) {
		if (mlistenerList == null) {
			return;
		}
		Object[] rglistener = mlistenerList.getListenerList();
		for (int i = 0; i < rglistener.length - 1; i += 2) {
			if (rglistener[i] == ExternalToolManagerListener.class) {
				((ExternalToolManagerListener) rglistener[i + 1]).externalToolStatusChanged(tool);;
			}
		}
		rglistener = null;
	}
	
	protected void fireExternalToolVersionChanged(IExternalTool tool) {
		if (mlistenerList == null) {
			return;
		}
		Object[] rglistener = mlistenerList.getListenerList();
		for (int i = 0; i < rglistener.length - 1; i += 2) {
			if (rglistener[i] == ExternalToolManagerListener.class) {
				((ExternalToolManagerListener) rglistener[i + 1]).externalToolVersionChanged(tool);;
			}
		}
		rglistener = null;
	}
	
	/**
	 * Each matching listener receives its own fresh copy of getAllExternalToolsUsed, so a listener
	 * that changes its list cannot affect what the next listener sees.
	 */
	protected void fireExternalToolUsageChanged() {
		if (mlistenerList == null) {
			return;
		}
		List<String> lstID = null;
		Object[] rglistener = mlistenerList.getListenerList();
		for (int i = 0; i < rglistener.length - 1; i += 2) {
			if (rglistener[i] == ExternalToolManagerListener.class) {
				lstID = new ArrayList<String>();
				lstID.addAll(getAllExternalToolsUsed());
				((ExternalToolManagerListener) rglistener[i + 1]).externalToolUsageChanged(lstID);
			}
		}
		lstID = null;
		rglistener = null;
	}
	
	/**
	 * Built from the current tools on the first call. After that it changes only through
	 * addExternalTool and removeExternalTool.
	 */
	public List<String> getAllExternalToolIDs() {
		if (mlstToolID == null) {
			mlstToolID = new ArrayList<String>();
			for (IExternalTool tool : getAllExternalTools()) {
				mlstToolID.add(tool.getExternalToolID());
			}
		}
		return mlstToolID;
	}
	
	public List<IExternalTool> getAllExternalTools() {
		if (mlstTool == null) {
			mlstTool = new ArrayList<IExternalTool>();
		}
		return mlstTool;
	}
	
	public abstract List<String> getAllExternalToolsUsed(); 
	
	/**
	 * Reports a used ID when no registered tool has it or the tool says it is unavailable; a null
	 * used list gives an empty result. Example: with used [a, b] and only a registered and
	 * available, the result is [b].
	 */
	public List<String> getAllExternalToolsUsedButNotFound() {
		List<String> rgstrUsed = getAllExternalToolsUsed();
		List<String> rgstrUsedNotFound = new ArrayList<String>();
		int iCount = rgstrUsed == null ? 0 : rgstrUsed.size();
		for (int i = 0; i < iCount; i++) {
			IExternalTool tool = getExternalTool(rgstrUsed.get(i));
			if (tool == null || !tool.isAvailable()) {
				rgstrUsedNotFound.add(rgstrUsed.get(i));
			}
		}
		rgstrUsed = null;
		return rgstrUsedNotFound;
	}
	
	/**
	 * Linear search that returns the first tool whose ID equals the argument, or null when none
	 * does.
	 */
	public IExternalTool getExternalTool(String strExternalToolID) {
		IExternalTool toolResult = null;
		for (IExternalTool tool : getAllExternalTools()) {
			if (tool.getExternalToolID().equals(strExternalToolID)) {
				toolResult = tool;
				break;
			}
		}
		return toolResult;
	}
	
	/**
	 * Created once and reused, so the same instance that was added to a tool can later be removed
	 * from it.
	 */
	protected ExternalToolListener getListenerTool() {
		if (mlistenerTool == null) {
			mlistenerTool = new ExternalToolListener() {
				public void externalToolSetupChanged(IExternalTool tool) {
					fireExternalToolSetupChanged(tool);
				}
				
				public void externalToolStatusChanged(IExternalTool tool) {
					fireExternalToolStatusChanged(tool);
				}
				
				public void externalToolVersionChanged(IExternalTool tool) {
					fireExternalToolVersionChanged(tool);
				}
			};
		}
	
		return mlistenerTool;
	}
	
	/**
	 * Detaches the shared listener first so the removed tool stops forwarding events. Only the
	 * first equal entry is removed from each list.
	 */
	public void removeExternalTool(IExternalTool tool) {
		if (tool != null) {
			tool.removeExternalToolListener(getListenerTool());
			getAllExternalTools().remove(tool);
			getAllExternalToolIDs().remove(tool.getExternalToolID());
		}
	}
	
	public void removeExternalToolManagerListener(ExternalToolManagerListener listener) {
		if (mlistenerList == null) {
			mlistenerList = new javax.swing.event.EventListenerList();
		}
		mlistenerList.remove(ExternalToolManagerListener.class, listener);
	}
	
	public abstract void reset();
	
	/**
	 * Transient, so it is null after deserialization. The add and remove methods recreate it, and
	 * the fire methods return early while it is null.
	 */
	protected transient javax.swing.event.EventListenerList mlistenerList = new javax.swing.event.EventListenerList();
	
	private ExternalToolListener mlistenerTool;
	
	private List<IExternalTool> mlstTool;
	
	private List<String> mlstToolID;
}
