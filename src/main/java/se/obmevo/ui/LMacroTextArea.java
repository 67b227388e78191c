package se.obmevo.ui;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

import se.obmevo.core.LMacro;

/**
 * A <code>JTextArea</code> that recognizes a bunch of string macros which can be automatically inserted into the editor pane.
 * The macros are accessed via a popup menu.
 * <p>
 * If the component is disabled, the background color will automatically become translucent
 *
 */
public class LMacroTextArea extends JTextArea implements LMacroField {
	private static final long serialVersionUID = 1L;
	private static final Color BACKGROUND = new Color(255, 255, 200);
	/**
	 * The look-and-feel key MacroTextField.background overrides the built-in pale yellow
	 * background.
	 */
	private Color mclrBackground =
		UIManager.get("MacroTextField.background") == null
			? BACKGROUND
			: UIManager.getColor("MacroTextField.background")
	;
	private LMacro[] mrgMacro;
	private LPopupMenu mpop;
	private boolean mfShowPrompt;
	private transient DocumentListener mlistenerInput;
	private String mstrPrompt;
	
	/**
	 * Constructor
	 */
	public LMacroTextArea() {
		lateInit();
	}
	
	/**
	 * Constructor
	 */
	public LMacroTextArea(int iRow, int iCol) {
		super(iRow, iCol);
		lateInit();
	}
	
	/**
	 * Adds a menuitem to this component's context menu.
	 * This method will initialize the popup menu if necessary
	 * @param item
	 */
	@Override
	public void addPopupItem(JMenuItem item) {
		if (mpop == null) {
			mpop = new LPopupMenu(false);
			mpop.setInvoker(this);
		}
		mpop.add(item);
		mpop.pack();
	}
	
	/**
	 * Adds a menu separator to this component's context menu.
	 * This method will initialize the popup menu if necessary
	 */
	@Override
	public void addPopupSeparator() {
		if (mpop == null) {
			mpop = new LPopupMenu(false);
			mpop.setInvoker(this);
		}
		mpop.addSeparator();
		mpop.pack();
	}
	
	/* (non-Javadoc)
	 * @see java.awt.Component#getBackground()
	 */
	@Override
	public Color getBackground() {
		// When disabled, the same colour is returned with alpha 80 out of 255, which makes it
		// translucent.
		return isEnabled()
			? mclrBackground
			: new Color(mclrBackground.getRed(), mclrBackground.getGreen(), mclrBackground.getBlue(), 80)
		;
	}
	
	/**
	 * @return A listener of changes in the input field
	 */
	private DocumentListener getListenerInput() {
		if (mlistenerInput == null) {
			mlistenerInput = new DocumentListener() {
				/*
				 * @see javax.swing.event.DocumentListener#changedUpdate(javax.swing.event.DocumentEvent)
				 */
				@Override
				public void changedUpdate(DocumentEvent evt) {}
				
				/*
				 * @see javax.swing.event.DocumentListener#insertUpdate(javax.swing.event.DocumentEvent)
				 */
				@Override
				public void insertUpdate(DocumentEvent evt) {
					updatePrompt();
				}
				
				/*
				 * @see javax.swing.event.DocumentListener#removeUpdate(javax.swing.event.DocumentEvent)
				 */
				@Override
				public void removeUpdate(DocumentEvent evt) {
					updatePrompt();
				}
			};
		}
		return mlistenerInput;
	}

	/**
	 * @return <code>mstrPrompt</code>
	 */
	public String getPromptText() {
		return mstrPrompt;
	}
	
