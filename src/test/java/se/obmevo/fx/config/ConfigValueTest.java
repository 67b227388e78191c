/*
 * Builds an int and a string config value and checks that their getters return what the
 * constructors and setters put in. It also checks how ConfigValueType.parse maps type texts. No
 * stage is shown; the TextFormatter only passes each change through.
 */
package se.obmevo.fx.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javafx.scene.control.TextFormatter;

import org.junit.jupiter.api.Test;

class ConfigValueTest
{
	/** Job 7: the config values hold what they are given; parse maps the type texts. */
	@Test
	void configValuesHoldWhatTheyAreGiven()
	{
		ConfigValueInt port = new ConfigValueInt("port", 1, 65535);
		port.setValue("8080");
		port.setUnit("tcp");
		assertEquals("port", port.getID());
		assertSame(ConfigValueType.INT, port.getValueType());
		assertEquals(1, port.getMin());
		assertEquals(65535, port.getMax());
		// The three-argument constructor gives 35 columns, while the four-argument form sets the
		// count itself, as the 6 below shows.
		assertEquals(35, port.getPrefColCount());
		assertEquals("8080", port.getValue());
		assertEquals("tcp", port.getUnit());
		assertEquals(6, new ConfigValueInt("n", 0, 9, 6).getPrefColCount());

		TextFormatter<String> formatter = new TextFormatter<>(change -> change);
		// setTextFormatter returns the value itself, so it can be chained onto the constructor.
		ConfigValueString name = new ConfigValueString("name", true, 12).setTextFormatter(formatter);
		name.setDefaultValue("guest");
		assertSame(ConfigValueType.STRING, name.getValueType());
		assertTrue(name.isCompulsory());
		assertEquals(12, name.getPrefColCount());
		assertSame(formatter, name.textFormatterProperty().get());
		assertEquals("guest", name.getDefaultValue());
		// Setting a default leaves the current value null.
		assertNull(name.getValue());
		assertFalse(new ConfigValueString("x", false).isCompulsory());

		assertSame(ConfigValueType.INT, ConfigValueType.parse("int"));
		// Parsing a type's own getValue text gives that same constant back.
		assertSame(ConfigValueType.CUSTOM, ConfigValueType.parse(ConfigValueType.CUSTOM.getValue()));
		// Parse is case-sensitive: "INT" does not match the lowercase text and gives null.
		assertNull(ConfigValueType.parse("INT"));
	}
}
