/*
 * Renders one PDF page into a transparent ARGB image at a chosen scale and applies the page's
 * rotation itself. renderImage runs doRenderImage on a new thread and passes the finished image to
 * a listener as an "image" property change. doRenderImage sizes the image from the rectangle, the
 * scale and the rotation, then calls renderPage. renderPage sets quality hints, clears the
 * surface, scales and rotates it, and hands the drawing to a PDFBox PageDrawer. The document comes
 * from the inherited PDFRenderer state set in the constructor.
 */
package se.obmevo.pdf.ui;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.apache.pdfbox.rendering.LPageDrawerParameters;
import org.apache.pdfbox.rendering.PageDrawer;
import org.apache.pdfbox.rendering.RenderDestination;

public class LPDFRenderer extends PDFRenderer
{
   public LPDFRenderer( PDDocument ptDocument )
   {
      super(ptDocument);
   }

   /**
    * Works synchronously on the calling thread. Pixel size is the rectangle's size times the
    * scale, rounded: a 612 x 792 rectangle at scale 1.5 gives 918 x 1188, and a rotation of 90 or
    * 270 swaps this to 1188 x 918.
    */
   public BufferedImage doRenderImage( int piPageIndex, PDRectangle ptDocumentRectangle, float pfScale )
   {
      // Throws an unchecked exception from PDFBox if the page index is out of range.
      PDPage ptPage = document.getPage(piPageIndex);

      float fWidth = ptDocumentRectangle.getWidth();
      float fHeight = ptDocumentRectangle.getHeight();
      int iWidth = Math.round(fWidth * pfScale);
      int iHeight = Math.round(fHeight * pfScale);
      // Folds the rotation into 0 to 359 with a single correction, so -90 becomes 270 and 450
      // becomes 90.
      int iRotation = ptPage.getRotation();
      if (iRotation < 0)
         iRotation += 360;
      else if (iRotation >= 360)
         iRotation -= 360;
      
      BufferedImage bim = null;
      // A quarter-turned page is wider than it is tall on screen, so the unscaled height becomes
      // the image width.
      if ((iRotation == 90) || (iRotation == 270))
         bim = new BufferedImage(iHeight, iWidth, BufferedImage.TYPE_INT_ARGB);
      else
         bim = new BufferedImage(iWidth, iHeight, BufferedImage.TYPE_INT_ARGB);

      Graphics2D g = bim.createGraphics();
      // A fully transparent background, so the clearRect in renderPage leaves every pixel
      // transparent before drawing.
      g.setBackground(new Color(0, 0, 0, 0));

      // The same scale is passed for both axes, which keeps the page's aspect ratio.
      renderPage(ptPage, g, bim.getWidth(), bim.getHeight(), pfScale, pfScale, ptDocumentRectangle);

      return bim;
   }
      
   /**
    * Only a null rectangle is rejected here, before any thread starts; every later failure happens
    * on the worker thread.
    */
   public void renderImage( final int piPageIndex, final PDRectangle ptDocumentRectangle, final float pfScale, final PropertyChangeListener pListener ) throws IOException
   {
      if (ptDocumentRectangle == null)
         throw new IOException("The document rectangle was null");
      
      // The listener is called on this new thread and not on the Swing event thread, so UI code it
      // runs must move to the event thread itself.
      new Thread(new Runnable()
      {
         public void run()
         {
            try
            {
               // A 25 ms pause before rendering; an interruption just ends the pause early.
               Thread.sleep(25);
            }
            catch (Exception e)
            {
               // Nothing to do here
            }

            BufferedImage img = doRenderImage(piPageIndex, ptDocumentRectangle, pfScale);
            // The event carries a null old value and the rendered image as the new value; with no
            // listener the image is dropped.
            if (pListener != null)
               pListener.propertyChange(new PropertyChangeEvent(LPDFRenderer.this, "image", null, img));
            img = null;
         }
      }).start();
   }
   
   /**
    * Draws the page into g2, whose size is piWidth x piHeight pixels and which must already carry
    * the transparent background.
    */
   private void renderPage( PDPage ptPage, Graphics2D g2, int piWidth, int piHeight, float pfScaleX, float pfScaleY, PDRectangle ptDocumentRectangle )
   {
      g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
      g2.setRenderingHint(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_QUALITY);
      g2.setRenderingHint(RenderingHints.KEY_DITHERING, RenderingHints.VALUE_DITHER_ENABLE);
      g2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
      g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
      g2.setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
      g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
      // Must come before the scale so the whole pixel area is cleared rather than a scaled region.
      g2.clearRect(0, 0, piWidth, piHeight);
      
      // Scaling first means the later translation is given in page units and is multiplied by the
      // scale.
      g2.scale(pfScaleX, pfScaleY);

      /*
       * We have to handle the page rotation by ourselves.
       */
      int iRotation = ptPage.getRotation();
      if (iRotation != 0)
      {
         float fTranslateX = 0;
         float fTranslateY = 0;
         // Each offset moves the rotated page back into the visible area: with a 612 x 792
         // rectangle and rotation 90, translating x by 792 and rotating maps a page point (x, y)
         // to (792 - y, x), which fills x from 0 to 792.
         switch (iRotation)
         {
         case 90:
            fTranslateX = ptDocumentRectangle.getHeight();
            break;
            
         case 180:
            fTranslateX = ptDocumentRectangle.getWidth();
            fTranslateY = ptDocumentRectangle.getHeight();
            break;
            
         case 270:
            fTranslateY = ptDocumentRectangle.getWidth();
            break;
         }

         g2.translate(fTranslateX, fTranslateY);
         // Graphics2D rotates positive angles clockwise on screen, matching the clockwise
         // direction of PDF page rotation.
         g2.rotate((float) Math.toRadians(iRotation));
      }
      
      // The page drawer receives its own hints, which use bilinear interpolation and GASP text
      // antialiasing rather than the bicubic and plain-on settings placed on g2 above.
      Map<RenderingHints.Key, Object> mapRH = new HashMap<RenderingHints.Key, Object>();
      mapRH.put(RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
      mapRH.put(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
      mapRH.put(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_QUALITY);
      mapRH.put(RenderingHints.KEY_DITHERING, RenderingHints.VALUE_DITHER_ENABLE);
      mapRH.put(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
      mapRH.put(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
      mapRH.put(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
      mapRH.put(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_NORMALIZE);
      mapRH.put(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_GASP);
      
      PageDrawer pdPageDrawer;
      
      try
      {
         // Built for the PRINT destination with the hint map; drawPage draws the page content
         // bounded by ptDocumentRectangle.
         pdPageDrawer = new PageDrawer(LPageDrawerParameters.create(this, ptPage, false, RenderDestination.PRINT, new RenderingHints(mapRH), 300));
         pdPageDrawer.drawPage(g2, ptDocumentRectangle);
      } catch (IOException e)
      {
         // On failure the trace is printed and the caller still gets the image with whatever was
         // drawn before the error.
         e.printStackTrace();
      }
      pdPageDrawer = null;
   }
}
