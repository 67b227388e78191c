/*
 * Provides the macros and the evaluating setup node used by the macro UI tests. TagMacro ties the
 * variant to the parameter count and writes its text as a braced tag followed by colon-separated
 * parameters. SliderMacro reuses it and adds its own input node. SetupNode.parseMacroText
 * evaluates the texts of PAD and UPPER, which the setup tests read back as results.
 */
package se.obmevo.fx.macro;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javafx.scene.control.Slider;
import javafx.scene.layout.Region;

import se.obmevo.macro.IMacro;

/**
 * The caller's side of the macro editor: macros, a setup node that evaluates macro text, and a
 * macro with its own parameter UI.
 */
public final class MacroTestSupport
{
	private MacroTestSupport()
	{
	}

	/**
	 * {TAG:p1:p2...}; variant v takes v+1 parameters ("text", then "width").
	 */
	public static class TagMacro implements IMacro
	{
		private final String mstrTag;
		private final int miVariants;

		public TagMacro(String strTag, int iVariants)
		{
			mstrTag = strTag;
			miVariants = iVariants;
		}

		@Override
		public List<String> convertVariant(int iFrom, List<String> lst, int iTo)
		{
			// Keeps the first iTo+1 parameters and pads any that are missing: "text" when the list
			// is empty, "10" after that. Example: ["ab","4"] to variant 0 gives ["ab"]; ["ab"] to
			// variant 1 gives ["ab","10"].
			List<String> lstNew = new ArrayList<>(lst.subList(0, Math.min(lst.size(), iTo + 1)));
			while (lstNew.size() < iTo + 1)
				lstNew.add(lstNew.isEmpty() ? "text" : "10");
			return lstNew;
		}

		@Override
		public List<String> getDefaultParameters()
		{
			return Arrays.asList("text");
		}

		@Override
		public String getMacroLongDescription()
		{
			return mstrTag + " macro";
		}

		@Override
		public String getMacroTagName()
		{
			return mstrTag;
		}

		@Override
		public String getMacroText(List<String> lst)
		{
			// Example: tag PAD with ["ab","6"] gives "{PAD:ab:6}".
			return "{" + mstrTag + ":" + String.join(":", lst) + "}";
		}

		@Override
		public Integer getVariant(List<String> lst)
		{
			// From 1 up to miVariants parameters map to variant count-1; an empty list or too many
			// parameters give -1. Example: with two variants, 2 parameters give 1 and 3 give -1.
			return lst.size() >= 1 && lst.size() <= miVariants ? lst.size() - 1 : -1;
		}

		@Override
		public int getVariantCount()
		{
			return miVariants;
		}

		@Override
		public String getVariantName(int iVariant)
		{
			// Any variant other than 0 is named "Text and width".
			return iVariant == 0 ? "Text" : "Text and width";
		}

		@Override
		public int getVariantParameterCount(int iVariant)
		{
			return iVariant + 1;
		}

		@Override
		public String getVariantParameterInfoDescription(int iVariant, int iParameter)
		{
			// Info texts depend only on the parameter index, so the second parameter of every
			// variant shows "Info 1" and "Description 1".
			return "Description " + iParameter;
		}

		@Override
		public String getVariantParameterInfoTitle(int iVariant, int iParameter)
		{
			return "Info " + iParameter;
		}

		@Override
		public String getVariantParameterName(int iVariant, int iParameter)
		{
			return iParameter == 0 ? "Text" : "Width";
		}

		@Override
		public int getVisualParameterIndex(int iVariant, int iParameter)
		{
			return iParameter;
		}
	}

	/** A macro with its own input node for each parameter. */
	public static class SliderMacro extends TagMacro implements IMacroUI
	{
		public SliderMacro()
		{
			// SLIDE has one variant, which takes one parameter.
			super("SLIDE", 1);
		}

		@Override
		public Region getVariantParameterInputNode(int state, int index, String name, List<IMacro> macros)
		{
			Slider slider = new Slider(0, 100, 10);
			slider.getStyleClass().add("slider-parameter");
			return slider;
		}
	}

	/** Evaluates PAD (pads the text to width with '.') and UPPER, innermost first. */
	public static class SetupNode extends MacroSetupNode
	{
		/**
		 * Group 1 is the tag, group 2 is text without braces or colons, and group 3 is an optional
		 * width in digits. Because group 2 excludes braces, only innermost macros match.
		 */
		private static final Pattern PATTERN = Pattern.compile("\\{(PAD|UPPER):([^{}:]*)(?::(\\d+))?\\}");

		@Override
		protected String parseMacroText(String strText) throws ParseException
		{
			Matcher m;
			// The text is matched again from the start after each replacement, so nested macros
			// resolve from the inside out. Example: "{UPPER:{PAD:a:3}}" becomes "{UPPER:a..}" and
			// then "A..".
			while ((m = PATTERN.matcher(strText)).find())
			{
				String str = m.group(2);
				if ("UPPER".equals(m.group(1)))
					str = str.toUpperCase();
				else if (m.group(3) != null)
					while (str.length() < Integer.parseInt(m.group(3)))
						str += ".";
				strText = strText.substring(0, m.start()) + str + strText.substring(m.end());
			}
			// Any brace left over is an unknown or malformed macro; the error offset is the first
			// '{'.
			if (strText.contains("{"))
				throw new ParseException(strText, strText.indexOf('{'));
			return strText;
		}

		@Override
		protected void clearImpl()
		{
		}
	}
}
