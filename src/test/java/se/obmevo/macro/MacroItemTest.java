/*
 * Drives MacroItem with a test IMacro for a DATE tag that has two variants, one taking a format
 * and one taking a format and an offset. Changing a parameter fires a property change carrying the
 * new value and rebuilds the item's text, switching variant converts the parameter list, and
 * flushToSource writes the text back over the original span through the text delegate.
 */
package se.obmevo.macro;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class MacroItemTest {

	/** A caller's macro: {DATE:format} or {DATE:format:offset} */
	static class DateMacro implements IMacro {
		@Override
		public List<String> convertVariant(int iFrom, List<String> lst, int iTo) {
			// Keeps at most iTo + 1 parameters and pads with 0 up to that count, so going from
			// variant 0 to 1 turns [yy-MM] into [yy-MM, 0].
			List<String> lstNew = new ArrayList<>(lst.subList(0, Math.min(lst.size(), iTo + 1)));
			while (lstNew.size() < iTo + 1)
				lstNew.add("0");
			return lstNew;
		}

		@Override
		public List<String> getDefaultParameters() {
			return List.of("yyyy");
		}

		@Override
		public String getMacroLongDescription() {
			return "A date";
		}

		@Override
		public String getMacroTagName() {
			return "DATE";
		}

		@Override
		public String getMacroText(List<String> lst) {
			return "{DATE:" + String.join(":", lst) + "}";
		}

		@Override
		public Integer getVariant(List<String> lst) {
			// The variant follows from the parameter count: one parameter is variant 0, two is
			// variant 1.
			return lst.size() - 1;
		}

		@Override
		public int getVariantCount() {
			return 2;
		}

		@Override
		public String getVariantName(int iVariant) {
			return iVariant == 0 ? "Format" : "Format and offset";
		}

		@Override
		public int getVariantParameterCount(int iVariant) {
			// Variant 0 takes one parameter and variant 1 takes two, matching getVariant.
			return iVariant + 1;
		}

		@Override
		public String getVariantParameterInfoDescription(int iVariant, int iParameter) {
			return "";
		}

		@Override
		public String getVariantParameterInfoTitle(int iVariant, int iParameter) {
			return "";
		}

		@Override
		public String getVariantParameterName(int iVariant, int iParameter) {
			return iParameter == 0 ? "format" : "offset";
		}

		@Override
		public int getVisualParameterIndex(int iVariant, int iParameter) {
			return iParameter;
		}
	}

	@Test
	void setParameterFiresAndRebuildsTheTextThatFlushGoesToTheDelegate() {
		StringBuilder strText = new StringBuilder("Today {DATE:yyyy} is");
		// 6 and 17 are the start and end of {DATE:yyyy}: it begins after the six characters of
		// "Today " and spans 11 characters.
		MacroItem item = new MacroItem(new DateMacro(), 6, 17, List.of("yyyy"), List.of());
		List<Object> lstEvents = new ArrayList<>();
		item.addPropertyChangeListener(evt -> lstEvents.add(evt.getNewValue()));
		// The delegate replaces the given span of the builder, which is how flushToSource reaches
		// the source text.
		item.setTextDelegate((iStart, iEnd, str) -> strText.replace(iStart, iEnd, str));

		item.setParameter(0, "yy-MM");
		assertEquals(List.of("yy-MM"), lstEvents);
		assertEquals("{DATE:yy-MM}", item.getText());

		item.setVariant(1);
		assertEquals("{DATE:yy-MM:0}", item.getText());
		assertEquals("offset", item.getParameterName(1));

		item.flushToSource();
		// The new, longer text replaces the old span, and the text around it is kept.
		assertEquals("Today {DATE:yy-MM:0} is", strText.toString());
	}
}
