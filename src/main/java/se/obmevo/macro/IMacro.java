package se.obmevo.macro;

import java.util.List;

/**
 * A macro definition: its tag, its variants and their parameters. Callers supply the macros.
 */
public interface IMacro {

	/**
	 * Takes parameters that fit iVariantFrom and gives them as parameters of iVariantTo.
	 */
	public List<String> convertVariant(int iVariantFrom, List<String> lstParameter, int iVariantTo);

	public List<String> getDefaultParameters();

	public String getMacroLongDescription();

	public String getMacroTagName();

	public String getMacroText(List<String> lstParameter);

	/**
	 * @return the variant the parameters fit, negative if none
	 */
	public Integer getVariant(List<String> lstParameter);

	/**
	 * Variants that parameters can fit; getVariant reports a fit to none of them as a negative
	 * number.
	 */
	public int getVariantCount();

	public String getVariantName(int iVariant);

	public int getVariantParameterCount(int iVariant);

	public String getVariantParameterInfoDescription(int iVariant, int iParameter);

	public String getVariantParameterInfoTitle(int iVariant, int iParameter);

	public String getVariantParameterName(int iVariant, int iParameter);

	public int getVisualParameterIndex(int iVariant, int iParameter);
}
