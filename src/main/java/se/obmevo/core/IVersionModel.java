package se.obmevo.core;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

/**
 * VIID names one instance; VCID is shared by its versions and editable copies.
 */
public interface IVersionModel extends IPropertyModel {

	/**
	 * Copies the instance with a new VIID.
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
	IVersionModel createVersion() throws InstantiationException, IllegalAccessException, IOException, IllegalArgumentException,
			InvocationTargetException, NoSuchMethodException, SecurityException;

	/**
	 * @return the time of last modification
	 */
	long getModificationTime();

	/**
	 * @return the VCID
	 */
	String getVCID();

	/**
	 * @return the version
	 */
	int getVersion();

	/**
	 * @return the VIID
	 */
	String getVIID();

	/**
	 * @param lTime
	 *            the last modified time of this
	 */
	void setModificationTime(long lTime);

	/**
	 * @param strID
	 *            the VCID to set
	 */
	void setVCID(String strID);

	/**
	 * @param iVersion
	 *            the version of this model.
	 */
	void setVersion(int iVersion);

	/**
	 * @param strID
	 *            the VIID to set.
	 */
	void setVIID(String strID);
}
