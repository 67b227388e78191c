package se.obmevo.core;

import java.io.Serializable;
import java.util.Map;

/**
 * @param <T>
 *            the type returned by {@link #createEditableCopy()}.
 */
public interface IComparableSetupModel<T> extends Serializable {

	/**
	 * Compares the given property of this object with the same property of the specified object.
	 * 
	 * @param strCompareUID
	 *            the property key to compare.
	 * @param mod
	 *            the specified object.
	 * @return a negative integer, zero, or a positive integer as this object is less than, equal to, or greater than the specified object.
	 */
	int compare(String strCompareUID, IComparableSetupModel<?> mod);

	/**
	 * Creates an editable copy of this instance.
	 * 
	 * @return the copied editable instance or null on failure.
	 */
	T createEditableCopy();

	/**
	 * @return the collection list of all edited properties
	 */
	Map<String, Object> getEditedValues();

	/**
	 * <UL>
	 * <LI>If not VersionModel this return UUID
	 * <LI>If VersionModel this return VIID
	 * </UL>
	 * 
	 * @return the UID of this instance.
	 */
	String getUID();

	/**
	 * Merges the edited properties with this instance.
	 * 
	 * @param mod
	 *            IComparableSetupModel to copy
	 */
	void mergeEdited(IComparableSetupModel<?> mod);

	/**
	 * Reset all edited values.
	 * 
	 */
	void resetEditedValues();
}
