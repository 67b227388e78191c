/*
 * Nine cell alignments, each with an ID used for lookup, a display symbol and its own position
 * ordinal from 0 to 8.
 */
package se.obmevo.core.layout;

public enum CellAlignment
{
	BOTTOM_CENTER		("bottom", "\u22a5", 7),
	BOTTOM_LEFT			("bottomLeft", "\u231e", 6),
	BOTTOM_RIGHT		("bottomRight", "\u231f", 8),
	CENTER				("center", "\u2316", 4),
	CENTER_LEFT			("left", "\u22a2", 3),
	CENTER_RIGHT		("right", "\u22a3", 5),
	TOP_CENTER			("top", "\u22a4", 1),
	TOP_LEFT			("topLeft", "\u231c", 0),
	TOP_RIGHT			("topRight", "\u231d", 2),
	;

	private String												mstrID;
	private String												mstrText;
	private int													mpos;

	public static CellAlignment parse(String strID)
	{
		// Matches the ID case-sensitively; an unknown or null ID falls back to CENTER.
		for	(CellAlignment data : CellAlignment.values())
		{
			if	(data.getID().equals(strID))
			{
				return data;
			}
		}

		return CENTER;
	}

	CellAlignment(String strID, String strText, int pos)
	{
		mstrID = strID;
		mstrText = strText;
		mpos = pos;
	}

	public String getID()
	{
		return mstrID;
	}

	/**
	 * Each constant has a different value, from 0 for TOP_LEFT to 8 for BOTTOM_RIGHT.
	 */
	public int getPositionOrdinal()
	{
		return mpos;
	}

	public String getText()
	{
		return mstrText;
	}

}
