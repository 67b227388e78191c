/*
 * Table skin that always reports zero items, so the table draws its column header and no rows; it
 * also exposes the header row through a public getTableHeaderRow.
 */
package se.obmevo.fx.skin;

import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.skin.TableHeaderRow;
import javafx.scene.control.skin.TableViewSkinBase;

public class HeaderOnlyTableSkin<T> extends TableViewSkinBase<T, T, TableView<T>, TableRow<T>, TableColumn<T,?>> {
 
    public HeaderOnlyTableSkin(TableView<T> tableView) {
        super(tableView);
    }

    @Override
    public int getItemCount() {
        return 0;
    }

    @Override
    public TableHeaderRow getTableHeaderRow() {
        return super.getTableHeaderRow();
    }
    
}
