/*
 * Checks on the FX thread that a StageMenuItem takes its text from its stage's title and tracks
 * later title changes. It also checks that firing the item shows the hidden stage. The stage is
 * closed at the end of the same block.
 */
package se.obmevo.fx.menu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static se.obmevo.fx.FXTestSupport.run;

import javafx.scene.Scene;
import javafx.scene.layout.StackPane;
import javafx.stage.Stage;

import org.junit.jupiter.api.Test;

class StageMenuItemTest
{
	/** Job 8: the item follows the stage title and shows the stage when fired. */
	@Test
	void itemShowsItsStage()
	{
		run(() ->
		{
			Stage stage = new Stage();
			stage.setScene(new Scene(new StackPane(), 100, 50));
			stage.setTitle("Editor");
			StageMenuItem item = new StageMenuItem(stage);
			assertEquals("Editor", item.getText());
			// A later title change reaches the item's text at once, so the text follows the title
			// instead of copying it once.
			stage.setTitle("Viewer");
			assertEquals("Viewer", item.getText());
			// The stage is still hidden here, which shows that firing the item, not creating it,
			// opens the stage.
			assertFalse(stage.isShowing());
			item.fire();
			assertTrue(stage.isShowing());
			stage.close();
		});
	}
}
