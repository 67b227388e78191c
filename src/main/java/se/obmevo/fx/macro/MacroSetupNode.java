/*
 * A JavaFX pane for editing a nested macro. A breadcrumb bar holds the path from a root MacroItem
 * down to the macro being edited, and showMacro rebuilds the variant radio buttons and parameter
 * inputs for the selected crumb. Parameter edits flow into the MacroItem, and its "parameter"
 * change events call updateCurrentValue, which shows the macro text and, when that text changed,
 * starts an EvaluateMacroThread that posts its result back on the FX thread. The Use button
 * flushes the macro to its source and moves up one crumb, or climbs all the way to the root while
 * Alt is held.
 */
package se.obmevo.fx.macro;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import javafx.application.Platform;
import javafx.beans.InvalidationListener;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ChangeListener;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleGroup;
import javafx.scene.control.TreeItem;
import javafx.scene.input.Clipboard;
import javafx.scene.input.ClipboardContent;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

import org.controlsfx.control.BreadCrumbBar;
import org.controlsfx.control.PopOver;

import se.obmevo.LThread;
import se.obmevo.ThreadIDHolder;
import se.obmevo.fx.AChangePane;
import se.obmevo.fx.InfoBox;
import se.obmevo.fx.LPopOver;
import se.obmevo.fx.control.MacroParameterTextField;
import se.obmevo.fx.skin.MacroUIUtil;
import se.obmevo.macro.MacroItem;

/**
 * Subclasses supply parseMacroText. Each private getter creates its control on first call and
 * caches it in its field, so later calls return the same instance.
 */
public abstract class MacroSetupNode extends AChangePane implements ThreadIDHolder
{
  /**
   * Thread class name passed to each evaluation thread and matched in getCurrentThreadID.
   */
  private static final String CLASS_EVALUATE = "evaluate";

  /**
   * Incremented by each startEvaluating before a thread starts, so every new evaluation thread
   * gets a larger ID than the earlier ones; getCurrentThreadID reports it.
   */
  private int ID_EVALUATE = 0;

  private StringProperty mpropTextUse;

  private StringProperty mpropTextUseAll;

  /**
   * Updated by the scene-wide key filters and used to switch the Use button between its two texts.
   */
  private BooleanProperty mpropAltPressed;

  private BreadCrumbBar<MacroItem> mbarMacro;

  private MacroInfoRegion mpnlMacroInfo;

  /**
   * Value of the selected crumb; can be null when the crumb holds no macro.
   */
  private MacroItem mmacro;

  /**
   * One instance is reused so that the remove and add calls in variantChange act on the same
   * listener object.
   */
  private PropertyChangeListener mlistenerParameterChange;

  private VBox mpnlContent;

  private GridPane mpnlVariant;

  private ToggleGroup mgroupVariant;

  /**
   * Radio buttons for the current macro's variants, cleared and refilled by showMacro.
   */
  private List<RadioButton> mlstVariantInput;

  private GridPane mpnlParameter;

  private StackPane mpnlCurrentContainer;

  private HBox mpnlCurrent;

  private Label mlblCurrentValue;

  private Button mbtnCopy;

  private Button mbtnUse;

  private StackPane mpnlResult;

  private Label mlblMacroResult;

  private PopOver mpopInfo;

  private InfoBox mpnlInfo;

  public MacroSetupNode ()
  {
    super();

    getStyleClass().add("macro-view");

    getChildren().add(getPaneContent());

    // Filters are installed on each scene the pane is added to. Filters see key events before the
    // focused control does, so the Alt state is tracked even while a text field has focus.
    sceneProperty().addListener((ChangeListener<Scene>) (observable, oldValue, newValue) ->
    {
      if (newValue != null)
      {
        // Both press and release store isAltDown, so the property follows the modifier after every
        // key event; releasing Alt sets it to false.
        newValue.addEventFilter(KeyEvent.KEY_PRESSED, evt -> altPressedProperty().set(evt.isAltDown()));
        newValue.addEventFilter(KeyEvent.KEY_RELEASED, evt -> altPressedProperty().set(evt.isAltDown()));
      }
    });
  }

