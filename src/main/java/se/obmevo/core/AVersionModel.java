package se.obmevo.core;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.UUID;

/**
 * Base for versioned property models: VIID identifies one instance and is also its UID and
 * equality key, while VCID is shared by copies that belong together.
 */
public abstract class AVersionModel extends APropertyModel implements IVersionModel {

	private static final long	serialVersionUID	= 1L;

	public static final String	P_MOD_TIME			= "modTime";
	public static final String	P_VIID				= "viid";
	public static final String	P_VCID				= "vcid";
	public static final String	P_VERSION			= "version";

	/**
	 * Creates a new instance of AVersionModel.
	 * 
	 */
	public AVersionModel() {
		super();
	}

	/**
	 * Checks all the properties set to empty String and giving them a default value.
	 * 
	 */
	@Override
	protected void checkModelPropertiesImpl() {
		super.checkModelPropertiesImpl();
		// Reading the getter while the property is empty makes it return the current time, which
		// is then stored so later reads stay stable.
		if (getModelProperty(P_MOD_TIME, "").isEmpty()) {
			this.setModificationTime(getModificationTime());
		}
		if (getModelProperty(P_VCID, "").isEmpty()) {
			this.setVCID(getVCID());
		}
		// Always rewritten: a version of 1 or more is stored as text, and an unparsable value
		// throws here.
		this.setVersion(getVersion());
		if (getModelProperty(P_VIID, "").isEmpty()) {
			this.setVIID(getVIID());
		}
	}

	/**
	 * Compares the given property of this object with the same property of the specified object.
	 * 
	 * @param strCompareUID
	 *            the property key to compare.
	 * @param mod
	 *            the specified object.
	 * @return a negative integer, zero, or a positive integer as this object is less than, equal to, or greater than the specified object.
	 */
	@Override
	public int compare(String strCompareUID, IComparableSetupModel<?> mod) {
		String str1 = getModelProperty(strCompareUID, "");
		// A model that is not an APropertyModel compares as an empty string, so any non-empty
		// value here sorts after it.
		String str2 = mod instanceof APropertyModel ? ((APropertyModel) mod).getModelProperty(strCompareUID, "") : "";
		return str1.compareTo(str2);
	}

	/**
	 * Copies the instance through its XML representation. A new VIID and VCID is generated.
	 * 
	 * @return the copied instance.
	 * @throws InstantiationException
	 * @throws IllegalAccessException
	 * @throws IOException
	 * @throws IllegalArgumentException
	 * @throws InvocationTargetException
	 * @throws NoSuchMethodException
	 * @throws SecurityException
	 */
	@Override
	public AVersionModel createCopy() throws InstantiationException, IllegalAccessException, IOException, IllegalArgumentException,
			InvocationTargetException, NoSuchMethodException, SecurityException {
		AVersionModel mod = null;
		mod = this.getClass().getConstructor().newInstance();
		// Silent mode keeps the XML load and the ID changes from firing update events on the new
		// instance.
		mod.setSilent(true);
		mod.setXML(this.toXML());
		// Both IDs are replaced after setXML, otherwise the copy would carry the source's IDs and
		// be equal to it.
		mod.setVCID(UUID.randomUUID().toString());
		mod.setVIID(UUID.randomUUID().toString());
		mod.setSilent(false);
		return mod;
	}

	/**
	 * Keeps the source VCID but gets a new VIID, so the copy is a distinct instance of the same
	 * group. Returns null if reflection or XML copying fails.
	 */
	@Override
	public AVersionModel createEditableCopy() {
		try {
			String strVCID = this.getVCID();
			AVersionModel mod = this.createCopy();
			mod.setSilent(true);
			mod.setVCID(strVCID);
			mod.setSilent(false);
			return mod;
		} catch (InstantiationException | IllegalAccessException | IOException | IllegalArgumentException | InvocationTargetException
				| NoSuchMethodException | SecurityException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Copies the instance through its XML representation. A new VIID is generated.
	 * 
	 * @return the copied instance.
	 * @throws InstantiationException
	 * @throws IllegalAccessException
	 * @throws IOException
	 * @throws IllegalArgumentException
	 * @throws InvocationTargetException
	 * @throws NoSuchMethodException
	 * @throws SecurityException
	 */
	@Override
	public IVersionModel createVersion() throws InstantiationException, IllegalAccessException, IOException, IllegalArgumentException,
			InvocationTargetException, NoSuchMethodException, SecurityException {
		IVersionModel mod = null;
		mod = this.getClass().getConstructor().newInstance();
		mod.setSilent(true);
		// Unlike createCopy, the VCID from the XML is kept, so the new version stays in the same
		// group.
		mod.setXML(this.toXML());
		mod.setVIID(UUID.randomUUID().toString());
		mod.setSilent(false);
		return mod;
	}

	/**
	 * Indicates whether some other object is "equal to" this one.
	 * 
	 * @param obj
	 *            the reference object with which to compare.
	 * @return {@code true} if obj is an {@link IVersionModel} with the same VIID; {@code false} otherwise.
	 */
	@Override
	public boolean equals(Object obj) {
		// The other object's VIID is always read, and a missing VIID is generated by its getter,
		// so this call may change that object.
		if (obj == null || !(obj instanceof IVersionModel) || !((IVersionModel) obj).getVIID().equals(this.getVIID())) {
			return false;
		}
		return true;
	}

	/**
	 * With no stored time this returns the current clock on each call; a non-numeric value throws
	 * NumberFormatException.
	 */
	@Override
	public long getModificationTime() {
		return Long.parseLong(getModelProperty(P_MOD_TIME, System.currentTimeMillis() + ""));
	}

	@Override
	public String getUID() {
		return getVIID();
	}

	/**
	 * Lazily creates and stores a random VCID, so even a read can change the model.
	 */
	@Override
	public String getVCID() {
		String strUID = getModelProperty(P_VCID, "");
		if (strUID.isEmpty()) {
			strUID = UUID.randomUUID().toString();
			setVCID(strUID);
		}
		return strUID;
	}

	/**
	 * Defaults to 1; setVersion stores null for values below 1, so the property always reads as 1
	 * or more.
	 */
	@Override
	public int getVersion() {
		return Integer.parseInt(getModelProperty(P_VERSION, "1"));
	}

	@Override
	public String getVIID() {
		String strUID = getModelProperty(P_VIID, "");
		if (strUID.isEmpty()) {
			strUID = UUID.randomUUID().toString();
			setVIID(strUID);
		}
		return strUID;
	}

	/**
	 * Merges the edited properties with this instance while keeping the VIID.
	 * 
	 * @param mod
	 *            IComparableSetupModel to copy
	 */
	@Override
	public void mergeEdited(IComparableSetupModel<?> mod) {
		// The VIID is saved first because the superclass merge may overwrite it with the other
		// model's VIID.
		String strVIID = this.getVIID();
		super.mergeEdited(mod);
		this.setVIID(strVIID);
		strVIID = null;
	}

	@Override
	public void setModificationTime(long lTime) {
		setModelProperty(P_MOD_TIME, lTime + "", false);
	}

	@Override
	public void setUID(String strUID) {
		setVIID(strUID);
	}

	@Override
	public void setVCID(String strID) {
		setModelProperty(P_VCID, strID, false);
	}

	@Override
	public void setVersion(int iVersion) {
		setModelProperty(P_VERSION, iVersion < 1 ? null : iVersion + "", false);
	}

	@Override
	public void setVIID(String strID) {
		setModelProperty(P_VIID, strID, false);
	}
}
