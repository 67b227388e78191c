/*
 * Text field whose tooltip is bound to a TooltipBinding of its prompt text; the default text is
 * empty.
 */
package se.obmevo.fx;

import javafx.scene.control.TextField;

public class BTextField extends TextField {

    public BTextField() {
        this(""); //$NON-NLS-1$
    }

    public BTextField(String text) {
        super(text);
        tooltipProperty().bind(new TooltipBinding(promptTextProperty()));
    }

}
