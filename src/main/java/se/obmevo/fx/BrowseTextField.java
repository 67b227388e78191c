package se.obmevo.fx;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.scene.control.Label;
import javafx.scene.control.Tooltip;
import javafx.scene.input.Dragboard;
import javafx.scene.input.TransferMode;

import se.obmevo.fx.util.FXFileUtil;

/**
 * A field to provide a path to a file or directory.
 * {@code BrowseTextField} has the possibility to add an action to the text input (i.e. to the right of it)
 * and is suited to provide a valid path to a file or directory.
 * <p>
 * The usage is simple
 * <pre>
 *       BrowseTextField textfield = new BrowseTextField(title);
 *       textfield.setPrefColumnCount(100);
 *       // Set the browse mode to file browsing.
 *       textfield.setFileSelector(true);
 * </pre>
 */
public class BrowseTextField extends CustomHoverTextField
{
    private BooleanProperty mpropBrowseForFile;
    private StringProperty  mpropBrowseTitle;
    private Label           mlblClear;

    /**
     * Instantiates a {@code BrowseTextField}
     *
     * @param strBrowseTitle The title to show in the file browser.
     */
    public BrowseTextField(String strBrowseTitle)
    {
        getStyleClass().add("browseable-field");
        // Add a 'Browse...' button and a clear button.
        Label lblBrowse = createButton("browse", event -> browse(), false);
        // Browse stays fully opaque; only the clear button's opacity follows the text in
        // textUpdate.
        lblBrowse.setOpacity(1);
        getPaneButton().getChildren().add(lblBrowse);
        getPaneButton().getChildren().add(getClearButton());
        // If we have a matching file or directory in the dragboard, then accept the drag.
        setOnDragOver(evt ->
                      {
                          // Check dragboard whether to accept the drag and set the transfer mode.
                          if (evt.getDragboard().hasFiles())
                          {
                              // Accepts the drag only if at least one dropped entry matches the
                              // current mode: a file in file mode, a directory otherwise.
                              List<File> lstAcceptedFiles = getAcceptedFiles(evt.getDragboard());
                              if (! lstAcceptedFiles.isEmpty())
                                  evt.acceptTransferModes(TransferMode.ANY);
                          }
                          // Consumed even when rejected, so the drag event goes no further.
                          evt.consume();
                      });
        setOnDragDropped(evt ->
                         {
                             if (evt.getDragboard().hasFiles())
                             {
                                 List<File> lstAcceptedFiles = getAcceptedFiles(evt.getDragboard());
                                 if (! lstAcceptedFiles.isEmpty())
                                 {
                                     // Only the first matching entry is used; the rest are
                                     // ignored.
                                     setText(lstAcceptedFiles.get(0).getPath());
                                     evt.setDropCompleted(true);
                                 }
                             }
                             evt.consume();
                         });
        // Set the title of the browse dialog (if used).
        browseTitleProperty().set(strBrowseTitle);
    }

    /**
     * Opens a file browser for selecting a file or directory depending on whether {@link #setFileSelector(boolean)}
     * was used. If {@code true} the browse is for file, else a directory.
     *
     * @see #setFileSelector(boolean)
     */
    public void browse()
    {
        // Needs the field to be in a scene with a window; otherwise getScene() or getWindow()
        // fails.
        if (fileBrowseProperty().get())
        {
            FXFileUtil.browseOpenFile(getScene().getWindow(), browseTitleProperty().get(), this);
        }
        else
        {
            FXFileUtil.browseForFolder(getScene().getWindow(), browseTitleProperty().get(), this);
        }
    }

    /**
     * The title of the browse dialog.
     *
     * @return The {@code browseTitle} as a property.
     */
    public StringProperty browseTitleProperty()
    {
        if (mpropBrowseTitle == null)
            mpropBrowseTitle = new SimpleStringProperty(this, "Browse title");
        return mpropBrowseTitle;
    }

    /**
     * {@code True} if a file shall be browsed for, {@code false} if a directory is to be browsed.
     *
     * @return True if a file shall be browsed for, false if a directory is to be browsed
     */
    public BooleanProperty fileBrowseProperty()
    {
        if (mpropBrowseForFile == null)
            mpropBrowseForFile = new SimpleBooleanProperty(this, "Browse File", false);
        return mpropBrowseForFile;
    }

    /**
     * Paths that don't exist fail both isFile and isDirectory and drop out. Dragboard order is
     * kept.
     */
    private List<File> getAcceptedFiles(Dragboard dragboard)
    {
        List<File> lst = new ArrayList<>();
        for (File fileTmp : dragboard.getFiles())
        {
            if (fileBrowseProperty().get() && fileTmp.isFile()) lst.add(fileTmp);
            if ((! fileBrowseProperty().get()) && fileTmp.isDirectory()) lst.add(fileTmp);
        }
        return lst;
    }

    /**
     * Created once, so the pane and textUpdate refer to the same label.
     */
    private Label getClearButton()
    {
        if (mlblClear == null)
            mlblClear = createButton("clear", event -> clear(), false);
        return mlblClear;
    }

    /**
     * Whether the field opens a file browser or a directory browser. The default is false (i.e. directory browser).
     *
     * @param fFileSelector True for a file browser else a directory browser
     */
    public void setFileSelector(boolean fFileSelector)
    {
        fileBrowseProperty().set(fFileSelector);
    }

    /**
     * Fires whenever the text is updated. Use this to add extra functionality, clear button etc.
     */
    @Override protected void textUpdate()
    {
        super.textUpdate();
        String text = getText();
        boolean isTextEmpty = (text == null) || text.isEmpty();
        boolean isClearButtonVisible = getClearButton().getOpacity() > 0;
        // If we have a prompt text, then prefix the text with it.
        if ((getPromptText() != null) && (! getPromptText().isEmpty()))
        {
            // Example: prompt "Path" and text "/tmp" give the tooltip "Path: /tmp".
            text = getPromptText() + ": " + text;
        }
        // A new tooltip on every change. Null removes it when the text is empty.
        setTooltip(isTextEmpty ? null : new Tooltip(text));
        // If we really need to update?
        if (isTextEmpty && isClearButtonVisible)
        {
            getClearButton().setOpacity(0);
        } else if (! isTextEmpty && ! isClearButtonVisible)
        {
            getClearButton().setOpacity(1);
        }
    }
}
