/*
 * Horizontal row with a title label followed by a subtitle label that takes the remaining width
 * and truncates with an ellipsis. Optional left and right nodes are inserted at the ends of the
 * row by property listeners. isEmpty reports whether both labels lack text and graphic.
 */
package se.obmevo.fx;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.StringProperty;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.OverrunStyle;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;

public class TitleSubtitleHBox extends HBox {
  private Label                mlblTitle;
  private Label                mlblSubtitle;
  private ObjectProperty<Node> mpropLeftNode;
  private ObjectProperty<Node> mpropRightNode;

  public TitleSubtitleHBox() {
    this.setAlignment(Pos.CENTER_LEFT);
    this.getStyleClass().add("title-subtitle");
    this.getStyleClass().add("horizontal");
    this.getChildren().addAll(this.getLabelTitle(), this.getLabelSubtitle());
    // Only the subtitle grows, so the title stays at its own width and all extra space goes to the
    // subtitle.
    HBox.setHgrow(this.getLabelSubtitle(), Priority.ALWAYS);
  }

  private Label getLabelSubtitle() {
    if (mlblSubtitle == null) {
      this.mlblSubtitle = new Label();
      // Without an unbounded max width, the subtitle could not grow past its preferred width
      // despite its grow priority.
      this.mlblSubtitle.setMaxWidth(Double.MAX_VALUE);
      this.mlblSubtitle.setAlignment(Pos.CENTER_LEFT);
      this.mlblSubtitle.getStyleClass().add("subtitle");
      this.mlblSubtitle.setTextOverrun(OverrunStyle.ELLIPSIS);
    }
    return mlblSubtitle;
  }

  private Label getLabelTitle() {
    if (mlblTitle == null) {
      this.mlblTitle = new Label();
      this.mlblTitle.setAlignment(Pos.CENTER_LEFT);
      this.mlblTitle.getStyleClass().add("title");
    }
    return mlblTitle;
  }

  public boolean isEmpty() {
    // Empty means both texts are empty strings and neither label has a graphic; the left and right
    // nodes are not considered.
    if (this.titleProperty().get().isEmpty() &&
        this.subtitleProperty().get().isEmpty() &&
        this.titleGraphicProperty().get() == null &&
        this.subtitleGraphicProperty().get() == null) {
      return true;
    }
    return false;
  }

  public ObjectProperty<Node> leftNodeProperty() {
    if (mpropLeftNode == null) {
      this.mpropLeftNode = new SimpleObjectProperty<>(this, "Left node");
      // Relies on the left node being child 0. Example: with children [left, title, subtitle,
      // right], replacing the left node removes index 0 and inserts the new node there. Any other
      // child added at the front would be removed instead.
      this.mpropLeftNode.addListener((obs, oldval, newval) -> {
        if (oldval != null) {
          this.getChildren().remove(0);
        }
        if (newval != null) {
          this.getChildren().add(0, newval);
        }
      });
    }
    return mpropLeftNode;
  }

  public ObjectProperty<Node> rightNodeProperty() {
    if (mpropRightNode == null) {
      this.mpropRightNode = new SimpleObjectProperty<>(this, "Right node");
      // Mirrors the left side using the last index, so the right node must stay the last child.
      this.mpropRightNode.addListener((obs, oldval, newval) -> {
        if (oldval != null) {
          this.getChildren().remove(this.getChildren().size() - 1);
        }
        if (newval != null) {
          this.getChildren().add(newval);
        }
      });
    }
    return mpropRightNode;
  }

  public ObjectProperty<Node> subtitleGraphicProperty() {
    return this.getLabelSubtitle().graphicProperty();
  }

  public StringProperty subtitleProperty() {
    return this.getLabelSubtitle().textProperty();
  }

  public ObjectProperty<Node> titleGraphicProperty() {
    return this.getLabelTitle().graphicProperty();
  }

  public StringProperty titleProperty() {
    return this.getLabelTitle().textProperty();
  }
}
