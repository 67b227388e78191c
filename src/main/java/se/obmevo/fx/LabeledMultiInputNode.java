/*
 * Shows a row list of input nodes cloned from one template and reads or writes all of them as one
 * delimited string. The template is handed to the superclass as its input node and read back by
 * getTemplateNode, while getUXNode instead returns a scroll pane around a lazily built MIListPane.
 * The list pane clones the template for each row, and each MIRow wraps one clone. clear,
 * getTextValue and setTextValueImpl walk those rows and apply the supplied clear, get-text and
 * set-text callbacks to each wrapped clone.
 */
package se.obmevo.fx;

import java.util.List;

import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ObservableValue;
import javafx.scene.Node;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.Tooltip;
import javafx.util.Callback;

import se.obmevo.KeyValuePair;
import se.obmevo.util.StringUtil;

/**
 * Label & input for data.
 * 
 * The input is one or more instances of the template node.
 */
public class LabeledMultiInputNode extends LabeledInputNode {

  private ScrollPane mscroll ;
  private MIListPane mlst ;
  private String mstrDelimiter ;
  
  /**
   * The template is stored in the superclass as its UX node, which is why getTemplateNode can cast
   * it back even though getUXNode is overridden here.
   */
  public LabeledMultiInputNode(String strID, String strLabel, Tooltip tooltip, IClonableNode nodeTemplate, Callback<Node, Void> callbackClear,
                               Callback<Node, String> callbackGetTextValue, Callback<KeyValuePair<Node, String>, Void> callbackSetTextValue, String strDelimiter) {
    super(strID, strLabel, tooltip, (Node)nodeTemplate, callbackClear, callbackGetTextValue, callbackSetTextValue) ;
    
    mstrDelimiter = strDelimiter ;
  }

  /**
   * Resets to one empty row when a clear callback exists, otherwise to no rows at all, since a row
   * could not be emptied without it.
   */
  @Override
  public void clear() {
    // Clear list, set default rows (one instance if it can be cleared, else none).
    getListPane().setRowCount(getCallbackClear()==null ? 0 : 1);
    if (getCallbackClear()!=null) {
      for (MIRow node:getListPane().getItems()) {
        getCallbackClear().call(node.displayProperty().get()) ;
      }
    }
  }

  /**
   * The copy gets its own template clone, so its rows never share nodes with this instance, while
   * the callbacks and delimiter are shared.
   */
  @Override
  public LabeledMultiInputNode clone() {
    return new LabeledMultiInputNode(getID(), labelTextProperty().get(), tooltipProperty().get(), getTemplateNode().clone(), 
                                     getCallbackClear(), getCallbackGetTextValue(), getCallbackSetTextValue(), getDelimiter()) ;
  }

  public String getDelimiter() {
    return mstrDelimiter ;
  }
  
  /**
   * Built on first use, so the template is only cloned once rows are actually requested.
   */
  public MIListPane getListPane() {
    if (mlst==null) {
      mlst = new MIListPane(getTemplateNode()) ;
    }
    return mlst ;
  }
  
  public IClonableNode getTemplateNode() {
    return (IClonableNode)super.getUXNode() ;
  }
  
  /**
   * Replaces the template as the displayed node; the vertical scroll bar is always shown and the
   * list is stretched to the pane's width.
   */
  @Override
  public ScrollPane getUXNode() {
    if (mscroll==null) {
      mscroll = new ScrollPane(getListPane()) ;
      mscroll.setFitToWidth(true);
      mscroll.setVbarPolicy(ScrollPane.ScrollBarPolicy.ALWAYS);
    }
    return mscroll ;
  }

  /**
   * A fixed value wins over the rows. Otherwise each row's text is joined, e.g. rows "a" and "b"
   * with delimiter ";" give "a;b"; without a get-text callback the result is empty.
   */
  @Override
  public String getTextValue() {
    if (getFixValue()!=null) {
      return getFixValue() ;
    }
    else {
    StringBuffer sb = new StringBuffer() ;
    if (getCallbackGetTextValue()!=null) {
      int count = getListPane().getItems().size() ;
      for (int i=0; i<count; i++) {
        if (i!=0) {
          sb.append(getDelimiter()) ;
        }
        sb.append(getCallbackGetTextValue().call(getListPane().getItems().get(i).displayProperty().get())) ;
      }
    }
    return sb.toString() ;
    }
  }

  /**
   * Depends on clear running first. If the split is empty, the row count left by clear is kept and
   * every row receives the whole strValue; otherwise there is one row per entry, each set from its
   * own entry.
   */
  @Override
  protected void setTextValueImpl(String strValue) {
    List<String> lst = StringUtil.separateList(strValue, getDelimiter(), false, false) ;
    clear();
    getListPane().setRowCount(lst.size()==0 ? getListPane().getItems().size():lst.size());
    if (getCallbackSetTextValue()!=null) {
      int count = getListPane().getItems().size();
      for (int i=0; i<count; i++) {
        getCallbackSetTextValue().call(new KeyValuePair<Node,String>(getListPane().getItems().get(i).displayProperty().get(),
                                                                     i<lst.size() ? lst.get(i) : strValue)) ;
      }
    }
  }

  /**
   * Row wrapper whose display node is the cloned template node rather than the row itself; when
   * the clone is an AChangePane, the row's change time follows it through a binding.
   */
  private static class MIRow extends AChangePane implements IRowItem {
    private IntegerProperty mpropIndex;
    private ObjectProperty<Node> mpropDisplay ;

    public MIRow(IClonableNode node) {
      displayProperty().set((Node)node);
      if (node instanceof AChangePane) {
        latestChangeTimeProperty().bind(((AChangePane)node).latestChangeTimeProperty());
      }

      // Set the display node of this entry.
      getChildren().add(displayProperty().get()) ;
    }

    @Override
    protected void clearImpl() {
    }

    @Override
    public ObjectProperty<Node> displayProperty() {
      if (mpropDisplay==null) {
        mpropDisplay = new SimpleObjectProperty<Node>(this, "display", this) ;
      }
      return mpropDisplay ;
    }

    @Override
    public int getIndex() {
      return indexProperty().get() ;
    }

    @Override
    public IntegerProperty indexProperty() {
      if (mpropIndex==null) {
        mpropIndex = new SimpleIntegerProperty(this, "index") ;
      }
      return mpropIndex ;
    }

    @Override
    public void setIndex(int iIndex) {
      indexProperty().set(iIndex);
    }
  }

  private class MIListPane extends DynamicRowList<MIRow> {
    public MIListPane(IClonableNode nodeTemplate) {
      // Every new row gets a fresh clone of the template node.
      super(view -> new MIRow(nodeTemplate.clone())) ;
    }
  }
}
