/*
 * Draws a panel as a filled rounded rectangle in its background color, driven by two properties:
 * the corner arc and a notification type. Setting the type resolves a color through
 * calculateTypeColor and installs it as the background, which paintComponent then uses; setting
 * the arc stores it and repaints. Both setters return early when given the value they already
 * hold.
 */
package se.obmevo.ui;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JPanel;
import javax.swing.UIManager;

import se.obmevo.core.NotificationType;

public class LRoundedPanel extends JPanel {
   
  public LRoundedPanel( int iArc, NotificationType type) {
    super();
    setArc(iArc);
    setType(type);
  }
  
  /*
   * Resolves the background color for the type: the UI default first, then the
   * type's own default, then the panel background.
   */
  private Color calculateTypeColor( NotificationType type) {
    Color clr = null;

    clr = UIManager.getColor(
        "Notification.color." + (type == null ? "" : type.getValue()));
    if (clr == null) {
      clr = type == null ? null : type.getDefaultColor();
    }
    if (clr == null) {
      clr = UIManager.getColor("Panel.background");
    }
    
    return clr;
  }

  public int getArc() {
    return miArc;
  }
  
  public NotificationType getType() {
    return mType;
  }
  
  /* (non-Javadoc)
   * @see javax.swing.JComponent#paintComponent(java.awt.Graphics)
   */
  @Override
  public void paintComponent(Graphics g) {
    Graphics2D g2 = (Graphics2D) g;
    g2.setRenderingHint(
        RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    g2.setRenderingHint(
        RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
    g2.setColor(getBackground());
    // super.paintComponent is not called, so only this shape is drawn; the one arc value serves as
    // both the corner width and the corner height.
    g2.fillRoundRect(0, 0, getWidth(), getHeight(), getArc(), getArc());
  }

  public void setArc(int iArc) {
    if (getArc() == iArc) {
      // nothing to do!
      return;
    }
    
    miArc = iArc;
    repaint();
  }
  
  public void setType(NotificationType type) {
    // Types are compared by reference, so setting the current type again does not re-read the UI
    // defaults.
    if (type == getType()) {
      return;
    } 
    
    mType = type;
    setBackground(calculateTypeColor(type));
  }

  private static final long serialVersionUID = 1L;

  private int miArc;
  
  private NotificationType mType;
}
