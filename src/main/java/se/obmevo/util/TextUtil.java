package se.obmevo.util;

import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.ResourceBundle;

import javax.swing.UIManager;

/** 
 * Translation class to parse and give output in selected language.<br/>
 * Texts are looked up in the current resource bundle; placeholders of the
 * form %1%, %2%, ... are replaced by the given arguments.
 */
public class TextUtil
{
	
	private static transient ResourceBundle mresource = null;
	
	/**
	 * Gets the resource bundle.
	 *
	 * @return - The resource bundle.
	 */
	public static ResourceBundle getResourceBundle(){return mresource;}
	
	
	/**
	 * Translates the text according to the locale properties  (no replacings)
	 *
	 * @param strKey String key from resource file, such as book.title=Lorem Ipsum
	 *
	 * @return - String containing the text in selected language, or the key itself if missing
	 */
	public static String get(final String strKey)
	{
		String strRes = null;
		
		// A missing key or a failing lookup leaves strRes null, so the key itself is returned.
		try {strRes = (getResourceBundle() == null ? null : getResourceBundle().getString(strKey));}catch(Exception e) {;}
		return (strRes == null ? strKey : strRes);
	}

	
	/**
	 * Translates the text according to the locale properties with text replacements
	 *
	 * @param strKey the key
	 * @param rgstrArg the replacement arguments
	 * @return the string
	 */
	public static String get(final String strKey, final String[] rgstrArg)
	{
		String strRes = get(strKey);
		String strTmp = new String(strRes);
		int iIndex = -1;
		
		// Placeholders are numbered from 1, so rgstrArg[0] fills %1%. A null array throws
		// NullPointerException.
		for (int i = 0; i < rgstrArg.length; ++i)
		{
			// Repeats until no copy is left, so every occurrence is replaced; an argument that
			// itself contains the same placeholder would loop forever.
			while ((iIndex = strTmp.indexOf("%"+ (i + 1) + "%")) != -1)
			{
				// The tail skips the placeholder length: 2 percent signs plus 1 digit for
				// arguments 1 to 9, or 2 digits from 10 on; so "%3%" at index 4 resumes at index
				// 7.
				strTmp = strTmp.substring(0, iIndex) + rgstrArg[i] + strTmp.substring(iIndex + 2 + (i < 9 ? 1 : 2));
			}
		}
		strRes 	= strTmp;
		strTmp 	= null;
		
		return strRes;
	}

	
	/**
	 * Checks if the key exist if not capitalizes the first character of the word
	 *
	 * @param strKey the key
	 * @return the string
	 */
	public static String getText(final String strKey)
	{
		String strRes = null;
		
		try {strRes = (getResourceBundle() == null ? null : getResourceBundle().getString(strKey));}catch(Exception e) {;}
		// With no text found the key comes back with its first letter in upper case, e.g. "save"
		// gives "Save"; an empty key throws StringIndexOutOfBoundsException.
		return (strRes == null ? new String(strKey.substring(0, 1).toUpperCase() + strKey.substring(1)) : strRes);
	}

	
	/**
	 * Translates the text according to the locale properties with text replacements
	 *
	 * @param strKey the key
	 * @param rgstrArg the replacement arguments
	 * @return the text
	 */
	public static String getText(final String strKey, final String[] rgstrArg)
	{
		String strRes = getText(strKey);
		String strTmp = new String(strRes);
		int iIndex = -1;
		
		for (int i = 0; i < rgstrArg.length; ++i)
		{
			while ((iIndex = strTmp.indexOf("%" + (i + 1) + "%")) != -1)
			{
				strTmp = strTmp.substring(0, iIndex) + rgstrArg[i] + strTmp.substring(iIndex + 2 + (i < 9 ? 1 : 2));
			}
		}
		strRes 	= strTmp;
		strTmp 	= null;
		
		return strRes;
	}

	
	/**
	 * Gets the text.
	 *
	 * @param strKey the key
	 * @param rgstrArg the replacement arguments
	 * @return the text
	 */
	public static String getText(final String strKey, final Collection<String> rgstrArg)
	{
		String strRes = getText(strKey);
		String strResTmp = new String(strRes);
		String strTmp = null;
		int iIndex = -1;
		int iParameter = 1; 
		Iterator<String> 
		                 iter = (rgstrArg == null ? null : rgstrArg.iterator());
		
		// A null collection leaves the text unchanged; the n-th element in iteration order fills
		// %n%.
		if(iter != null)while(iter.hasNext()){
			strTmp = iter.next();
			while ((iIndex = strResTmp.indexOf("%" + iParameter + "%")) != -1)
			{
				// Here iParameter counts from 1, so the two-digit cutoff is below 10 rather than
				// below 9.
				strResTmp = strResTmp.substring(0, iIndex) + strTmp + strResTmp.substring(iIndex + 2 + (iParameter < 10 ? 1 : 2));
			}
			iParameter++;
		}
		strRes 	= strResTmp;
		strTmp 	= null;
		iter 	= null;
		
		return strRes;
	}

	
	/**
	 * Gets the text array.
	 *
	 * @param strKey the key
	 * @return the text array
	 */
	public static String[] getTextArray(final String strKey)
	{
		Object objRes = null;
		
		// With no bundle the key becomes a one-element array; a failed lookup leaves objRes null.
		try {objRes = (getResourceBundle() == null ? new String[] {strKey} : getResourceBundle().getObject(strKey));}catch(Exception e) {;}
		// A plain string entry is wrapped in a one-element array; a null objRes casts to null and
		// is returned as is.
		String[] rgstrRes 	= (objRes instanceof String ? new String[] {objRes.toString()} : (String[])objRes);
		
		return rgstrRes;
	}
	
	/**
	 * Gets the text array with replacements.
	 *
	 * @param strKey the key
	 * @param rgstrArg the replacement arguments
	 * @return the text array
	 */
	public static String[] getTextArray(final String strKey, final String[] rgstrArg)
	{
		String[] rgstr		= getTextArray(strKey);
		if(rgstr == null)rgstr = new String[] {strKey};
		String[] rgstrTmp 	= new String[rgstr.length];
		int iIndex = -1;
		
		// Replacements work on a copy so the array from the bundle is left unchanged.
		for(int i = 0;i < rgstr.length; i++)rgstrTmp[i] = rgstr[i];
		for (int i = 0; i < rgstrArg.length; ++i)
		{
			for(int j = 0; j < rgstrTmp.length; j++){
				while ((iIndex = rgstrTmp[j].indexOf("%" + (i + 1) + "%")) != -1)
				{
					rgstrTmp[j] = rgstrTmp[j].substring(0, iIndex) + rgstrArg[i] + rgstrTmp[j].substring(iIndex + 2 + (i < 9 ? 1 : 2));
				}
			}
		}
		
		rgstr 	= null;
		
		return rgstrTmp;
	}
	
	/**
	 * Sets the resource bundle and copies its string entries into the UIManager.
	 *
	 * @param resource the resource bundle
	 */
	public static void setResourceBundle(ResourceBundle resource)
	{
		Enumeration<String> 
		                 enm = null;
		String 		strKey = null;
		
		// The bundle is set before copying so lookups through this class see it at once.
		mresource = resource;
		if(mresource != null)
		{
			enm = mresource.getKeys();
			while(enm.hasMoreElements())
			{
				strKey = enm.nextElement();
				// Each string entry goes into UIManager defaults under its own key; entries that
				// are not strings throw and are skipped.
				try{UIManager.put(strKey, mresource.getString(strKey));}catch(Exception e){;}
			}
		}
		enm = null;
		strKey = null;
	}
	
}
