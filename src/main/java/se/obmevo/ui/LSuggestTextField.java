/*
 * Shows a faded prompt while the field is empty and opens a Suggestion popup from a supplied
 * string list as the user types. Releasing a letter, digit, backspace or non-Enter whitespace key
 * queues showSuggestion, which closes any open popup and builds a new one under the caret; Up and
 * Down move within it and Enter inserts its selection. While a popup is held, postActionEvent does
 * nothing, and losing focus closes it. A document listener keeps the prompt flag true only while
 * the text is empty, and the key and focus listeners live from addNotify to removeNotify.
 */
package se.obmevo.ui;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.List;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

public class LSuggestTextField extends JTextField implements ISuggestionField {
  
  public LSuggestTextField() {
    super();
  }
  
  public LSuggestTextField( int iColumns) {
    super(iColumns);
  }

  /* (non-Javadoc)
   * @see java.awt.Component#addNotify()
   */
  @Override
  public void addNotify() {
    super.addNotify();
    // The listener getters create each listener once and reuse it, so removeNotify removes the
    // very instances added here and repeated add and remove cycles do not pile up listeners.
    addKeyListener(getListenerSuggest());
    addFocusListener(getListenerFocus());
  }
  
  private FocusListener getListenerFocus() {
    if (mlistenerFocus == null) {
      mlistenerFocus = new FocusListener() {
        
        /* (non-Javadoc)
         * @see java.awt.event.FocusListener#focusLost(java.awt.event.FocusEvent)
         */
        @Override
        public void focusLost( FocusEvent e) {
          hideSuggestion();
        }
        
        /* (non-Javadoc)
         * @see java.awt.event.FocusListener#focusGained(java.awt.event.FocusEvent)
         */
        @Override
        public void focusGained( FocusEvent e) {
        }
      };
    }
    
    return mlistenerFocus;
  }
  
  private DocumentListener getListenerInput() {
    if (mlistenerInput == null) {
      mlistenerInput = new DocumentListener() {

        /* (non-Javadoc)
         * @see javax.swing.event.DocumentListener#changedUpdate(javax.swing.event.DocumentEvent)
         */
        @Override
        public void changedUpdate( DocumentEvent evt) {
        }

        /* (non-Javadoc)
         * @see javax.swing.event.DocumentListener#insertUpdate(javax.swing.event.DocumentEvent)
         */
        @Override
        public void insertUpdate( DocumentEvent evt) {
          updatePrompt();
        }

        /* (non-Javadoc)
         * @see javax.swing.event.DocumentListener#removeUpdate(javax.swing.event.DocumentEvent)
         */
        @Override
        public void removeUpdate( DocumentEvent evt) {
          updatePrompt();
        }
      };
    }
    
    return mlistenerInput;
  }
  
  private KeyListener getListenerSuggest() {
    if (mlistenerSuggest == null) {
      mlistenerSuggest = new KeyListener() {
        
        /* (non-Javadoc)
         * @see java.awt.event.KeyListener#keyTyped(java.awt.event.KeyEvent)
         */
        @Override
        public void keyTyped( KeyEvent evt) {
        }
        
        /* (non-Javadoc)
         * @see java.awt.event.KeyListener#keyReleased(java.awt.event.KeyEvent)
         */
        @Override
        public void keyReleased( KeyEvent evt) {
          if ((evt.getKeyCode() == KeyEvent.VK_DOWN) &&
              (getSuggestion() != null)) {
            getSuggestion().moveDown();
            evt.consume();
          } else if ((evt.getKeyCode() == KeyEvent.VK_UP) &&
                     (getSuggestion() != null)) {
            getSuggestion().moveUp();
            evt.consume();
          } else if (Character.isLetterOrDigit(evt.getKeyChar())) {
            showSuggestionLater();
          } else if (evt.getKeyCode() == KeyEvent.VK_BACK_SPACE) {
            showSuggestionLater();
          } else if ((evt.getKeyCode() != KeyEvent.VK_ENTER) &&
                     Character.isWhitespace(evt.getKeyChar())) {
            showSuggestionLater();
          }
        }

        /* (non-Javadoc)
         * @see java.awt.event.KeyListener#keyPressed(java.awt.event.KeyEvent)
         */
        @Override
        public void keyPressed( KeyEvent evt) {
          // Handled on press so the event can be consumed before it triggers the field's action;
          // it is consumed only when insertSelection returns true.
          if ((evt.getKeyChar() == '\n') &&
              (getSuggestion() != null) &&
              getSuggestion().insertSelection()) {
            evt.consume();
          }
        }
      };
    }
    
    return mlistenerSuggest;
  }
  
  public String getPromptText() {
    return mstrPrompt;
  }
  
  protected Suggestion getSuggestion() {
    return mpnlSuggestion;
  }
  
  public List<String> getSuggestions() {
    return mlstAllSuggestion;
  }
  
  /* (non-Javadoc)
   * @see se.obmevo.ui.ISuggestionField#hideSuggestion()
   */
  @Override
  public void hideSuggestion() {
    if (getSuggestion() != null) {
      getSuggestion().hide();
      // Dropping the reference is what marks the popup as gone: the key handlers and
      // postActionEvent test getSuggestion() for null.
      setSuggestion(null);
    }
  }
  
  private boolean isPromptVisible() {
    if (!mfShowPrompt) {
      return false;
    }
    
    if ((getPromptText() == null) || (getPromptText().length() <= 0)) {
      return false;
    }
    
    return true;
  }
  
