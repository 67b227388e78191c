/*
 * Swing UI delegate that paints a progress bar as a ring segment, filled clockwise from twelve
 * o'clock in proportion to the bar's percent complete. installDefaults reads the border, colours,
 * font, cell count and cell length from UIManager keys under the LCircularProgressBar prefix. The
 * cell length is the ring thickness, shared by paint and getPreferredSize, so installDefaults must
 * run before either is used. The percentage string is drawn on top through the inherited
 * paintString.
 */
package se.obmevo.plaf;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.Arc2D;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;

import javax.swing.JComponent;
import javax.swing.LookAndFeel;
import javax.swing.UIManager;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicProgressBarUI;

public class LCircularProgressBarUI extends BasicProgressBarUI
{ 
   private final static int DEFAULT_CELL_COUNT = 36;
   private int miCellCount;

   private final static int DEFAULT_CELL_LENGTH = 8;
   /**
    * Ring thickness in pixels, set in installDefaults.
    */
   private int miCellLength;

   public static ComponentUI createUI(JComponent pComp)
   {
     return new LCircularProgressBarUI();
   }
   
   /**
    * Lowers HSB brightness by the fraction, floored at zero, and keeps hue, saturation and the
    * original alpha: brightness 0.8 with fraction 0.3 gives 0.5, and fraction 1 gives black.
    */
   public static Color darker(Color pColor, double pDarkFraction)
   {
      float[] hsbvals = Color.RGBtoHSB(pColor.getRed(), pColor.getGreen(), pColor.getBlue(), null);
      Color clr = Color.getHSBColor(hsbvals[0], hsbvals[1], (float) Math.max(0, hsbvals[2]-pDarkFraction));
      return new Color(clr.getRed(), clr.getGreen(), clr.getBlue(), pColor.getAlpha());
   }

  @Override
  public Dimension getPreferredSize(JComponent comp)
  {
     // Sized so the widest expected label fits inside the hole: a 30 pixel "100%" with cell length
     // 8 gives a 30 + 16 + 16 = 62 pixel square.
     int iDiameter = comp.getFontMetrics(comp.getFont()).stringWidth("100%");
     iDiameter += 16 + 2 * miCellLength;
     
     Dimension d = new Dimension(iDiameter, iDiameter);
     return d;
  }
  
   protected void installDefaults()
   {
      super.installDefaults();
      LookAndFeel.installBorder(progressBar, "LCircularProgressBar.border");
      LookAndFeel.installColorsAndFont(progressBar, "LCircularProgressBar.background", "LCircularProgressBar.foreground",
            "LCircularProgressBar.font");

      // UIManager.getInt returns 0 when the key is missing or not an Integer, so 0 selects the
      // default and a configured value of 0 cannot take effect.
      miCellCount = javax.swing.UIManager.getInt("LCircularProgressBar.cellCount");
      if (miCellCount == 0)
         miCellCount = DEFAULT_CELL_COUNT;
      miCellLength = UIManager.getInt("LCircularProgressBar.cellLength");
      if (miCellLength == 0)
         miCellLength = DEFAULT_CELL_LENGTH;
   }

   /**
    * Paints the completed part of the progress as a ring segment starting at the top.
    */
   public void paint(Graphics pgInterface, JComponent pUnused)
   {
      Insets b = progressBar.getInsets(); // area for border
      // The drawable area inside the border; a bar too small for its border paints nothing.
      int barRectWidth = progressBar.getWidth() - (b.right + b.left);
      int barRectHeight = progressBar.getHeight() - (b.top + b.bottom);

      if ((barRectWidth <= 0) || (barRectHeight <= 0))
         return;

      // Example: a 100 x 60 bar with no insets and cell length 8 has its centre at (50, 30),
      // radius 30 and inner radius 22.
      double cx = b.left + barRectWidth * .5;
      double cy = b.top + barRectHeight * .5;
      // The diameter of the largest centred circle; the inner hole is its radius minus the cell
      // length.
      double dDiameter = Math.min(barRectWidth, barRectHeight);
      double dRadius = dDiameter * .5;
      double dInnerRadius = dRadius - miCellLength;

      // Draws on a copy so the antialiasing hint and colour do not leak into the caller's
      // Graphics.
      Graphics2D g2 = (Graphics2D) pgInterface.create();
      
      double fThetaTo = 0.0D;

      Shape inner = new Ellipse2D.Double(cx - dInnerRadius, cy - dInnerRadius, dInnerRadius * 2d, dInnerRadius * 2d);
      Shape outer = null;
      Area area = null;
      
      g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    
      // getPercentComplete is a 0 to 1 fraction, so 25 percent gives 90 degrees.
      fThetaTo = 360d * progressBar.getPercentComplete();
      // Arc2D measures angles counterclockwise from three o'clock, so starting at 90 - theta with
      // extent theta ends the arc at twelve o'clock: for 90 degrees it spans 0 to 90, the
      // top-right quarter.
      outer = new Arc2D.Double(cx - dRadius, cy - dRadius, dDiameter, dDiameter, 90d - fThetaTo, fThetaTo, Arc2D.PIE);
      area = new Area(outer);
      // Cutting the inner circle out of the pie slice leaves a band exactly cell length thick.
      area.subtract(new Area(inner));
      g2.setPaint(progressBar.getForeground());
      g2.setColor(progressBar.getForeground());
      g2.fill(area);
      
      // The text is drawn with the antialiased copy, centred in the full inner area.
      if(progressBar.isStringPainted())
         paintString(g2, b.left, b.top, barRectWidth, barRectHeight, 0, b);
   }
}
