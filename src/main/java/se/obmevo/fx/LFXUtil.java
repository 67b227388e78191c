/*
 * Static JavaFX helpers for the UI: they build styled icon panes, day and month labels, pop-overs
 * and backgrounds, check and mark compulsory inputs, cross-fade a BorderPane's center, and do
 * clamping and alignment arithmetic. The image map and the compulsory decoration are created on
 * first use and then shared by every caller. addImage stores a path that getImage later replaces
 * with the loaded Image. LEFT_MOUSE_PRESSED only follows the mouse after init has been called with
 * the stage. Icon panes carry their sizes as inline style properties, which sizeIcon and
 * resetIconPane later rewrite.
 */
package se.obmevo.fx;

import java.awt.MouseInfo;
import java.awt.Point;
import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import javafx.animation.FadeTransition;
import javafx.application.Platform;
import javafx.collections.ObservableList;
import javafx.css.PseudoClass;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Bounds;
import javafx.geometry.HPos;
import javafx.geometry.Insets;
import javafx.geometry.Point2D;
import javafx.geometry.VPos;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.Tab;
import javafx.scene.control.TextInputControl;
import javafx.scene.image.Image;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.CornerRadii;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.scene.text.Text;
import javafx.scene.text.TextBoundsType;
import javafx.stage.Stage;
import javafx.util.Duration;

import org.controlsfx.control.PopOver;
import org.controlsfx.control.decoration.Decoration;
import org.controlsfx.control.decoration.Decorator;

import se.obmevo.util.CommonUtil;
import se.obmevo.util.LogUtil;

public class LFXUtil {
    public static final PseudoClass PSEUDO_CLASS_COMPULSORY_VALUE_MISSING = 
            PseudoClass.getPseudoClass("compulsory-value-missing");
	/**
	 * Maps an image key to either a resource path string, as stored by addImage, or the Image that
	 * getImage loaded from it; getImages creates it lazily.
	 */
	private static Map<String, Object> mmapImage;
	
    /**
     * A Text that is never displayed and is used only to read the default property values below.
     */
    private static final Text helper = new Text();

    // Default values of a freshly created Text
    static final double     DEFAULT_WRAPPING_WIDTH = helper.getWrappingWidth();
    static final double     DEFAULT_LINE_SPACING = helper.getLineSpacing();
    static final String     DEFAULT_TEXT = helper.getText();
    static final TextBoundsType DEFAULT_BOUNDS_TYPE = helper.getBoundsType();
    
    public static final float DEFAULT_ROUND_BUTTON_SIZE = 22f;
    /**
     * Icons leave a margin inside the button: 22 - 6 gives 16, and 16 - 4 gives 12 for the small
     * button.
     */
    public static final int DEFAULT_ROUND_BUTTON_ICON_SIZE = (int)DEFAULT_ROUND_BUTTON_SIZE - 6;
    public static final float DEFAULT_SMALL_ROUND_BUTTON_SIZE = 16f;
    public static final int DEFAULT_SMALL_ROUND_BUTTON_ICON_SIZE = (int)DEFAULT_SMALL_ROUND_BUTTON_SIZE - 4;
    
    // Updated by the mouse filters registered in init(Stage)
    public static boolean LEFT_MOUSE_PRESSED;

    /**
     * A single instance, created by getDecorationCompulsory, so that contains and removeDecoration
     * find the same object that was added.
     */
    private static Decoration mdecorationCompulsory;
    
	/**
	 * Replaces any previous entry for the key, including an Image that was already loaded, so the
	 * next getImage loads from the new path.
	 */
	public static final void addImage(String strIconKey, String strPath) {
		getImages().put(strIconKey, strPath);
	}

