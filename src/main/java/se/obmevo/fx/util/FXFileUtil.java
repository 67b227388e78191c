package se.obmevo.fx.util;

import java.io.File;

import javafx.scene.control.TextInputControl;
import javafx.stage.DirectoryChooser;
import javafx.stage.FileChooser;
import javafx.stage.Window;

/**
 * General File I/O helper functions.
 *
 */
public class FXFileUtil {

	
	/**
	 * Opens a file dialog and sets the text of the given textfield to the selected file-path (if text != null) and returns it (null of none was selected or on error)
	 * @param wndOwner
	 * @param strTitle
	 * @param text
	 * @return
	 */
	public static File browseOpenFile(Window wndOwner, String strTitle, TextInputControl text)
	{
		FileChooser dlg = new FileChooser();
		if(strTitle != null)  {dlg.setTitle(strTitle);}				
		// Blocks until the dialog closes; null means cancelled, and the text field is then left
		// unchanged.
		File selectedDirectory = dlg.showOpenDialog(wndOwner);
		if(selectedDirectory != null && text != null)
		{
			text.setText(selectedDirectory.getAbsolutePath());
		}
		return selectedDirectory;		
	}

	/**
	 * Opens a folder browse dialog and sets the text of the given textfield to the selected folder (if text != null) and returns it (null of none was selected or on error)
	 * @param wndOwner
	 * @param strTitle
	 * @param text
	 * @return
	 */
	public static File browseForFolder(Window wndOwner, String strTitle, TextInputControl text)
	{
		DirectoryChooser directoryChooser = new DirectoryChooser();
		if(strTitle != null)  { directoryChooser.setTitle(strTitle); }			
		// Returns null when cancelled, in which case the text field keeps its old value.
		File selectedDirectory = directoryChooser.showDialog(wndOwner);

		if(selectedDirectory != null && text != null)
		{
			text.setText(selectedDirectory.getAbsolutePath());
		}
		return selectedDirectory;		
	}
}