  /**
   * The new macro becomes a child of the selected crumb and then the selected crumb itself, so the
   * path grows by one level before it is shown. A crumb must already be selected, for example by
   * setRootMacro, because getSelectedCrumb returns null otherwise.
   */
  public void addMacro (MacroItem macro)
  {
    final TreeItem<MacroItem> item = new TreeItem<>(macro);

    getBreadCrumbMacro().getSelectedCrumb().getChildren().add(item);

    getBreadCrumbMacro().setSelectedCrumb(item);

    showMacro(getBreadCrumbMacro().getSelectedCrumb());
  }

  /**
   * Created on first use. On each change the Use button text is unbound and bound again: to the
   * use-all text while Alt is held, otherwise to the use text.
   */
  public BooleanProperty altPressedProperty ()
  {
    if (mpropAltPressed == null)
    {
      mpropAltPressed = new SimpleBooleanProperty(this, "alt", false);
      mpropAltPressed.addListener((InvalidationListener) observable ->
      {
        getButtonUse().textProperty().unbind();
        if (altPressedProperty().get())
          getButtonUse().textProperty().bind(textUseAllProperty());
        else
          getButtonUse().textProperty().bind(textUseProperty());
      });
    }
    return mpropAltPressed;
  }

  /**
   * The field starts with the macros available to this macro and the current value of the
   * parameter. Each edit is written back with setParameter at the captured index, which in turn
   * fires the macro's "parameter" events.
   */
  private MacroParameterTextField createDefaultParameterInput (MacroItem macro, final int iParameterIndex)
  {
    MacroParameterTextField tfParam = null;
    tfParam = new MacroParameterTextField(null);
    tfParam.getAvailableMacros().setAll(macro.getAvailableMacros());
    tfParam.setText(macro.getParametersRO().get(iParameterIndex));
    tfParam.textProperty().addListener((ChangeListener<String>)
                                       (observable, oldValue, newValue) -> macro.setParameter(iParameterIndex, newValue));
    return tfParam;
  }

  /**
   * Writes the current macro to its source and then selects and shows the parent crumb; at the
   * root, where there is no parent, it hides the macro popup instead. With fFlushAll, the next
   * level runs on a later FX pulse. Example with root, A, B and B selected: flush B and show A,
   * then flush A and show the root, then flush the root and hide the popup. getMacro() must not be
   * null here.
   */
  private void flushCurrentMacro (boolean fFlushAll)
  {
    getMacro().flushToSource();

    final TreeItem<MacroItem> crumb = getBreadCrumbMacro().getSelectedCrumb().getParent();
    if (crumb == null)
    {
      MacroUIUtil.hideMacroPopup();
    }
    else
    {
      getBreadCrumbMacro().setSelectedCrumb(crumb);
      showMacro(crumb);

      if (fFlushAll)
        Platform.runLater(() -> flushCurrentMacro(fFlushAll));
    }
  }

  /**
   * Auto navigation lets a click on a crumb make it the selected crumb. Buttons show the macro tag
   * name, or an empty label for a null value, and are skipped by focus traversal. Every crumb
   * action shows the macro of that crumb.
   */
  private BreadCrumbBar<MacroItem> getBreadCrumbMacro ()
  {
    if (mbarMacro == null)
    {
      mbarMacro = new BreadCrumbBar<>();
      mbarMacro.setAutoNavigationEnabled(true);
      mbarMacro.setCrumbFactory(crumb ->
                                {
                                  BreadCrumbBar.BreadCrumbButton btn =
                                    new BreadCrumbBar.BreadCrumbButton(crumb.getValue() != null ? crumb.getValue().getMacro().getMacroTagName() : "");
                                  btn.setFocusTraversable(false);
                                  return btn;
                                });
      mbarMacro.setOnCrumbAction(evt -> showMacro(evt.getSelectedCrumb()));
    }
    return mbarMacro;
  }

  private Button getButtonCopy ()
  {
    if (mbtnCopy == null)
    {
      mbtnCopy = new Button();
      // Copies the text of the current-value label to the system clipboard as a plain string.
      mbtnCopy.setOnAction(evt ->
                           {
                             final ClipboardContent content = new ClipboardContent();
                             content.putString(getLabelCurrentValue().getText());
                             Clipboard.getSystemClipboard().setContent(content);
                           });
      mbtnCopy.getStyleClass().add("macro-copy-button");
    }
    return mbtnCopy;
  }

