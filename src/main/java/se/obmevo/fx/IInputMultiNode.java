package se.obmevo.fx;

import java.util.List;

/**
 * Interface to implement for an IInputNode that wraps a component that has several text values but wrapped by ONE IInputNode
 * and returning ONE ID.
 */
public interface IInputMultiNode
{
	/**
	 * Set the text strings of wrapped UX elements.
	 * @param lstTexts The text strings. null/not enough elements will decide what should happen.
	 */
	void setTextValues(List<String> lstTexts);
	
	/**
	 * Get the text strings of wrapped UX elements.
	 * @return The text strings. null / not assigned elements will not be included in list.
	 */
	List<String> getTextValues();
}
