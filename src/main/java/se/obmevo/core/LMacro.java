package se.obmevo.core;

/**
 * A macro text with its explanation lines, as offered in macro text fields.
 */
public class LMacro {

	private String mstrMacro;
	private String[] mrgstrExplanation;

	public LMacro(String strMacro, String[] rgstrExplanation) {
		mstrMacro = strMacro;
		// The array is kept as given, not copied, so later changes by the caller show through
		// getExplanation.
		mrgstrExplanation = rgstrExplanation;
	}

	public String[] getExplanation() {
		return mrgstrExplanation;
	}

	public String getMacro() {
		return mstrMacro;
	}
}
