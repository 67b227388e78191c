/*
 * Swing combo box whose paintComponent fills its own background shape before the standard
 * painting. Each paint derives the shape from the current size: a rounded rectangle with a corner
 * arc of half the shorter side, or a circle when mfCircle is set. The shape is filled with the
 * background color. Standard combo box painting then draws on top, except on OS X. updateUI
 * reapplies the color defaults after the look and feel is reinstalled.
 */
package se.obmevo.ux;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.util.Vector;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.LookAndFeel;

import se.obmevo.core.LUtil;

/**
 * obmevo jcombobox!
 *
 */
public class L19ComboBox<E> extends JComboBox<E> {
	
	private static final long serialVersionUID 	= 1L;

	/**
	 * Ctr!
	 */
	public L19ComboBox() {
		super();
		init();
	}
	
	/**
	 * Ctr!
	 * @param aModel
	 */
	public L19ComboBox(ComboBoxModel<E> aModel) {
		super(aModel);
		init();
	}
	
	/**
	 * Ctr!
	 * @param items
	 */
	public L19ComboBox(E[] items) {
		super(items);
		init();
	}
	
	/**
	 * Ctr!
	 * @param items
	 */
	public L19ComboBox(Vector<E> items) {
		super(items);
		init();
	}
	
	/**
	 * inits. 
	 */
	private void init() {
	}
	
	private Rectangle2D mrect;
	private Rectangle mrectIcon;
	private FontMetrics mfm;
	
	
	private Area marea;
	private float miTmpX;
	private float miTmpY;
	private float miTmpW;
	private float miTmpH;
	private float miTmpA;
	
	
	/**
	 * Fills the rounded (or circular) background, then paints the combobox unless on OS X.
	 */
	@Override
	public void paintComponent(Graphics g) {
		Graphics2D g2 							= (Graphics2D)g;
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, 
                			RenderingHints.VALUE_ANTIALIAS_ON);
		g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, 
                			RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

		//shape
		miTmpX 	 	= 0;
		miTmpY		= 0;
	  	// Subtracting one keeps the right and bottom edges on the last pixel column and row
	  	// instead of one past them.
	  	miTmpW		= getWidth()  - 1;
    	miTmpH		= getHeight() - 1;
	  	// In circle mode the diameter is the shorter side, so a 120x30 component gets a 29x29
	  	// circle anchored at the top left.
	  	if(mfCircle){
	    	miTmpW 	= Math.min(miTmpW, miTmpH);
	    	miTmpH 	= miTmpW;	
	  	}
    	// The arc is half the shorter side, so a 99x29 box gets a corner arc of 14.5.
    	miTmpA  	= (float)(Math.min(miTmpW, miTmpH) * 1.0d/2d);
    	marea 		= new Area(mfCircle 
								  ? new Ellipse2D.Float(miTmpX, miTmpY, miTmpW - miTmpX, miTmpH - miTmpY)
								  : new RoundRectangle2D.Float(miTmpX, miTmpY, miTmpW - miTmpX, miTmpH - miTmpY, 
												  				miTmpA, miTmpA));
		//background
		if (getBackground() != null){
			g2.setColor(getBackground());
			g2.fill(marea);
		} 
		// On OS X only the filled shape is drawn.
		if(!LUtil.OSX)super.paintComponent(g);
	}
	
	@Override
	public void updateUI(){
		super.updateUI(); 
	    // This runs after super.updateUI because that call reinstalls the look and feel defaults
	    // this line builds on.
	    LookAndFeel.installColors(this, "", "ComboBox.buttonForeground"); 
	}
	
	private boolean mfIgnore = false;
	private HSLColor mclrTmp;
	/**
	 * This starts false, so the rounded rectangle is the default shape.
	 */
	private boolean mfCircle = false;
	private int miIconW;
	private int miIconH;
	private String mstrIconKey;
	private String mstrFontResource;
	private Color mclrBGSet;
	private Color mclrFGSet;
	private Color mclrFrameSet;
	private Float mfArc;
}
