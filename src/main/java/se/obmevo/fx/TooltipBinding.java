package se.obmevo.fx;

import javafx.beans.binding.ObjectBinding;
import javafx.beans.binding.StringBinding;
import javafx.beans.property.StringProperty;
import javafx.scene.control.Tooltip;

/**
 * Binding whose value is one shared Tooltip whose text follows the given source.
 */
public class TooltipBinding extends ObjectBinding<Tooltip> {
  Tooltip mtooltip;

  /**
   * Constructs Tooltip where text property is bind to given string binding.
   * @param textProperty String binding for text.
   */
  public TooltipBinding(final StringBinding textProperty) {
    this.getTooltip().textProperty().bind(textProperty);
    // Depending on the source invalidates this binding on each text change, so listeners are told
    // even though the Tooltip object stays the same.
    this.bind(textProperty);
  }

  /**
   * Constructs Tooltip where text property is bind to given string property.
   * @param textProperty String property for text.
   */
  public TooltipBinding(final StringProperty textProperty) {
    this.getTooltip().textProperty().bind(textProperty);
    this.bind(textProperty);
  }

  @Override
  protected Tooltip computeValue() {
    return this.getTooltip();
  }

  private Tooltip getTooltip() {
    if (mtooltip == null) {
      this.mtooltip = new Tooltip();
    }
    return mtooltip;
  }
}