  private Button getButtonUse ()
  {
    if (mbtnUse == null)
    {
      mbtnUse = new Button();
      mbtnUse.textProperty().bind(textUseProperty());
      // Handles mouse clicks rather than actions. Only a click count of 1 that is not a popup
      // trigger acts, so a double click flushes once. The Alt state at the moment of the click
      // decides whether every level is flushed.
      mbtnUse.setOnMouseClicked(evt ->
                                {
                                  if (evt.getClickCount() == 1 && ! evt.isPopupTrigger())
                                  {
                                    flushCurrentMacro(altPressedProperty().get());
                                  }
                                });
      mbtnUse.getStyleClass().add("macro-use-button");
    }
    return mbtnUse;
  }

  /**
   * Returns the latest evaluation ID for the "evaluate" class and 0 for any other class.
   */
  @Override
  public int getCurrentThreadID (String strThreadClass)
  {
    if (CLASS_EVALUATE.equals(strThreadClass))
      return ID_EVALUATE;
    else
      return 0;
  }

  private Label getLabelCurrentValue ()
  {
    if (mlblCurrentValue == null)
    {
      mlblCurrentValue = new Label();
      // Unbounded max width lets the label take the spare space given by its ALWAYS hgrow.
      mlblCurrentValue.setMaxWidth(Double.MAX_VALUE);
      mlblCurrentValue.getStyleClass().add("current-value-label");
    }
    return mlblCurrentValue;
  }

  private Label getLabelResult ()
  {
    if (mlblMacroResult == null)
    {
      mlblMacroResult = new Label();
      mlblMacroResult.getStyleClass().add("macro-result");
    }
    return mlblMacroResult;
  }

  private MacroItem getMacro ()
  {
    return mmacro;
  }

  private MacroInfoRegion getMacroInfoRegion ()
  {
    if (mpnlMacroInfo == null)
    {
      mpnlMacroInfo = new MacroInfoRegion();
      // A press on the region shows the popover with the current macro's tag name and long
      // description.
      mpnlMacroInfo.setOnMousePressed(evt -> showMacroInfo());
    }
    return mpnlMacroInfo;
  }

  private VBox getPaneContent ()
  {
    if (mpnlContent == null)
    {
      // Rows from top to bottom: breadcrumb with info region, variants, parameters, current value
      // with buttons, evaluation result.
      mpnlContent = new VBox();
      mpnlContent.setFillWidth(true);
      mpnlContent.getStyleClass().add("macro-setup-container");
      HBox hb1 = new HBox();
      hb1.setSpacing(13.0);
      hb1.getChildren().addAll(getBreadCrumbMacro(), getMacroInfoRegion());
      mpnlContent.getChildren().add(hb1);
      mpnlContent.getChildren().add(getPaneVariant());
      mpnlContent.getChildren().add(getPaneParameter());
      mpnlContent.getChildren().add(getPaneCurrentValueContainer());
      mpnlContent.getChildren().add(getPaneResult());
    }
    return mpnlContent;
  }

  private StackPane getPaneCurrentValueContainer ()
  {
    if (mpnlCurrentContainer == null)
    {
      mpnlCurrentContainer = new StackPane();
      mpnlCurrentContainer.setMaxWidth(Double.MAX_VALUE);
      mpnlCurrentContainer.getStyleClass().add("macro-current-value-outer-container");
      mpnlCurrentContainer.getChildren().add(getPaneCurrentValueContent());
    }
    return mpnlCurrentContainer;
  }

  private HBox getPaneCurrentValueContent ()
  {
    if (mpnlCurrent == null)
    {
      mpnlCurrent = new HBox();
      mpnlCurrent.setMaxWidth(Double.MAX_VALUE);
      mpnlCurrent.getStyleClass().add("macro-current-value-container");
      mpnlCurrent.getChildren().add(getLabelCurrentValue());
      HBox.setHgrow(getLabelCurrentValue(), Priority.ALWAYS);
      mpnlCurrent.getChildren().add(getButtonCopy());
      mpnlCurrent.getChildren().add(getButtonUse());
    }
    return mpnlCurrent;
  }