  /* (non-Javadoc)
   * @see javax.swing.JComponent#paintComponent(java.awt.Graphics)
   */
  @Override
  protected void paintComponent(Graphics g) {
    super.paintComponent(g);
    if (isPromptVisible()) {
      Color clr = g.getColor();
      Graphics2D g2 = (Graphics2D) g;
      g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
      Insets ins = getInsets();
      FontMetrics fm = g.getFontMetrics();
      int c0 = getBackground().getRGB();
      int c1 = getForeground().getRGB();
      // prompt color is the average of background and foreground
      int m = 0xFEFEFEFE;
      // Masking clears the low bit of each byte so the shift halves every channel without a bit
      // spilling into its neighbour, and two halves never exceed 0xFE. White 0xFFFFFFFF with black
      // 0xFF000000 gives 0x7F7F7F7F + 0x7F000000 = 0xFE7F7F7F.
      int c2 = ((c0 & m) >>> 1) + ((c1 & m) >>> 1);
      // The baseline is one ascent below the top inset plus half of (bottom - top + 1); with top
      // 3, bottom 3 and ascent 12 that is 3 + 0 + 12 = 15.
      int iY = ins.top + ((((ins.bottom + 1) - ins.top) / 2) + fm.getAscent());
      g.setColor(new Color(c2, true));
      g.drawString(getPromptText(), ins.left + 2, iY);
      g.setColor(clr);
      
      ins = null;
      fm = null;
      clr = null;
    }
  }
  
  /* (non-Javadoc)
   * @see javax.swing.JTextField#postActionEvent()
   */
  @Override
  public void postActionEvent() {
    // While a popup is held the action is dropped, so an Enter meant for the popup does not also
    // notify action listeners.
    if (getSuggestion() == null) {
      super.postActionEvent();
    }
  }
  
  /* (non-Javadoc)
   * @see java.awt.Component#removeNotify()
   */
  @Override
  public void removeNotify() {
    removeFocusListener(getListenerFocus());
    removeKeyListener(getListenerSuggest());
    super.removeNotify();
  }
  
  /**
   * Requests focus and then clears any selection by re-setting the caret.
   */
  public void requestFocusInWindowAndDeselct() {
    super.requestFocusInWindow();
    // Setting the caret to its own position collapses any selection; this is queued so it runs
    // after the focus request has been handled.
    SwingUtilities.invokeLater(new Runnable() {

      /* (non-Javadoc)
       * @see java.lang.Runnable#run()
       */
      @Override
      public void run() {
        int position = getCaretPosition();
        setCaretPosition(position);
      }
    });
  }
  
  /* (non-Javadoc)
   * @see javax.swing.text.JTextComponent#setDocument(javax.swing.text.Document)
   */
  @Override
  public void setDocument( Document doc) {
    // The input listener is moved from the old document to the new one; the null checks cover a
    // field that has no document yet.
    if (getDocument() != null) {
      getDocument().removeDocumentListener(getListenerInput());
    }
    
    super.setDocument(doc);
    
    if (getDocument() != null) {
      getDocument().addDocumentListener(getListenerInput());
    }
    
    updatePrompt();
  }

  public void setPromptText( String strPrompt) {
    mstrPrompt = strPrompt;
    repaint();
  }
  
  private void setShowPrompt( boolean fShowPrompt) {
    mfShowPrompt = fShowPrompt;
    repaint();
  }
  
  private void setSuggestion( Suggestion pnl) {
    mpnlSuggestion = pnl;
  }
  
  protected void showSuggestion() {
    int position = this.getCaretPosition();
    
    // The caret position is read first, then any open popup is closed, so at most one Suggestion
    // is held at a time.
    hideSuggestion();

    // With a null or empty list nothing is shown, but an earlier popup has still been closed.
    if ((getSuggestions() != null) &&
        (getSuggestions().size() > 0)) {
      Point location;
      try {
        location = modelToView(position).getLocation();
      } catch (BadLocationException e) {
        e.printStackTrace();
        return;
      }
      
      // The whole field text is passed along with the caret position, not just the word at the
      // caret.
      String subWord = this.getText();
      location.y += 10;
      setSuggestion(
          new Suggestion( this, getSuggestions(), position, subWord, location));
      // Focus is requested back, and any selection cleared, on a later event after the popup has
      // been built.
      SwingUtilities.invokeLater(new Runnable() {

        @Override
        public void run() {
          requestFocusInWindowAndDeselct();
        }
      });
    }
  }

  public void setSuggestions( List<String> lstSuggestions) {
    mlstAllSuggestion = lstSuggestions;
  }
  
  protected void showSuggestionLater() {
    // Queued so the popup is rebuilt after the current key event has been fully handled.
    SwingUtilities.invokeLater(new Runnable() {

      /* (non-Javadoc)
       * @see java.lang.Runnable#run()
       */
      @Override
      public void run() {
        showSuggestion();
      }
    });
  }
  
  private void updatePrompt() {
    setShowPrompt( getText().length() == 0);
  }
  
  private static final long serialVersionUID = 1L;

  /**
   * Non-null only while a popup is shown; cleared by hideSuggestion.
   */
  private Suggestion mpnlSuggestion;
  
  private List<String> mlstAllSuggestion;
  
  private boolean mfShowPrompt;
  
  private String mstrPrompt;
  
  /**
   * Transient listeners are skipped by serialization and recreated by their getters when next
   * needed.
   */
  private transient FocusListener mlistenerFocus;
  
  private transient DocumentListener mlistenerInput;
  
  private transient KeyListener mlistenerSuggest;
}
