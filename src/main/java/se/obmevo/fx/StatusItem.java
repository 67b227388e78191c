/*
 * Observable status entry made of title text, tooltip text and a graphic node, plus a random UID
 * created on first request. Equality and hashing use only the three displayed values. Items with
 * the same content are therefore equal even though their UIDs differ.
 */
package se.obmevo.fx;

import java.util.Objects;
import java.util.UUID;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.scene.Node;

public class StatusItem {
  private StringProperty            mpropTitle;
  private ObjectProperty<Node>      mpropGraphic;
  private String                    mstrUID;
  private StringProperty            mpropTooltip;

  public StatusItem(final Node graphic, final String strStatus, final String strTooltip) {
    // A null status becomes the empty string, so getText is non-null right after construction.
    this.titleProperty().set(strStatus == null ? "" : strStatus);
    this.tooltipTextProperty().set(strTooltip);
    this.graphicProperty().set(graphic);
  }

  @Override
  public boolean equals(final Object o) {
    // Equality compares text, tooltip and graphic, never the UID; hashCode uses the same fields.
    if (o != null && o instanceof StatusItem) {
      if (((StatusItem)o).getText().equals(this.getText()) &&
          (((StatusItem)o).getTooltipText() == null ? this.getTooltipText() == null : ((StatusItem)o).getTooltipText().equals(this.getTooltipText())) &&
          (((StatusItem)o).getGraphic() == null ? this.getGraphic() == null : ((StatusItem)o).getGraphic().equals(this.getGraphic()))) {
        return true;
      }
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Uses the same fields as equals. Because these are mutable properties, an item kept in a
    // hash-based collection must not change while stored, or lookups will miss it.
    return Objects.hash(this.getText(), this.getTooltipText(), this.getGraphic());
  }

  public Node getGraphic() {
    return this.graphicProperty().get();
  }

  public String getText() {
    return titleProperty().get();
  }

  public String getTooltipText() {
    return tooltipTextProperty().get();
  }

  public String getUID() {
    // Generated once on the first call and stable afterwards, so the UID identifies this instance
    // rather than its content.
    if (mstrUID == null) {
      this.mstrUID = UUID.randomUUID().toString();
    }
    return mstrUID;
  }

  public ObjectProperty<Node> graphicProperty() {
    if (mpropGraphic == null) {
      this.mpropGraphic = new SimpleObjectProperty<>(this, "graphic");
    }
    return mpropGraphic;
  }

  public StringProperty titleProperty() {
    if (mpropTitle == null) {
      this.mpropTitle = new SimpleStringProperty(this , "title", "");
    }
    return mpropTitle;
  }

  public StringProperty tooltipTextProperty() {
    if (mpropTooltip == null) {
      this.mpropTooltip = new SimpleStringProperty(this, "tooltip text");
    }
    return mpropTooltip;
  }

  @Override
  public String toString() {
    return this.getText();
  }
}
