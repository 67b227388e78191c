package se.obmevo.fx.util;

import javafx.scene.input.MouseEvent;

import se.obmevo.util.OSUtil;

/**
 * Helpers for interpreting OS-specific mouse selection modifiers.
 */

public class FXOSUtil {

	/**
	 * Checks if the selection is expected to be toggled (Control/Meta-down) or replace old selection (no extra key).
	 * @param evt
	 * @return
	 */
	public static boolean isSelectionKeepingOld(MouseEvent evt)
	{
		// A null event always means the old selection is replaced.
		boolean fKeepOld = false;
		if(evt != null)
		{
			// Control toggles on Windows and Linux, Meta (Command) on macOS; other platforms
			// always report false.
			if((OSUtil.isWindows() || OSUtil.isLinux()) && evt.isControlDown())
			{
				fKeepOld = true;
			}
			else if(OSUtil.isMacOSX() && evt.isMetaDown())
			{
				fKeepOld = true;
			}
		}		
		return fKeepOld;
	}

	/**
	 * Checks if the selection is expected to be a range selection (shift-down while clicking).
	 * @param evt
	 * @return
	 */
	public static boolean isSelectionRange(MouseEvent evt)
	{
		boolean fRange = false;
		// Shift means a range selection on all three checked platforms; a null event yields false.
		if((OSUtil.isWindows() || OSUtil.isLinux()) && evt != null && evt.isShiftDown())
		{
			fRange = true;
		}
		else if(OSUtil.isMacOSX() && evt != null && evt.isShiftDown())
		{
			fRange = true;
		}
		return fRange;
	}

	/**
	 * Checks if the selection is expected to be toggled (CONTROL/Meta-down) or replace old selection (no extra key).
	 * @param evt
	 * @return
	 */
	public static boolean isToggleSelection(MouseEvent evt)
	{
		boolean fKeepOld = false;
		if((OSUtil.isWindows() || OSUtil.isLinux()) && evt != null && evt.isControlDown())
		{
			fKeepOld = true;
		}
		else if(OSUtil.isMacOSX() && evt != null && evt.isMetaDown())
		{
			fKeepOld = true;
		}
		return fKeepOld;
	}
}