    /**
     * Lowers the size from fontSize in steps of 0.005 points, keeping the font name, until the
     * layout width fits MAX_WIDTH or the size reaches zero. The starting size is the argument, not
     * the text's current size, and nothing changes if the text already fits. Each step builds a
     * new Font, so a large overflow costs many iterations: a 1-point reduction takes 200 steps.
     */
    public static final void adjustTextSize(Text TEXT, double MAX_WIDTH, double fontSize) {
        String FONT_NAME = TEXT.getFont().getName();
        
        while (TEXT.getLayoutBounds().getWidth() > MAX_WIDTH && fontSize > 0) {
            fontSize -= 0.005;
            
            TEXT.setFont(new Font(FONT_NAME, fontSize));
        }
    }
    
    /**
     * A null or empty text fails before trim is reached; text of only spaces, such as "   ", fails
     * after trimming.
     */
    public static boolean checkCompulsory(TextInputControl node) {
        boolean fInputOK = 
                !node.textProperty().isEmpty().get() && node.textProperty().get().trim().length() > 0;
        
        return fInputOK;
    }

    /**
     * Passes whenever any item is selected, whatever its value.
     */
    public static boolean checkCompulsory(ComboBox<?> node) {
        boolean fInputOK = !(node.getSelectionModel().isEmpty());
        
        return fInputOK;
    }

    /**
     * Compares through doubleValue and returns the bound object itself when out of range, so
     * clamp(0, 10, 12) returns 10 and clamp(0, 10, 5) returns 5.
     */
    public static final <T extends Number> T clamp(T MIN, T MAX, T VALUE) {
        if (VALUE.doubleValue() < MIN.doubleValue())
            return MIN;
        if (VALUE.doubleValue() > MAX.doubleValue())
            return MAX;
        
        return VALUE;
    }
    
    /**
     * For width 100 and content 40, CENTER gives 30 and RIGHT gives 60; LEFT or null gives 0, and
     * content wider than width gives a negative offset.
     */
    public static double computeXOffset(double width, double contentWidth, HPos hpos) {
        if (hpos == null) return 0;
        switch (hpos) {
            case LEFT:   return 0;
            case CENTER: return (width - contentWidth)/2;
            case RIGHT:  return width - contentWidth;
            default:     return 0;
        }
    }

    /**
     * Works like computeXOffset, but vertically; BASELINE is placed like TOP.
     */
    public static double computeYOffset(double height, double contentHeight, VPos vpos) {
        if (vpos == null) return 0;
        switch (vpos) {
            case TOP:    return 0;
            case CENTER: return (height - contentHeight)/2;
            case BOTTOM: return height - contentHeight;
            case BASELINE: return 0;
            default:     return 0;
        }
    }

	/**
	 * Scales AWT alpha from 0-255 to 0-1: 255 gives 1.0 and 128 gives about 0.502.
	 */
	public static Color convertColor(java.awt.Color clr) {
		return Color.rgb(clr.getRed(), clr.getGreen(), clr.getBlue(), clr.getAlpha() * 1f / 255);
	}

	/**
	 * The icon defaults to three quarters of the area, truncated, so an area of 22 gives an icon
	 * of 16.
	 */
	public static StackPane createCircleIconPane(int iAreaSize, String...styleClass) {
	    return createCircleIconPane(iAreaSize, (int)(iAreaSize * 0.75), styleClass); 
	}
	
    /**
     * Pane and inner region get the same style classes so CSS can target either one; the sizes go
     * in as inline style properties, as sizeIcon also writes them.
     */
    public static StackPane createCircleIconPane(int iAreaSize, int iIconSize, String...styleClass) {
        StackPane          pnlGraphic = new StackPane();
        
        pnlGraphic.getStyleClass().addAll("b-icon", "circle-icon");
        
        pnlGraphic.getStyleClass().addAll(styleClass);
        
        Region region = new Region();
        region.getStyleClass().add("graphic");
        region.getStyleClass().addAll(styleClass);

        pnlGraphic.setStyle("icon-size: " + iAreaSize + ";");
        region.setStyle("icon-graphic-size: " + iIconSize + ";");
    
        pnlGraphic.getChildren().add(region);
        
        return pnlGraphic;
    }

