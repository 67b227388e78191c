package se.obmevo.fx.util;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

import javafx.scene.image.Image;
import javafx.stage.Screen;

import se.obmevo.util.LogUtil;

/**
 * Class for loading, keeping track of and displaying icons.
 */
public class FXIconUtil {

	/**
	 * Holds both registered resource paths, keyed by icon key, and loaded images, keyed by key or
	 * key plus size.
	 */
	private static Map<String, Object> mmapIcon;
	private static Double mdDeviceScaleFactor = null;

	/**
	 * Registers an icon key with its resource path. The image is loaded on first request.
	 * 
	 * @param strIconKey
	 * @param strImagePath
	 */
	public final static void addIconLazily(String strIconKey, String strImagePath) 
	{
		getIcons().put(strIconKey, strImagePath);
	}

	
	
	/**
	 * Returns the device scale factor to adjust for HUGE PPI displays.
	 * 
	 * @return
	 */
	public static double getDeviceScaleFactor()
	{
		if(mdDeviceScaleFactor == null)
		{
			// Defaults to 1 so a failing screen query still yields a usable factor; the result is
			// cached after the first call.
			mdDeviceScaleFactor = 1D;
			try
			{
				mdDeviceScaleFactor = Screen.getPrimary().getOutputScaleX();
			}
			catch(Exception ee)
			{	
			}
		}
		return mdDeviceScaleFactor;
	}
	
	/**
	 * Returns the map holding registered resource paths and loaded images.
	 */
	private static Map<String, Object> getIcons()
	{
		if(mmapIcon == null)
		{
			mmapIcon = new HashMap<String, Object>();
		}
		return mmapIcon;
	}
	

	/**
	 * Get a stored image - using its resource string or key.
	 * 
	 * Should always be used when retrieving icons, unless a resize is needed (then 
	 * 		the resized string should also be stored in the bundle).
	 * @param strImageKey
	 * @return
	 */
	public static Image getImage(String strImageKey)
	{
		return getImage(strImageKey, -1, -1);
	}
	
	/**
	 * Get a stored image - using its resource string or key - AND resize it using the provided values.
	 * Most efficient if the provided values ARE the same as the image size.
	 * @param strImageKey
	 * @param fW
	 * @param fH
	 * @return
	 */
	public static Image getImage(String strImageKey, float fW, float fH)
	{
		// Images are cached under their own id, for example "save-16.0-16.0" or "save--1.0--1.0"
		// unsized, so sized and unsized versions stay separate from the registered path.
		String strID = strImageKey + "-" + fW + "-" + fH;
		Image img = null;

		URL imgURL = null;

//Use the cached image for strID if present, otherwise load it from the resource path registered under strImageKey and cache it under strID.
		Object obj = null;
		obj = getIcons().get(strID);
		if(obj != null && obj instanceof Image)
		{
			img = (Image)obj;	
		}
		else
		{
			obj = getIcons().get(strImageKey);
			if(obj != null)
			{
				try
				{
					// A missing resource leaves imgURL null, and the resulting exception is caught
					// and logged below.
					imgURL = ClassLoader.getSystemResource(obj.toString());
					if (fW > 0 || fH > 0)
					{
						// Preserves aspect ratio and uses smooth scaling when resizing.
						img = new Image(imgURL.toExternalForm(), fW, fH, true, true);
					}
					else
					{
						img = new Image(imgURL.toExternalForm());
					}					
					
					
//BEGIN: RETINA IMAGE FIX					
					if(getDeviceScaleFactor() > 1)
					{
						/*
						 * Try to locate a scaled-up version of the image if rendering is done on a high
						 * PPI display.
						 */
						String strTmp = obj.toString();
						int iIndex = strTmp.lastIndexOf(".");
						strTmp = strTmp.substring(0, iIndex) + "@" + (int)getDeviceScaleFactor() + "x" + strTmp.substring(iIndex);
						try
						{
							imgURL = ClassLoader.getSystemResource(strTmp);
						}
						catch(Exception ee)
						{
							LogUtil.log(Level.WARNING, "Could not find scaled (retina) image: ", strTmp);
						}
					}	
//END: RETINA IMAGE FIX					
					
					if(img != null)
					{
						// Only successful loads are cached, so a failing key is retried on every
						// request.
						getIcons().put(strID, img);
					}					
				}
				catch (Throwable t)
				{
					LogUtil.log(Level.WARNING, "Could not load icon '", strImageKey, "'", t);
				}
			}
		}

		imgURL = null;
		obj = null;
		
		return img;
	}

}
