package se.obmevo.macro;

/**
 * The text that holds a macro; {@link MacroItem#flushToSource()} hands the rebuilt macro text to it.
 */
public interface IMacroTextDelegate {

	/**
	 * iStart and iEnd bound the old macro text that strText replaces.
	 */
	public void replaceText(int iStart, int iEnd, String strText);
}
