package org.apache.pdfbox.rendering;

import java.awt.RenderingHints;

import org.apache.pdfbox.pdmodel.PDPage;

/**
 * Kept in pdfbox's package because the PageDrawerParameters constructor is package-private in every
 * pdfbox release; se.obmevo.pdf.ui.LPDFRenderer builds its page drawer parameters through here.
 */
public final class LPageDrawerParameters
{
	private LPageDrawerParameters()
	{
	}

	/**
	 * Only forwards to the package-private constructor; every argument goes through unchanged, so
	 * the rules for them are those of PageDrawerParameters.
	 */
	public static PageDrawerParameters create(PDFRenderer renderer, PDPage page, boolean subsamplingAllowed,
			RenderDestination destination, RenderingHints renderingHints, float imageDownscalingOptimizationThreshold)
	{
		return new PageDrawerParameters(renderer, page, subsamplingAllowed, destination, renderingHints,
				imageDownscalingOptimizationThreshold);
	}
}
