package se.obmevo.fx;

import java.util.regex.Pattern;

import javafx.scene.control.Skin;
import javafx.scene.control.TextField;
import javafx.scene.control.TextFormatter;

import se.obmevo.fx.skin.TimeTextFieldSkin;

/**
 * Text field for a time of day written as "HH:MM" or "HH:MM:SS". The skin rolls the group under
 * the caret with the mouse wheel.
 */
public class TimeTextField extends TextField
{
	private static final Pattern PATTERN_TIME = Pattern.compile("\\d{0,2}(:\\d{0,2}(:\\d{0,2})?)?");

	public TimeTextField()
	{
		this("00:00");
	}

	public TimeTextField(String strTime)
	{
		super(strTime);

		getStyleClass().add("time-text-field");
		// Edits that would break the HH:MM[:SS] shape are refused, so the groups stay at fixed
		// offsets.
		setTextFormatter(new TextFormatter<String>(change ->
			PATTERN_TIME.matcher(change.getControlNewText()).matches() ? change : null));
	}

	@Override
	protected Skin<?> createDefaultSkin()
	{
		return new TimeTextFieldSkin(this);
	}

	/**
	 * Group iGroup of the text as a number; a missing or empty group is 0.
	 */
	private int getGroup(int iGroup)
	{
		String[] rgstr = getText() == null ? new String[0] : getText().split(":");

		if (iGroup >= rgstr.length || rgstr[iGroup].isEmpty())
			return 0;
		return Integer.parseInt(rgstr[iGroup]);
	}

	public int getHours()
	{
		return getGroup(0);
	}

	public int getMinutes()
	{
		return getGroup(1);
	}

	public int getSeconds()
	{
		return getGroup(2);
	}
}
