/*
 * Checks StageUtil's registry of stages keyed by uid. With no factory nothing is made. With a
 * factory, a stage is made only when creation is asked for, takes the scene given on creation, and
 * is returned again for the same uid until it is hidden. The test also covers the primary stage
 * setting and a StageMenuItem that follows its stage's title and shows the stage when fired.
 */
package se.obmevo.fx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static se.obmevo.fx.FXTestSupport.fx;
import static se.obmevo.fx.FXTestSupport.run;

import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.stage.Stage;

import org.junit.jupiter.api.Test;

import se.obmevo.fx.menu.StageMenuItem;

class StageUtilTest
{
	@Test
	void stagesComeFromTheFactoryByUidAndMenuItemsFollowThem()
	{
		run(() -> StageUtil.setStageFactory(null));
		// Without a factory, even a request that allows creation returns null.
		assertNull(fx(() -> StageUtil.getStage("uid-editor", true, null)));
		run(() -> StageUtil.setStageFactory(v -> new Stage()));
		// With a factory, false means lookup only, and nothing is registered yet.
		assertNull(fx(() -> StageUtil.getStage("uid-editor", false, null)));
		Scene scene = fx(() -> new Scene(new Label("editor")));
		Stage stage = fx(() -> StageUtil.getStage("uid-editor", true, scene));
		assertSame(scene, fx(stage::getScene));
		// A second request with create set and no scene returns the registered stage, not a new
		// one.
		assertSame(stage, fx(() -> StageUtil.getStage("uid-editor", true, null)));
		assertSame(stage, fx(() -> StageUtil.getStages().get("uid-editor")));
		run(() -> StageUtil.setPrimaryStage(stage));
		assertSame(stage, StageUtil.getPrimaryStage());

		// The menu item's text follows the stage's title; firing it shows the stage.
		StageMenuItem item = fx(() -> new StageMenuItem(stage));
		run(() -> stage.setTitle("Editor"));
		assertEquals("Editor", fx(item::getText));
		run(() -> stage.setTitle("Editor - file.txt"));
		assertEquals("Editor - file.txt", fx(item::getText));
		run(item::fire);
		assertTrue(fx(stage::isShowing));

		// Hiding the stage drops it from the registry; the next request makes a new one.
		run(stage::hide);
		assertFalse(fx(() -> StageUtil.getStages().containsKey("uid-editor")));
		assertFalse(fx(() -> StageUtil.getStage("uid-editor", true, null) == stage));
		// Clears the static primary stage so later tests do not see this one.
		run(() -> StageUtil.setPrimaryStage(null));
	}
}
