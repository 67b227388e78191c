package se.obmevo.fx.menu;

import javafx.scene.control.MenuItem;
import javafx.stage.Stage;

/** 
 * Menu item for a Stage that shows the Stage and
 * brings it to the front when activated.
 */
public class StageMenuItem extends MenuItem {

    /**
     * The item's text is bound to the stage title, so retitling the stage relabels the menu item.
     */
    private Stage mstage;

    public StageMenuItem(Stage stage) {
        mstage = stage;
        textProperty().bind(stage.titleProperty());
        // show() comes before toFront() so that a hidden stage is first displayed and then raised.
        setOnAction(evt -> {
            mstage.show();
            mstage.toFront();
        });
    }
}
