package se.obmevo.ui;

/**
 * A text field that shows a Suggestion popup while typing.
 */
public interface ISuggestionField {
	/**
	 * Closes the open suggestion popup, if any.
	 */
	void hideSuggestion();
}
