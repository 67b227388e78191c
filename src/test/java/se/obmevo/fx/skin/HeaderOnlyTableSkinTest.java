/*
 * Gives a TableView with two columns and three items a HeaderOnlyTableSkin, then shows it. It
 * forces CSS and layout so the headers and any row cells exist. It then checks that the skin
 * reports no items, keeps both column headers, and leaves every row cell it creates empty.
 */
package se.obmevo.fx.skin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static se.obmevo.fx.FXTestSupport.run;

import javafx.scene.control.IndexedCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.stage.Stage;

import org.junit.jupiter.api.Test;

import se.obmevo.fx.FXTestSupport;

class HeaderOnlyTableSkinTest
{
	/** Job 8: a table with this skin shows its column headers and no rows. */
	@Test
	void skinShowsHeadersOnly()
	{
		run(() ->
		{
			TableView<String> table = new TableView<>();
			table.getColumns().add(new TableColumn<String, String>("Name"));
			table.getColumns().add(new TableColumn<String, String>("Size"));
			table.getItems().addAll("a", "b", "c");
			HeaderOnlyTableSkin<String> skin = new HeaderOnlyTableSkin<>(table);
			table.setSkin(skin);
			Stage stage = FXTestSupport.show(table, 300, 200);
			// applyCss and layout run at once, so the checks need no pulse.
			table.applyCss();
			table.layout();
			// The skin reports zero items even though the table holds three.
			assertEquals(0, skin.getItemCount());
			assertEquals(2, skin.getTableHeaderRow().getRootHeader().getColumnHeaders().size());
			// allMatch is also true when no row cells exist at all.
			assertTrue(table.lookupAll(".table-row-cell").stream()
				.allMatch(n -> ((IndexedCell<?>) n).isEmpty()));
			stage.close();
		});
	}
}
