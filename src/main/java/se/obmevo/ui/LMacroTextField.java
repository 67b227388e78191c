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

import javax.swing.JMenuItem;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

import se.obmevo.core.LMacro;
import se.obmevo.core.LUtil;

/**
 * A <code>JTextField</code> that recognizes a bunch of string macros which can be automatically inserted into the editor pane.
 * The macros are accessed via a popup menu.
 *
 */
public class LMacroTextField extends JTextField implements LMacroField {
	private static final long serialVersionUID = 1L;
	
	private static final Color BACKGROUND = new Color(255, 255, 200);
	
	// Created lazily, since the super constructor already installs it on the document
	private PathAwareListener mlistenerPathAware;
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
	public LMacroTextField() {
		super();
		enableEvents(AWTEvent.MOUSE_EVENT_MASK);
		// Path rewriting is off by default. This call also creates the listener that setDocument
		// attaches.
		setPathAware(false);
	}
	
	/**
	 * Constructor
	 */
	public LMacroTextField(int iCol) {
		super(iCol);
		enableEvents(AWTEvent.MOUSE_EVENT_MASK);
		setPathAware(false);
	}
	
	/**
	 * Constructor
	 */
	public LMacroTextField(String str, int iCol) {
		super(str, iCol);
		enableEvents(AWTEvent.MOUSE_EVENT_MASK);
		setPathAware(false);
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
	 * @return The listener that rewrites path input, created if necessary
	 */
	public PathAwareListener getPathAwareListener() {
		if (mlistenerPathAware == null) {
			mlistenerPathAware = new PathAwareListener();
		}
		
		return mlistenerPathAware;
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
			m = 0xfefefefe;
			c2 =
				((c0 & m) >>> 1)
				+ ((c1 & m) >>> 1)
			;
			iY =
				ins.top
				+ (ins.bottom + 1 - ins.top) / 2
				+fm.getAscent()
			;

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
		if (getDocument() != null) {
			getDocument().removeDocumentListener(getPathAwareListener());
			getDocument().removeDocumentListener(getListenerInput());
		}
		
		super.setDocument(doc);
		
		if (getDocument() != null) {
			getDocument().addDocumentListener(getPathAwareListener());
			// Checks text that is already in the new document, since no insert event will report
			// it.
			getPathAwareListener().check(getDocument());
			getDocument().addDocumentListener(getListenerInput());
		}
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

		mrgMacro = new LMacro[rgstrMacro.length];

		mpop = new LPopupMenu(false);
		mpop.setInvoker(this);

		fm = getFontMetrics(mpop.getFont());
		for (int i = 0; i < mrgMacro.length; i++) {
			mrgMacro[i] = new LMacro(rgstrMacro[i], rgrgstrMacroExplanation[i]);

			strText = mrgMacro[i].getMacro();
			if (fm.stringWidth(strText) > iSpace) {
				setMacroList(rgstrMacro, rgrgstrMacroExplanation, iSpace + 50);
				break;
			}
			else {
				while (fm.stringWidth(strText) < iSpace) {
					strText += " ";
				}
			}
			strText += mrgMacro[i].getExplanation()[0];

			item = new JMenuItem(strText);
			item.setFont(UIManager.getFont("Label.font"));
			item.setActionCommand(mrgMacro[i].getMacro());
			item.addActionListener(
				new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent event) {
						String strCurrent = LMacroTextField.this.getText();
						int iCaret = LMacroTextField.this.getCaretPosition();
						LMacroTextField.this.setText(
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
	 * A pathname aware <code>DocumentListener</code> that replaces the document text with the result of
	 * {@link LUtil#deslashify(String)} whenever that differs from the entered text.
	 *
	 */
	public class PathAwareListener implements DocumentListener {
		
		/**
		 * Turned on and off through setEnabled, which is reached from setPathAware.
		 */
		boolean mfEnabled = false;
		/**
		 * Cleared only while setNewText rewrites the document, so the events that rewrite causes
		 * are ignored.
		 */
		boolean mfInternalEnabled = true;
		
		/*
		 * @see javax.swing.event.DocumentListener#changedUpdate(javax.swing.event.DocumentEvent)
		 */
		@Override
		public void changedUpdate(DocumentEvent evt) {
			check(evt.getDocument());
		}
		
		/**
		 * Schedules a text replacement if the document's text changes when deslashified
		 * @param doc
		 */
		public void check (final Document doc) {
			String strOld;
			String strNew;
			
			// An empty document is never rewritten.
			if (mfInternalEnabled && mfEnabled && doc.getLength() > 0) {
				strOld = null;
				strNew = null;
				
				try {
					strOld = doc.getText(0, doc.getLength());
					strNew = LUtil.deslashify(strOld);
					
					if (!strOld.equals(strNew)) {
						final String strSet = strNew;
						// The replacement is deferred because a Swing document cannot be modified
						// from inside its own change notification.
						SwingUtilities.invokeLater(
							() -> setNewText(doc, strSet)
						);
					}
				}
				catch (Exception e) {
					e.printStackTrace();
				}
				strOld = null;
				strNew = null;
			}
		}
		
		/*
		 * @see javax.swing.event.DocumentListener#insertUpdate(javax.swing.event.DocumentEvent)
		 */
		@Override
		public void insertUpdate(DocumentEvent evt) {
			check(evt.getDocument());
		}
		
		/*
		 * @see javax.swing.event.DocumentListener#removeUpdate(javax.swing.event.DocumentEvent)
		 */
		@Override
		public void removeUpdate(DocumentEvent evt) {
			check(evt.getDocument());
		}
		
		/**
		 * If the listener is disabled, it will not process any text.
		 * Set this one before adding this instance to the <code>Document</code>.
		 * @param fEnabled
		 */
		public void setEnabled(boolean fEnabled) {
			if (fEnabled) {
				System.out.println("Enables path");
			}
			mfEnabled = fEnabled;
		}
		
		/**
		 * Replaces the document's text, keeping the caret position and without triggering another check
		 * @param doc
		 * @param str the text the check saw; keys typed since may have changed the document, so its current text is deslashified
		 */
		public void setNewText(Document doc, String str) {
			// Captured before the text is replaced, so the caret can be put back afterwards.
			int iCaretPos = LMacroTextField.this.getCaretPosition();
			
			try {
				mfInternalEnabled = false;
				String strCurrent = doc.getText(0, doc.getLength());
				str = LUtil.deslashify(strCurrent);
				if (!str.equals(strCurrent)) {
					doc.remove(0, doc.getLength());
					doc.insertString(0, str, null);
					LMacroTextField.this.setCaretPosition(Math.min(iCaretPos, doc.getLength()));
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			finally {
				// Always restored, even if the rewrite fails, so later edits are still checked.
				mfInternalEnabled = true;
			}
		}
	}
	
	/**
	 * Allows or disallows pathname aware text input into this <code>Component</code>
	 * @param fPathAware <code>true</code> to make this component pass entered text through {@link LUtil#deslashify(String)}
	 */
	public void setPathAware(boolean fPathAware) {
		getPathAwareListener().setEnabled(fPathAware);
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
		setShowPrompt(getText().length() == 0);
	}
	
}