  private InfoBox getPaneInfo ()
  {
    if (mpnlInfo == null)
    {
      mpnlInfo = new InfoBox();
      mpnlInfo.getStyleClass().add("macro-info-container");
    }
    return mpnlInfo;
  }

  private PopOver getPopOverInfo ()
  {
    if (mpopInfo == null)
    {
      mpopInfo = new LPopOver();
      // Auto hide closes the popover on an outside click. It can be detached but opens attached to
      // its owner.
      mpopInfo.setAutoHide(true);
      mpopInfo.setDetachable(true);
      mpopInfo.setDetached(false);
      mpopInfo.setAnimated(true);
      mpopInfo.setHeaderAlwaysVisible(true);
      mpopInfo.setContentNode(getPaneInfo());
    }
    return mpopInfo;
  }

  private GridPane getPaneParameter ()
  {
    if (mpnlParameter == null)
    {
      mpnlParameter = new GridPane();
      mpnlParameter.setMaxWidth(Double.MAX_VALUE);
      mpnlParameter.getStyleClass().add("macro-parameter-container");
    }
    return mpnlParameter;
  }

  private StackPane getPaneResult ()
  {
    if (mpnlResult == null)
    {
      mpnlResult = new StackPane();
      mpnlResult.setMaxWidth(Double.MAX_VALUE);
      mpnlResult.getStyleClass().add("macro-result-value-outer-container");
      mpnlResult.getChildren().add(getLabelResult());
    }
    return mpnlResult;
  }

  private GridPane getPaneVariant ()
  {
    if (mpnlVariant == null)
    {
      mpnlVariant = new GridPane();
      mpnlVariant.getStyleClass().add("macro-variant-container");
    }
    return mpnlVariant;
  }

  private ToggleGroup getRadioGroupVariant ()
  {
    if (mgroupVariant == null)
    {
      mgroupVariant = new ToggleGroup();
      // Maps the old and new selected toggles to their positions in the toggle list, or -1 when
      // not found, and passes both to variantChange. Example: moving from the second radio to the
      // first gives variantChange(1, 0). When both come out as -1, for example after the list was
      // cleared, variantChange ignores the pair.
      mgroupVariant.selectedToggleProperty().addListener((ChangeListener<Toggle>) (observable, oldValue, newValue) ->
                                                         {
                                                           int iIndexOld = -1;
                                                           int iIndexNew = -1;
                                                           int iIndex = 0;
                                                           for (final Toggle toggle : getRadioGroupVariant().getToggles())
                                                           {
                                                             if (toggle.equals(oldValue))
                                                               iIndexOld = iIndex;
                                                             if (toggle.equals(newValue))
                                                               iIndexNew = iIndex;
                                                             ++iIndex;
                                                           }
                                                           variantChange(iIndexOld, iIndexNew);
                                                         });
    }
    return mgroupVariant;
  }

  private List<RadioButton> getVariantInput ()
  {
    if (mlstVariantInput == null)
    {
      mlstVariantInput = new ArrayList<>();
    }
    return mlstVariantInput;
  }

  /**
   * Called on the evaluation thread, not the FX thread. A ParseException leaves the result label
   * at its "..." placeholder.
   */
  protected abstract String parseMacroText (String strText) throws ParseException;

  public void setRootMacro (MacroItem macro)
  {
    // buildTreeModel turns the macro into a chain of tree items and returns the last, which
    // replaces the whole breadcrumb path.
    getBreadCrumbMacro().setSelectedCrumb(BreadCrumbBar.buildTreeModel(macro));
    showMacro(getBreadCrumbMacro().getSelectedCrumb());
  }

  private void showInfo (Node owner, String strTitle, String strDescription)
  {
    // Hiding first lets the popover reopen at the new owner with the new title and description.
    getPopOverInfo().hide();
    getPaneInfo().setTitle(strTitle);
    getPaneInfo().setDescription(strDescription);
    getPopOverInfo().show(owner);
  }

