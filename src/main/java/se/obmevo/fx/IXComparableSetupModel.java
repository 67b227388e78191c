package se.obmevo.fx;

import java.io.Serializable;
import java.util.Map;

/**
 * Setup model that is edited on a copy and compared with it to decide between no action, removal
 * and update.
 */
public interface IXComparableSetupModel<T> extends Serializable
{
	/**
	 * Compares this model with an editable model instance and returns as integer to signal what is needed.
	 * @param strUID The UID to compare..
	 * @param modelEdit The edittable model instance.
	 * @return 0=no action (e.g. no changes)<br>
	 * -1=remove model instance (strUID) (same as current model object copy)<br>
	 * 1=update model instance (strUID) (held in edittable model)
	 */
	int compare(String strUID, IXComparableSetupModel<?> modelEdit);
	
	/**
	 * Get UID for model instance.
	 * @return The UID for model instance.
	 */
	String getUID();
	
	/**
	 * Creates an editable copy of this instance.
	 * @return The edittable copy.
	 */
	T createEditableCopy();
	
	/**
	 * Get map of edited value.
	 * @return The map of edited values.
	 */
	Map<String, Object> getEditedValues();
	
	/**
	 * Reset map of edited values.
	 */
	void resetEditedValues();
	
	/**
	 * Apply edited fields to model.
	 * @param model The edited field source model (e.g. an editable copy of this model instance).
	 */
	void mergeEdited(IXComparableSetupModel<?> model);
}
