/*
 * Swing component for a progress bar whose state is kept in JavaFX properties, each created on
 * first access and wired to repaint on change. Painting is left to the UI delegate found under the
 * class ID. The static block registers the delegate defaults before any instance calls updateUI.
 * Min, max and value stay ordered: moving one bound past the other drags that bound and the value
 * along, and setValue ignores values outside the range. Circular and vertical exclude each other,
 * so setting one true clears the other.
 */
package se.obmevo.fx;

import java.awt.Color;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyDoubleProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ChangeListener;

import javax.swing.JComponent;
import javax.swing.LookAndFeel;
import javax.swing.UIManager;
import javax.swing.plaf.UIResource;

/**
 * L19 progress bar.
 * L19Progress bar is based on javax.swing.JComponent so the bar can be used both in swing and java fx world.
 * 
 * Use
 * <ul>
 * <li>ReadOnlyDoubleProperty valueProperty (\ setValue)</li>
 * <li>DoubleProperty minProperty (\ setMinimum)</li>
 * <li>DoubleProperty maxProperty (\ setMaximum)</li>
 * <li>BooleanProperty indeterminateProperty (\ setIndeterminate)</li>
 * </ul>
 * To adjust behaviour
 * <ul>
 * <li>BooleanProperty circularProperty (circular and true will set vertical to false)</li>
 * <li>BooleanProperty verticalProperty (default = horizontal, vertical and true will set circular to false)</li>
 * <li>setTrackArc</li>
 * <li>setTrackSize</li>
 * </ul>
 * For look and feel set:
 * <ul>
 * <li>setTrackBackground</li>
 * <li>setTrackValueColor</li>
 * <li>setUnit</li>
 * </ul>
 */
public class L19ProgressBar extends JComponent
{
	private static final long serialVersionUID = 1L;
	/**
	 * Key under which UIManager.getUI looks up this component's delegate; getUIClassID returns it.
	 */
	private static final String uiClassID = "L19ProgressBarUI";
	static
	{
		// Runs once when the class loads, before the constructor's updateUI asks UIManager for the
		// delegate.
		L19ProgressBarUI.installUIDefaults();
	}
	
	private BooleanProperty mpropIndeterminate;
	private DoubleProperty mpropTrackArc;
	private BooleanProperty mpropCircular;
	private BooleanProperty mpropVertical;
	private DoubleProperty mpropTrackSize;
	private DoubleProperty mpropMin;
	private DoubleProperty mpropMax;
	private DoubleProperty mpropProgress;
	private StringProperty mpropUnit;
	
	private ObjectProperty<Color> mpropTrackBackground;
	private ObjectProperty<Color> mpropTrackValueColor;
	private ObjectProperty<Color> mpropTextForeground;
	
	public L19ProgressBar()
	{
		super();
		
		// Installs the UI delegate, the track colors and the font from the UIManager defaults.
		updateUI();
	}
	
	public BooleanProperty circularProperty()
	{
		if(mpropCircular==null)
		{
			mpropCircular = new SimpleBooleanProperty(this, "circular", false);
            mpropCircular.addListener((o, oldV, newV) ->
			{
				// Only turning circular on clears vertical; turning it off leaves vertical as it
				// is. The vertical listener then sees false and does not call setCircular, so the
				// two listeners do not loop.
				if(newV)
				{
					setVertical(false);
				}
				repaint();
			});
		}
		return mpropCircular;
	}
	
	public double getMaxValue()
	{
		return maxProperty().get();
	}

	public double getMinValue()
	{
		return minProperty().get();
	}
	
	public double getTrackArc()
	{
		return trackArcProperty().get();
	}
	
	public Color getTrackBackground()
	{
		return trackBackgroundProperty().get();
	}
	
	public double getTrackSize()
	{
		return trackSizeProperty().get();
	}
	
	public Color getTrackValueColor()
	{
		return trackValueColorProperty().get();
	}

	@Override
	public String getUIClassID()
	{
		return uiClassID;
	}

	public String getUnit()
	{
		return unitProperty().get();
	}
	
	public double getValue()
	{
		return valueProperty().get();
	}
	
	public BooleanProperty indeterminateProperty()
	{
		if(mpropIndeterminate==null)
		{
			mpropIndeterminate = new SimpleBooleanProperty(this, "indeterminate", false);
            mpropIndeterminate.addListener((o, oldV, newV) -> repaint());
		}
		return mpropIndeterminate;
	}
	
	public boolean isCircular()
	{
		return circularProperty().get();
	}
	
	public boolean isIndeterminate()
	{
		return indeterminateProperty().get();
	}

	public boolean isVertical()
	{
		return verticalProperty().get();
	}
	
	public DoubleProperty maxProperty()
	{
		if(mpropMax==null)
		{
			mpropMax = new SimpleDoubleProperty(this, "max value", 100d);
            mpropMax.addListener((o, oldV, newV) ->
			{
				// Clamp the minimum before the value, so setValue does not reject the new maximum
				// for lying below the old minimum.
				if (getMinValue() > newV.doubleValue())
				{
					minProperty().set(newV.doubleValue());
				}
				// Example: with min 0 and value 80, setting max to 50 leaves min alone, and
				// because 80 > 50 the value becomes 50.
				if(getValue() > newV.doubleValue())
				{
					setValue(newV.doubleValue());
				}
				repaint();
			});
		}
		return mpropMax;
	}
	