  /**
   * Makes the crumb's value the current macro and throws away the old variant radios. With more
   * than one variant, one radio is added per variant in row order. With one or no variants, or a
   * null macro, the parameters are built directly through variantChange.
   */
  private void showMacro (TreeItem<MacroItem> treeMacro)
  {
    RadioButton rbVariant = null;

    mmacro = treeMacro.getValue();

    getVariantInput().clear();
    getRadioGroupVariant().getToggles().clear();

    getPaneVariant().getChildren().clear();
    if (getMacro() != null && getMacro().getVariantCount() > 1)
    {
      int iRow = 0;
      for (int iV = 0, iVM = getMacro().getVariantCount(); iV < iVM; ++iV)
      {
        rbVariant = new RadioButton(getMacro().getVariantName(iV));
        getVariantInput().add(rbVariant);

        getPaneVariant().add(rbVariant, 0, iRow);
        getRadioGroupVariant().getToggles().add(rbVariant);
        // iRow equals iV here. Selecting the radio that matches the macro's variant goes through
        // the toggle-group listener and so reaches variantChange, which builds the parameter rows.
        rbVariant.setSelected(getMacro().getVariant() == iRow);

        ++iRow;
      }
    }
    else
    {
      // -1 never equals 0, so the parameter rows are always rebuilt and the variant is set to 0.
      variantChange(- 1, 0);
    }
    rbVariant = null;
  }

  private void showMacroInfo ()
  {
    // With no macro, the popover shows an empty title and description.
    showInfo(getMacroInfoRegion(),
             getMacro() == null ? "" : getMacro().getMacro().getMacroTagName(),
             getMacro() == null ? "" : getMacro().getMacro().getMacroLongDescription());
  }

  private void startEvaluating (String strMacro)
  {
    // The counter goes up before the thread starts, so the new thread receives the newest ID. The
    // "..." placeholder stays until a result is posted.
    ++ID_EVALUATE;

    getLabelResult().setText("...");

    new EvaluateMacroThread(ID_EVALUATE, this, CLASS_EVALUATE, strMacro).start();
  }

  public StringProperty textCopyProperty ()
  {
    return getButtonCopy().textProperty();
  }

  public StringProperty textUseAllProperty ()
  {
    if (mpropTextUseAll == null)
    {
      mpropTextUseAll = new SimpleStringProperty(this, "text use all", "");
    }
    return mpropTextUseAll;
  }

  public StringProperty textUseProperty ()
  {
    if (mpropTextUse == null)
    {
      mpropTextUse = new SimpleStringProperty(this, "text use", "");
    }
    return mpropTextUse;
  }

  private void updateCurrentValue ()
  {
    // Label text defaults to "", so the equals call has a non-null receiver. Evaluation starts
    // only when the text actually changes; showing the same macro text again does not evaluate
    // again.
    final String strCurrent = getLabelCurrentValue().getText();
    final String strNew = getMacro() == null ? "" : getMacro().getText();

    getLabelCurrentValue().setText(strNew);

    if (! strCurrent.equals(getLabelCurrentValue().getText()))
      startEvaluating(strNew);
  }

  public Region getParameterInputNode (MacroItem macro, int iParameter)
  {
    // Returns the custom input node when the macro implements IMacroUI, built for the current
    // variant and parameter value. It returns null otherwise, which makes variantChange fall back
    // to a default text field.
    return macro.getMacro() instanceof IMacroUI ? ((IMacroUI) macro.getMacro())
                                         .getVariantParameterInputNode(macro.getVariant(),
                                                                      iParameter,
                                                                      macro.getParametersRO().get(iParameter),
                                                                      macro.getAvailableMacros()) : null;
  }

