/*
 * Text area whose tooltip is bound to a TooltipBinding of its prompt text; the default text is
 * empty.
 */
package se.obmevo.fx;

import javafx.scene.control.TextArea;

public class BTextArea extends TextArea {
    
    public BTextArea() {
        this(""); //$NON-NLS-1$
    }
    
    public BTextArea(String text) {
        super(text);
        tooltipProperty().bind(new TooltipBinding(promptTextProperty()));
    }
}