	/**
	 * @return Whether the prompt is visible or not
	 */
	private boolean isPromptVisible() {
		if (mfShowPrompt && getPromptText() != null && getPromptText().length() > 0) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * Late initialization
	 */
	private void lateInit() {
		// Mouse events are enabled explicitly so that processMouseEvent receives them even when no
		// mouse listener is registered.
		enableEvents(AWTEvent.MOUSE_EVENT_MASK);
		InputMap im = getInputMap(JComponent.WHEN_FOCUSED);
		// UP and DOWN move the caret by one line within the text area.
		im.put(KeyStroke.getKeyStroke("UP"), "caret-up");
		im.put(KeyStroke.getKeyStroke("DOWN"), "caret-down");
		setInputMap(JComponent.WHEN_FOCUSED, im);
		setLineWrap(true);
		setWrapStyleWord(true);
		setTabSize(4);
	}
	
	/*
	 * @see javax.swing.JComponent#paintComponent(java.awt.Graphics)
	 */
	@Override
	protected void paintComponent(Graphics g) {
	
		int c0;
		int c1;
		int c2;
		int m;
		int iY;
	
		Insets ins = null;
		FontMetrics fm = null;
		Color clr = null;
	
		super.paintComponent(g);
	
		if (isPromptVisible()) {
			clr = g.getColor();
			((Graphics2D) g).setRenderingHint(
				RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON
			);
			ins = getInsets();
			fm = g.getFontMetrics();
			c0 = getBackground().getRGB();
			c1 = getForeground().getRGB();
			// The mask clears the lowest bit of each byte, so halving each channel cannot carry
			// into the neighbouring one. The sum is then the per-channel average of background and
			// foreground, including alpha. For example, 0xFFFFFFC8 and 0xFF000000 give 0xFE7F7F64.
			m = 0xfefefefe;
			c2 =
				((c0 & m) >>> 1)
				+ ((c1 & m) >>> 1)
			;
			// Computes the baseline of the prompt text from the insets plus the font ascent.
			iY =
				ins.top
				+ (ins.bottom + 1 - ins.top) / 2
				+fm.getAscent()
			;
	
			// Passing true keeps the averaged alpha, so a translucent background also yields a
			// translucent prompt.
			g.setColor(new Color(c2, true));
			g.drawString(getPromptText(), ins.left + 2, iY);
			g.setColor(clr);
	
			ins = null;
			fm = null;
			clr = null;
		}
	}
	
	/**
	 * Shows the popup menu for this component on a popup trigger
	 * @param event
	 */
	@Override
	public void processMouseEvent(MouseEvent event) {
		// Popup triggers are shown only once a menu exists; every other mouse event gets the
		// normal text handling.
		if (event.isPopupTrigger() && mpop != null) {
			mpop.show(this, event.getX(), event.getY());
		}
		else {
			super.processMouseEvent(event);
		}
	}
	
	/*
	 * @see javax.swing.text.JTextComponent#setDocument(javax.swing.text.Document)
	 */
	@Override
	public void setDocument(Document doc) {
		// The listener is created lazily because the superclass constructor calls setDocument
		// before this class's fields are initialized. It is removed from the old document so that
		// old document no longer drives the prompt.
		if (getDocument() != null) {
			getDocument().removeDocumentListener(getListenerInput());
		}
		
		super.setDocument(doc);
		
		if (getDocument() != null) {
			getDocument().addDocumentListener(getListenerInput());
		}
		// Re-evaluated so the prompt matches the text of the newly installed document.
		updatePrompt();
	}
	
	/**
	 * Builds the popup menu with the given macros
	 * @param rgstrMacro
	 * @param rgrgstrMacroExplanation
	 */
	@Override
	public void setMacroList(String[] rgstrMacro, String[][] rgrgstrMacroExplanation) {
		setMacroList(rgstrMacro, rgrgstrMacroExplanation, 100);
	}
	
	/**
	 * See {@link #setMacroList(String[], String[][])}.
	 * @param rgstrMacro
	 * @param rgrgstrMacroExplanation
	 * @param iSpace
	 */
	private void setMacroList(String[] rgstrMacro, String[][] rgrgstrMacroExplanation, int iSpace) {
		JMenuItem item = null;
	
		String strText = null;
	
		FontMetrics fm = null;
	
		// Each call replaces both the macro array and the popup, discarding any items added
		// earlier through addPopupItem.
		mrgMacro = new LMacro[rgstrMacro.length];
	
		mpop = new LPopupMenu(false);
		mpop.setInvoker(this);
	
		fm = getFontMetrics(mpop.getFont());
		for (int i = 0; i < mrgMacro.length; i++) {
			mrgMacro[i] = new LMacro(rgstrMacro[i], rgrgstrMacroExplanation[i]);
	
			strText = mrgMacro[i].getMacro();
			// If a macro name is wider than the column, the whole list is rebuilt with a column 50
			// pixels wider.
			if (fm.stringWidth(strText) > iSpace) {
				setMacroList(rgstrMacro, rgrgstrMacroExplanation, iSpace + 50);
				break;
			}
			else {
				// Pads with spaces until the name reaches the column width, so the explanations
				// line up.
				while (fm.stringWidth(strText) < iSpace) {
					strText += " ";
				}
			}
			// Only the first explanation string of each macro is shown.
			strText += mrgMacro[i].getExplanation()[0];
	
			item = new JMenuItem(strText);
			item.setFont(UIManager.getFont("Label.font"));
			// The action command carries the macro text that is inserted at the caret.
			item.setActionCommand(mrgMacro[i].getMacro());
			item.addActionListener(
				new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent event) {
						String strCurrent = LMacroTextArea.this.getText();
						int iCaret = LMacroTextArea.this.getCaretPosition();
						LMacroTextArea.this.setText(
							strCurrent.substring(0, iCaret)
							+ event.getActionCommand()
							+ strCurrent.substring(iCaret)
						);
					}
				}
			);
			mpop.add(item);
		}
	
		item = null;
		strText = null;
		fm = null;
	}
	
	/**
	 * Sets the prompt text shown in the text field when it has no input
	 * @param strPrompt
	 */
	public void setPromptText(String strPrompt) {
		mstrPrompt = strPrompt;
		repaint();
	}
	
	/**
	 * Sets whether the prompt is visible or not
	 * @param fShowPrompt
	 */
	private void setShowPrompt(boolean fShowPrompt) {
		mfShowPrompt = fShowPrompt;
		repaint();
	}
	
	/**
	 * Shows the prompt only while the field is empty
	 */
	private void updatePrompt() {
		// The prompt is shown only while the text is empty.
		setShowPrompt(getText().length() == 0);
	}
	
}
