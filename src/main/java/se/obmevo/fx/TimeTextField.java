package se.obmevo.fx;

import javafx.scene.control.Skin;
import javafx.scene.control.TextField;

import se.obmevo.fx.skin.TimeTextFieldSkin;

/**
 * Text field for a time of day written as "HH:MM" or "HH:MM:SS". The skin rolls the group under
 * the caret with the mouse wheel.
 */
public class TimeTextField extends TextField
{
	public TimeTextField()
	{
		// The field starts at midnight in the short form, with no seconds group.
		this("00:00");
	}

	public TimeTextField(String strTime)
	{
		super(strTime);

		getStyleClass().add("time-text-field");
	}

	@Override
	protected Skin<?> createDefaultSkin()
	{
		return new TimeTextFieldSkin(this);
	}

	/**
	 * Group iGroup of the text as a number; a missing, empty or non-numeric group is 0.
	 */
	private int getGroup(int iGroup)
	{
		String[] rgstr = getText() == null ? new String[0] : getText().split(":");

		if (iGroup >= rgstr.length || rgstr[iGroup].isEmpty())
			return 0;
		// Null text has no groups. A group of only spaces fails to parse and also gives 0.
		try
		{
			// Values are not checked against a clock: "25:99" gives 25 and 99.
			return Integer.parseInt(rgstr[iGroup].trim());
		}
		catch (NumberFormatException e)
		{
			return 0;
		}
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
