/*
 * Skin for a time field whose text is laid out as HH:MM or HH:MM:SS, with digit groups at
 * positions 0-1, 3-4 and 6-7. The caret position picks the active group; a translucent rectangle
 * is drawn behind that group while the field is focused. A mouse wheel over the focused field
 * steps the active group through a Calendar, so overflow carries into higher fields, then rewrites
 * every group with zero padding. Hit testing is adjusted by measuring text from the start of the
 * caret's group.
 */
package se.obmevo.fx.skin;

import java.util.Calendar;

import javafx.geometry.Rectangle2D;
import javafx.scene.control.TextField;
import javafx.scene.control.skin.TextFieldSkin;
import javafx.scene.input.ScrollEvent;
import javafx.scene.layout.Pane;
import javafx.scene.paint.Color;
import javafx.scene.shape.Path;
import javafx.scene.shape.Rectangle;
import javafx.scene.text.HitInfo;
import javafx.scene.text.Text;

import se.obmevo.fx.TimeTextField;

public class TimeTextFieldSkin extends TextFieldSkin {
	private Pane mpnlOpacity;
	private Rectangle mrectFocusGroup;

	public TimeTextFieldSkin(final TimeTextField control) {
		super(control);
		// Inserted at index 0 so the highlight is painted beneath the text.
		getChildren().add(0, getFocusGroupHighlight());

		control.addEventFilter(ScrollEvent.SCROLL, e -> {
			if(control.isFocused() == false) {
				return;
			}

			// One step per wheel notch; the toolkit reports a notch as a delta of about 40 pixels.
			int delta = (int)Math.signum(e.getDeltaY());
			String strCurrent = "";
			int iCalField = Calendar.MINUTE;
			switch(getCurrentGroup()) {
				case 0:
					iCalField = Calendar.HOUR_OF_DAY;
					break;
				case 1:
					iCalField = Calendar.MINUTE;
					// Alt steps by 15 and snaps to a quarter: at minute 07, up gives 15 - 7 = 8
					// (to 15) and down gives -15 + 8 = -7 (to 00).
					if(e.isAltDown()) {
						delta *= 15;
						if(control.getMinutes() % 15 != 0) {
							if(delta > 0) {
								delta -= (control.getMinutes() % 15);
							}
							else {
								delta = delta + (15 - (control.getMinutes() % 15));
							}
						}
					}
					break;
				case 2:
					iCalField = Calendar.SECOND;
					// Seconds step by 15 with Alt but are not snapped.
					if(e.isAltDown()) {
						delta *= 15;
					}
					break;
			}

			// Each replaceText moves the caret; it is put back so the next notch steps the same group.
			int iCaret = control.getCaretPosition();
			Calendar cal = Calendar.getInstance();
			cal.set(Calendar.HOUR_OF_DAY, control.getHours());
			cal.set(Calendar.MINUTE, control.getMinutes());
			cal.set(Calendar.SECOND, control.getSeconds());
			// Calendar.add carries into higher fields, e.g. 23:59 plus one minute yields 00:00
			// because the hour rolls over as well.
			cal.add(iCalField, delta);

			strCurrent = cal.get(Calendar.HOUR_OF_DAY) + "";
			if(strCurrent.length() < 2) {
				strCurrent = "0" + strCurrent;
			}
			// All groups are rewritten, since a carry can change fields other than the one
			// stepped.
			control.replaceText(0, 2, strCurrent);

			strCurrent = cal.get(Calendar.MINUTE) + "";
			if(strCurrent.length() < 2) {
				strCurrent = "0" + strCurrent;
			}
			control.replaceText(3, 5, strCurrent);

			// Seconds are written only when the text is longer than HH:MM.
			if(control.getLength() > 5) {
				strCurrent = cal.get(Calendar.SECOND) + "";
				if(strCurrent.length() < 2) {
					strCurrent = "0" + strCurrent;
				}
				control.replaceText(6, 8, strCurrent);
			}

			control.positionCaret(iCaret);
			// Consumed so the wheel does not also scroll an enclosing container.
			e.consume();
		});
	}

	/**
	 * Caret 0-2 maps to hours, 3-5 to minutes, anything later to seconds; a caret right after a
	 * group's last digit still counts as that group.
	 */
	private int getCurrentGroup() {
		switch(getSkinnable().getCaretPosition()) {
			case 0:
			case 1:
			case 2:
				return 0;
			case 3:
			case 4:
			case 5:
				return 1;
			default:
				return 2;
		}
	}

	@Override
	protected void layoutChildren(double x, double y, double w, double h) {
		super.layoutChildren(x, y, w, h);

		// The highlight exists only while focused; hiding it here means no bounds are computed
		// otherwise.
		getFocusGroupHighlight().setVisible(getSkinnable().isFocused());
		if(getFocusGroupHighlight().isVisible() == false) {
			return;
		}

		Rectangle2D caretBoundsS = null;
		Rectangle2D caretBoundsE = null;
		Path path = new Path();
		switch(getCurrentGroup()) {
			case 0:
				caretBoundsS = getCharacterBounds(0);
				caretBoundsE = getCharacterBounds(1);
				path.getElements().setAll(getRangeShape(0, 1));
				break;
			case 1:
				caretBoundsS = getCharacterBounds(3);
				caretBoundsE = getCharacterBounds(4);
				path.getElements().setAll(getRangeShape(3, 4));
				break;
			case 2:
				caretBoundsS = getCharacterBounds(6);
				caretBoundsE = getCharacterBounds(7);
				path.getElements().setAll(getRangeShape(6, 7));
				break;
		}

		// The rectangle spans from the first digit's left edge to the second digit's right edge,
		// with height from the range shape.
		getFocusGroupHighlight().relocate(caretBoundsS.getMinX(), caretBoundsS.getMinY());
		getFocusGroupHighlight().setWidth(caretBoundsE.getMaxX() - caretBoundsS.getMinX());
		getFocusGroupHighlight().setHeight(path.prefHeight(-1));
	}

	private Rectangle getFocusGroupHighlight() {
		if(mrectFocusGroup == null) {
			mrectFocusGroup = new Rectangle(20, 20);
			mrectFocusGroup.setArcWidth(5);
			mrectFocusGroup.setArcHeight(5);
			Color clr = Color.GREENYELLOW;
			// Same hue at half opacity so the digits stay readable through the highlight.
			clr = new Color(clr.getRed(), clr.getGreen(), clr.getBlue(), 0.5);
			mrectFocusGroup.setFill(clr);
			mrectFocusGroup.getStyleClass().add("focus-group");
		}
		return mrectFocusGroup;
	}

	@Override
	public HitInfo getIndex(final double x, final double y) {
		HitInfo hit = super.getIndex(x, y);
		int caretPosition = hit.getInsertionIndex();

		// Compute the real position (as if there were no formatting characters) so we can provide the correct x position to the actual control.
		String[] tokens = getSkinnable().getText().split(":");
		int iL = 0;
		int iRealPos = 0;
		int iM = tokens.length;
		for(int i = 0; i < iM; i++) {
			iL += tokens[i].length();
			if(caretPosition > iL)
				iRealPos = iL + 1;
			iL++;
		}

		// For "12:34" with a first hit at index 4, the group starts at 3, so the width of "3" is
		// measured and the second hit test uses x minus that width.
		Text theText = new Text(getSkinnable().getText().substring(iRealPos, caretPosition));
		theText.setFont(getSkinnable().getFont());
		double width = theText.getBoundsInLocal().getWidth();

		hit = super.getIndex(x - width, y);
		return hit;
	}
}
