/*
 * Spinner over a list of consecutive integers from iMin to iMax that the user can also type into.
 * The converter parses typed text and falls back to the current value when the text cannot be
 * used. When fAddOwnValues is set, an editor action handler runs the same converter, appends any
 * number not yet in the list and then selects it.
 */
package se.obmevo.fx;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.control.Spinner;
import javafx.scene.control.SpinnerValueFactory;
import javafx.util.StringConverter;

public class EditableIntegerSpinner extends Spinner<Integer>
{
	public EditableIntegerSpinner(int iMin, int iMax, boolean fAddOwnValues)
	{
		super();
		
		setEditable(true);
		
		ObservableList<Integer> items = FXCollections.observableArrayList();
		// Both bounds are inclusive, so iMin=1 and iMax=5 give 1,2,3,4,5, and an iMin greater than
		// iMax leaves the list empty.
		for(int i=iMin; i<=iMax; i++)
		{
			items.add(i);
		}
		SpinnerValueFactory<Integer> valueFactory = new SpinnerValueFactory.ListSpinnerValueFactory(items);
		
		valueFactory.setConverter(new StringConverter<Integer>()
		{
			@Override
			public String toString(Integer object)
			{
				return "" + object; 
			}
			
			@Override
			public Integer fromString(String string)
			{
				// Non-numeric text, and without fAddOwnValues a value outside the list (which the
				// list value factory would add), keeps the current value.
				try
				{
					Integer iValue = Integer.parseInt(string);
					if (fAddOwnValues || items.contains(iValue))
						return iValue;
				} catch (NumberFormatException e)
				{
				}
				return getValue();
			}
		});
		
		setValueFactory(valueFactory);
		
		if(fAddOwnValues)
		{
			// Typed values not yet in the list are added to it
			getEditor().setOnAction(evt ->
			{
				String text = getEditor().getText();
				SpinnerValueFactory.ListSpinnerValueFactory<Integer> vf = (SpinnerValueFactory.ListSpinnerValueFactory<Integer>) getValueFactory();
				StringConverter<Integer> converter = vf.getConverter();
				Integer enterValue = converter.fromString(text);
				if(!vf.getItems().contains(enterValue))
				{
					// The new number goes at the end, so with 1..5, typing 0 gives 1,2,3,4,5,0 and
					// the list is no longer in order.
					vf.getItems().add(enterValue);
					vf.setValue(enterValue);
				}
				else
				{
					vf.setValue(enterValue);
				}
			});
		}
	}
}