  private void variantChange (int iOld, int iNew)
  {
    // Equal indices mean nothing changed, which also covers the -1, -1 pair from a cleared toggle
    // group.
    if (iOld == iNew) return;

    Region nodeParamInput = null;
    Label lblParam = null;
    MacroInfoRegion info = null;

    getPaneParameter().getChildren().clear();
    if (getMacro() != null)
    {
      // Removing before adding keeps this listener registered at most once on the macro. Because
      // setVariant runs while it is detached, its events do not reach updateCurrentValue; that
      // call is made once at the end instead.
      getMacro().removePropertyChangeListener("parameter", getListenerParameterChange());
      getMacro().setVariant(iNew);
      getMacro().addPropertyChangeListener("parameter", getListenerParameterChange());
      for (int iParameterIndex = 0, iM = getMacro().getParametersRO().size(); iParameterIndex < iM; ++iParameterIndex)
      {
        // The default label is one-based, so index 0 shows "#1"; a parameter name replaces it when
        // one is given.
        lblParam = new Label("#" + (iParameterIndex + 1));
        if (getMacro().getParameterName(iParameterIndex) != null)
          lblParam.setText(getMacro().getParameterName(iParameterIndex));

        nodeParamInput = getParameterInputNode(getMacro(), iParameterIndex);
        if (nodeParamInput == null)
          nodeParamInput = createDefaultParameterInput(getMacro(), iParameterIndex);
        nodeParamInput.setMaxWidth(Double.MAX_VALUE);

        // Rows follow the visual parameter index, so display order may differ from parameter
        // order. Column 0 holds the label, column 1 the input and column 2 an optional info
        // region.
        getPaneParameter().add(lblParam, 0, getMacro().getVisualParameterIndex(iParameterIndex));
        getPaneParameter().add(nodeParamInput, 1, getMacro().getVisualParameterIndex(iParameterIndex));

        GridPane.setHgrow(nodeParamInput, Priority.ALWAYS);

        if (getMacro().getParameterInfoTitle(iParameterIndex) != null &&
            getMacro().getParameterInfoTitle(iParameterIndex).length() > 0)
        {
          info = new MacroInfoRegion();
          info.setTitle(getMacro().getParameterInfoTitle(iParameterIndex));
          info.setDescription(getMacro().getParameterInfoDescription(iParameterIndex));
          // Title and description are read from the event source, so each info region opens its
          // own text.
          info.setOnMousePressed(evt -> showInfo((MacroInfoRegion) evt.getSource(),
                                                 ((MacroInfoRegion) evt.getSource()).getTitle(),
                                                 ((MacroInfoRegion) evt.getSource()).getDescription()));

          getPaneParameter().add(info, 2, getMacro().getVisualParameterIndex(iParameterIndex));
        }
      }
    }

    // Runs even with no macro, which sets the value label to "".
    updateCurrentValue();

    lblParam = null;
    nodeParamInput = null;
    info = null;
  }

  private PropertyChangeListener getListenerParameterChange ()
  {
    if (mlistenerParameterChange == null)
    {
      // Any "parameter" event refreshes the current value and may start a new evaluation.
      mlistenerParameterChange = new PropertyChangeListener()
      {
        @Override
        public void propertyChange (PropertyChangeEvent evt)
        {
          updateCurrentValue();
        }
      };
    }
    return mlistenerParameterChange;
  }

  /**
   * Inner class, so it can call the pane's parseMacroText and reach its result label. The thread
   * name includes the macro text.
   */
  public class EvaluateMacroThread extends LThread
  {
    private String mstrMacro;

    public EvaluateMacroThread (int iThreadID, ThreadIDHolder manager, String strThreadClass, String strMacro)
    {
      super(iThreadID, manager, strThreadClass, "Evaluate macro - " + strMacro);
      mstrMacro = strMacro;
    }

    private String getMacro ()
    {
      return mstrMacro;
    }

    @Override
    protected void runImpl () throws InterruptedException
    {
      String strEvaluated = null;
      try
      {
        // Parsing runs on this background thread, and only the label update is posted to the FX
        // thread.
        strEvaluated = parseMacroText(getMacro());
        final String strEvaluatedNow = strEvaluated;

        // If sleepAndCheck throws InterruptedException, the label is left unchanged.
        Platform.runLater(() ->
                          {
                            try
                            {
                              sleepAndCheck(100);
                              getLabelResult().setText(strEvaluatedNow);
                            }
                            catch (InterruptedException e)
                            {
                              // ignore
                            }
                          });
      }
      catch (ParseException e)
      {
        // ignore when syntax errors
      }
    }
  }
}
