/*
 * Password field whose tooltip is bound to a TooltipBinding of its prompt text.
 */
package se.obmevo.fx;

import javafx.scene.control.PasswordField;

public class BPasswordField extends PasswordField {

    public BPasswordField() {
        super();
        tooltipProperty().bind(new TooltipBinding(promptTextProperty()));

    }

}