    /**
     * iDay uses Calendar.DAY_OF_WEEK numbering, where 1 is Sunday; the date falls in the current
     * week and is formatted with the pattern "EEE".
     */
    public static final Label createDayLabel(int iDay) {
        Label  lbl = new Label();
        lbl.getStyleClass().addAll("weekday-label", "weekday-" + iDay);
        
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.DAY_OF_WEEK, iDay);
        
        lbl.setText(CommonUtil.getTime(cal.getTime(), "EEE"));
        
        return lbl;
    }

    public static StackPane createIconPane(int iAreaSize, String...styleClass) {
        return createIconPane(iAreaSize, (int)(iAreaSize * 0.75), styleClass); 
    }

    /**
     * Unlike createCircleIconPane, this sizes through sizeIcon, which writes the sizes as doubles,
     * so 22 becomes "22.0".
     */
    public static StackPane createIconPane(int iAreaSize, int iIconSize, String...styleClass) {
        StackPane          pnlGraphic = new StackPane();
        
        pnlGraphic.getStyleClass().addAll("b-icon");
        
        pnlGraphic.getStyleClass().addAll(styleClass);
        
        Region region = new Region();
        region.getStyleClass().add("graphic");
        region.getStyleClass().addAll(styleClass);

        pnlGraphic.getChildren().add(region);
    
        sizeIcon(pnlGraphic, iAreaSize, iIconSize);
        
        return pnlGraphic;
    }

    public static final Label createMonthLabel(int iMonth) {
        Label  lbl = new Label();
        lbl.getStyleClass().addAll("month-label", "month-" + iMonth);
        
        Calendar cal = Calendar.getInstance();
        // The month is zero-based as in Calendar, so 0 gives January. The day is set to the first
        // so that setting the month cannot roll over into the next month.
        cal.set(Calendar.DAY_OF_MONTH, 1);
        cal.set(Calendar.MONTH, iMonth);
        
        lbl.setText(CommonUtil.getTime(cal.getTime(), "MMM"));
        
        return lbl;
    }

    /**
     * An LPopOver is used so the pop-over also hides when its owner window hides or is asked to
     * close; the click that auto-hides it is consumed.
     */
    public static PopOver createPopOver(boolean fDetachable) {
        PopOver pop = new LPopOver();
        
        pop.setAutoHide(true);
        pop.setConsumeAutoHidingEvents(true);
        pop.setDetachable(fDetachable);
        pop.setDetached(false);
        pop.setAnimated(true);
        pop.setHeaderAlwaysVisible(fDetachable);
        
        return pop;
    }
    
    /**
     * Fades out the current center and swaps in pnlTo only in the finished handler, so the old
     * node stays in place during its fade and is left at opacity 0. With no current center, pnlTo
     * fades in and is set at once; with neither, nothing happens.
     */
    public static void crossFade(
    		BorderPane parent, Node pnlTo, long lOutMillis, long lInMillis) {
    	FadeTransition ftOut = null;
    	
    	if (parent.getCenter() != null) {
    		ftOut = new FadeTransition(Duration.millis(lOutMillis), parent.getCenter());
    		ftOut.setFromValue(1);
    		ftOut.setToValue(0);
    	}
    	
    	if (ftOut != null) {
			ftOut.setOnFinished(new EventHandler<ActionEvent>() {
				/* (non-Javadoc)
				 * @see javafx.event.EventHandler#handle(javafx.event.Event)
				 */
				@Override
				public void handle(ActionEvent event) {
		    		FadeTransition ftIn = new FadeTransition(Duration.millis(lInMillis), pnlTo);
		    		
		    		ftIn.setFromValue(0);
		    		ftIn.setToValue(1);
		    		
		    		ftIn.play();
		    		
		    		parent.setCenter(pnlTo);
				}
			});
    		ftOut.play();
    	} else if (pnlTo != null) {
    		FadeTransition ftIn = new FadeTransition(Duration.millis(lInMillis), pnlTo);
    		
    		ftIn.setFromValue(0);
    		ftIn.setToValue(1);
    		
    		ftIn.play();
    		
    		parent.setCenter(pnlTo);
    	}
    	
    	ftOut = null;
    }

    /**
     * The add or remove runs later on the FX thread through runLater, so the change may not show
     * right after return; the contains checks stop the shared decoration from being added twice or
     * removed when absent.
     */
    public static void decorateCompulsory(Node node, boolean fError) {
        if (!fError && Decorator.getDecorations(node) != null && 
                Decorator.getDecorations(node).contains(getDecorationCompulsory())) {
            System.out.println("Node " + node.getStyleClass().contains("name-field"));
        }
        
        Platform.runLater(() -> {
            
            if (fError) {
                if (Decorator.getDecorations(node) == null || 
                        !Decorator.getDecorations(node).contains(getDecorationCompulsory())) {
                    Decorator.addDecoration(node, getDecorationCompulsory());
                }
            } else if (Decorator.getDecorations(node) != null && 
                    Decorator.getDecorations(node).contains(getDecorationCompulsory())) {
                Decorator.removeDecoration(node, getDecorationCompulsory());
            }
        });
    }
    
    /**
     * A tab gets a 12-pixel error icon as its graphic instead of a decoration; false clears any
     * graphic the tab had, including one set elsewhere.
     */
    public static void decorateCompulsory(Tab tab, boolean fError) {
        tab.setGraphic(fError ? createCircleIconPane(12, 12, "error") : null);
        
    }

    /**
     * Also unmanaged, so a disabled node takes no layout space instead of just being invisible.
     */
    public static void enableNode(Node NODE, boolean ENABLE) {
        NODE.setManaged(ENABLE);
        NODE.setVisible(ENABLE);
    }

    /**
     * Scans forward from start and returns -1 if no break character is at or after it.
     */
    private static int firstBreakCharIndex(String str, int start) {
        char[] chars = str.toCharArray();
        
        for (int i=start; i<chars.length; i++) {
            if (isPreferredBreakCharacter(chars[i])) {
                return i;
            }
        }
        
        return -1;
    }
    
    /**
     * A solid fill with square corners and no insets.
     */
    public static Background getBackground(Color clr) {
        return new Background(new BackgroundFill(clr, CornerRadii.EMPTY, Insets.EMPTY));
    }
    /**
     * Matches the exact runtime class, so subclasses of cls are not found; only direct children
     * are searched, and the first match or null is returned.
     */
    public static <E> E getChildOfClass(Parent parent, Class<E> cls) {
        ObservableList<Node> lst = parent.getChildrenUnmodifiable();
        
        for (Node node : lst) {
            if (node.getClass().equals(cls)) {
                return (E)node;
            }
        }
        
        return null;
    }
    
    /**
     * A file that exists relative to the working directory becomes a file: URL, with backslashes
     * turned into slashes and spaces into %20; otherwise the name is resolved on the system class
     * path.
     */
    public static String getCSS(String strCSSName) {
		File fileCSS = new File(strCSSName);

		if (fileCSS.exists()) {
			String strName = fileCSS.getAbsolutePath()
					.replace("\\", "/").replace(" ", "%20");

			return "file:" + strName;
		}

		return ClassLoader.getSystemResource(strCSSName).toExternalForm();
    }

    private static Decoration getDecorationCompulsory() {
        if (mdecorationCompulsory == null ) {
            mdecorationCompulsory = new PseudoClassDecoration(
                    PSEUDO_CLASS_COMPULSORY_VALUE_MISSING);
        }
        
        return mdecorationCompulsory;
    }
    
    /**
     * A cached Image returns at once. A stored path is resolved through the system class loader,
     * and on success the Image replaces the path in the map so later calls skip loading. An
     * unknown key, a missing resource or a failed load returns null; a failure is logged as a
     * warning and leaves the path in place for another try.
     */
    public static Image getImage(String strImageKey) {
    	Object obj = getImages().get(strImageKey);
    	Image img = null;
    	
    	if (obj != null && obj instanceof Image) {
    		img = (Image)obj;
    	} else if (obj != null) {
    		try {
				URL urlImage = ClassLoader.getSystemResource(obj.toString());
				
				if (urlImage != null) {
					img = new Image(urlImage.toString());
					
					getImages().put(strImageKey, img);
				}
			} catch (Exception e) {
				LogUtil.log(Level.WARNING, "Could not load image ", strImageKey, e);
			}
    	}
    	
    	obj = null;
    	
    	return img;
    }
    
    private static Map<String, Object> getImages() {
		if (mmapImage == null) {
			mmapImage = new HashMap<String, Object>();
		}
		
		return mmapImage;
	}

	/**
	 * Compares the pointer position with the node's local bounds converted to screen coordinates.
	 */
	public static boolean isMouseOver(Node node) {
		Point p = MouseInfo.getPointerInfo().getLocation();
		Bounds boundsInScreen = node.localToScreen(node.getBoundsInLocal());
		
		return boundsInScreen.contains(new Point2D(p.getX(), p.getY()));
	}

	/**
	 * Filters run before any node sees the event, so the flag follows every press and release
	 * inside the stage.
	 */
	public static final void init(Stage stage) {
		if (stage != null) {
			stage.addEventFilter(MouseEvent.MOUSE_PRESSED, event -> {
				LEFT_MOUSE_PRESSED = event.isPrimaryButtonDown();
			});

			stage.addEventFilter(MouseEvent.MOUSE_RELEASED, event -> {
				LEFT_MOUSE_PRESSED = event.isPrimaryButtonDown();
			});
		}
	}

    /**
     * Whitespace, period, colon and semicolon count as break points.
     */
    private static boolean isPreferredBreakCharacter(char ch) {
        if (Character.isWhitespace(ch)) return true;
        switch (ch) {
            case '.':
            case ':':
            case ';':
                return true;
            default:
                return false;
        }
    }

    /**
     * Scans backward from start down to 0; start must be below the string length.
     */
    private static int lastBreakCharIndex(String str, int start) {
        char[] chars = str.toCharArray();
        
        for (int i=start; i>=0; i--) {
            if (isPreferredBreakCharacter(chars[i])) {
                return i;
            }
        }
        
        return -1;
    }

    /**
     * Keeps the style classes whose names contain "icon-" or "-icon", such as b-icon and
     * circle-icon, and replaces the rest with styleClass. The first child is taken to be the
     * graphic region and gets "graphic" plus styleClass.
     */
    public static void resetIconPane(StackPane pnl, String...styleClass) {
        List<String> lstKeep = new ArrayList<String>();
        
        for (String strClass : pnl.getStyleClass()) {
            if (strClass.indexOf("icon-") != -1) {
                lstKeep.add(strClass);
            }
            if (strClass.indexOf("-icon") != -1) {
                lstKeep.add(strClass);
            }
        }
    
        pnl.getStyleClass().clear();
        pnl.getStyleClass().addAll(lstKeep);
        pnl.getStyleClass().addAll(styleClass);
        
        if (pnl.getChildren().size() > 0) {
            pnl.getChildren().get(0).getStyleClass().clear();
            pnl.getChildren().get(0).getStyleClass().add("graphic");
            pnl.getChildren().get(0).getStyleClass().addAll(styleClass);
        }
    }

    /**
     * Overwrites the whole inline style of the pane and of its first child.
     */
    public static void sizeIcon(StackPane pnlGraphic, double dAreaSize, double dIconSize) {
        pnlGraphic.setStyle("icon-size: " + dAreaSize + ";");
        
        if (pnlGraphic.getChildren().size() > 0) {
            pnlGraphic.getChildren().get(0).setStyle("icon-graphic-size: " + dIconSize + ";");
        }
    }
}