	public DoubleProperty minProperty()
	{
		if(mpropMin==null)
		{
			mpropMin = new SimpleDoubleProperty(this, "min value", 0d);
            mpropMin.addListener((o, oldV, newV) ->
			{
				// Example: with min 0, max 100 and value 80, setting min to 120 first raises max
				// to 120, and its listener finds nothing to clamp. The value then becomes 120.
				// Raising max first matters, because setValue would otherwise reject 120 as above
				// the old max of 100.
				if (getMaxValue() < newV.doubleValue())
				{
					maxProperty().set(newV.doubleValue());
				}
				if(getValue() < newV.doubleValue())
				{
					setValue(newV.doubleValue());
				}
				repaint();
			});
		}
		return mpropMin;
	}

	public void setCircular(boolean f)
	{
		circularProperty().set(f);
	}
	
	public void setIndeterminate(boolean f)
	{
		indeterminateProperty().set(f);
	}
	
	public void setMaximum(double d)
	{
		maxProperty().set(d);
	}

	public void setMinimum(double d)
	{
		minProperty().set(d);
	}
	
	public void setTrackArc(double d)
	{
		trackArcProperty().set(d);
	}

	public void setTrackBackground(Color clr)
	{
		trackBackgroundProperty().set(clr);
	}
	
	public void setTrackSize(double d)
	{
		trackSizeProperty().set(d);
	}
	
	public void setTrackValueColor(Color clr)
	{
		trackValueColorProperty().set(clr);
	}

	public void setUnit(String str)
	{
		unitProperty().set(str);
	}
	
	public void setValue(double d)
	{
		// Out-of-range values are dropped, not clamped: with a range of 0 to 100, setValue(150)
		// leaves the value unchanged. NaN fails both tests and is dropped as well.
		if(d >= getMinValue() && d <= getMaxValue())
		{
			valuePropertyImpl().set(d);
		}
	}

	/**
	 * Reports no foreground color, whatever updateUI installed through installColorsAndFont.
	 */
	@Override
	public Color getForeground()
	{
		return null;
	}

	public void setVertical(boolean f)
	{
		verticalProperty().set(f);
	}

	private DoubleProperty trackArcProperty()
	{
		if(mpropTrackArc==null)
		{
			mpropTrackArc = new SimpleDoubleProperty(this, "track arc", 16d);
            mpropTrackArc.addListener((o, oldV, newV) -> repaint());
		}
		return mpropTrackArc;
	}
	
	private ObjectProperty<Color> trackBackgroundProperty()
	{
		if(mpropTrackBackground==null)
		{
			// Starts as null so that updateUI fills it from the UIManager defaults.
			mpropTrackBackground = new SimpleObjectProperty<>(this, "track color", null);
            mpropTrackBackground.addListener((o, oldV, newV) -> repaint());
		}
		return mpropTrackBackground;
	}
	
	private DoubleProperty trackSizeProperty()
	{
		if(mpropTrackSize==null)
		{
			mpropTrackSize = new SimpleDoubleProperty(this, "track size", 16d);
            mpropTrackSize.addListener((o, oldV, newV) -> repaint());
		}
		return mpropTrackSize;
	}
	
	private ObjectProperty<Color> trackValueColorProperty()
	{
		if(mpropTrackValueColor==null)
		{
			mpropTrackValueColor = new SimpleObjectProperty<>(this, "track value color", null);
            mpropTrackValueColor.addListener((o, oldV, newV) -> repaint());
		}
		return mpropTrackValueColor;
	}
	
	private StringProperty unitProperty()
	{
		if(mpropUnit==null)
		{
			mpropUnit = new SimpleStringProperty(this, "unit", "%");
            mpropUnit.addListener((o, oldV, newV) -> repaint());
		}
		return mpropUnit;
	}
	
	@Override
	public void updateUI()
	{
		setUI(UIManager.getUI(this));
		
		Color clr = getTrackBackground();
		// Only a null or UIResource color is replaced. A color set by the caller survives a
		// look-and-feel change, while a default color is refreshed.
		if(clr==null || clr instanceof UIResource)
		{
			setTrackBackground(UIManager.getColor("L19ProgressBar.trackBackground"));
		}

		clr = getTrackValueColor();
		if(clr==null || clr instanceof UIResource)
		{
			setTrackValueColor(UIManager.getColor("L19ProgressBar.trackValueColor"));
		}
		
		// Background, foreground and font for the standard JComponent slots, which LookAndFeel
		// sets only where the current value is null or a UIResource.
		LookAndFeel.installColorsAndFont(this,
			"L19ProgressBar.background",
			"L19ProgressBar.foreground",
			"L19ProgressBar.font");
	}

	/**
	 * Read-only view, so callers must go through setValue and its range check; the writable
	 * property stays private.
	 */
	public ReadOnlyDoubleProperty valueProperty()
	{
		return valuePropertyImpl();
	}
	
	private DoubleProperty valuePropertyImpl()
	{
		if(mpropProgress==null)
		{
			mpropProgress = new SimpleDoubleProperty(this, "progress", 0d);
            mpropProgress.addListener((o, oldV, newV) -> repaint());
		}
		return mpropProgress;
	}
	
	public BooleanProperty verticalProperty()
	{
		if(mpropVertical==null)
		{
			mpropVertical = new SimpleBooleanProperty(this, "vertical", false);
            mpropVertical.addListener((o, oldV, newV) ->
			{
				if(newV)
				{
					setCircular(false);
				}
				repaint();
			});
		}
		return mpropVertical;
	}
}
