package se.obmevo.ui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GraphicsConfiguration;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.logging.Level;
import java.util.prefs.Preferences;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import se.obmevo.LMenuHolder;
import se.obmevo.core.LUtil;

/**
 * An abstract frame providing several features to develop other <code>JFrame</code>s
 * 
 */
public abstract class LFrame extends JFrame implements LMenuHolder {
	/**
	 * Abstract because each subclass must decide through getSaveBounds whether its bounds are
	 * remembered.
	 */
	private static final long serialVersionUID = 1L;
	
	/** The window/frame's location and size at the opening of the window */
	private Rectangle mrectStart;
	
	/** Default close action for this window */
	private Action mactionClose;
	
	private boolean mfInit;
	private boolean mfListenToSizeChange;
	
	/**
	 * Constructor
	 */
	public LFrame() {
		super();
	}
	
	/**
	 * @param gc
	 */
	public LFrame(GraphicsConfiguration gc) {
		super(gc);
	}
	
	/**
	 * @param strTitle
	 */
	public LFrame(String strTitle) {
		super(strTitle);
	}
	
	/**
	 * @param strTitle
	 * @param gc
	 */
	public LFrame(String strTitle, GraphicsConfiguration gc) {
		super(strTitle, gc);
	}
	
	/**
	 * Shuts down the window
	 */
	public void closeWindow() {
		setVisible(false);
		dispose();
	}
	
	/**
	 * Creates an action for closing this frame.
	 * The action name will be localized automatically using UIManager
	 */
	protected final Action getActionClose() {
		// Created once and reused, so the ESC binding and any other user share the same Action
		// instance.
		if (mactionClose == null) {
			mactionClose =
				new AbstractAction(UIManager.getString("close")) {
					private static final long serialVersionUID = 1L;
					
					@Override
					public void actionPerformed(ActionEvent event) {
						closeWindow();
					}
					
				}
			;
		}
		return mactionClose;
	}
	
	/**
	 * Whether this window's size and location should be saved and restored
	 * @return <code>true</code> to remember the bounds
	 */
	protected abstract boolean getSaveBounds();
	
	/**
	 * Sets default properties like closing policy
	 */
	private void initWindow() {
		ImageIcon icon = null;
		
		// Set before any listener or menu is created, so a nested setVisible call during
		// initialization does not run initWindow a second time.
		mfInit = true;
		// Closing is handled by the windowClosing listener below, so that every close goes through
		// closeWindow and an override of it also applies to the title-bar close button.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		
		addComponentListener(new ComponentListener() {
			
			/*
			 * @see java.awt.event.ComponentListener#componentHidden(java.awt.event.ComponentEvent)
			 */
			@Override
			public void componentHidden(ComponentEvent e) {}
			/*
			 * @see java.awt.event.ComponentListener#componentMoved(java.awt.event.ComponentEvent)
			 */
			@Override
			public void componentMoved(ComponentEvent e) {
				// This stays false until loadBounds has run after the first show, so the size and
				// location set while the frame is being laid out are not written to the
				// preferences.
				if (mfListenToSizeChange) {
					saveBounds();
				}
			}
			/*
			 * @see java.awt.event.ComponentListener#componentResized(java.awt.event.ComponentEvent)
			 */
			@Override
			public void componentResized(ComponentEvent e) {
				if (mfListenToSizeChange) {
					saveBounds();
				}
			}
			/*
			 * @see java.awt.event.ComponentListener#componentShown(java.awt.event.ComponentEvent)
			 */
			@Override
			public void componentShown(ComponentEvent e) {}
		});
		
		addWindowListener(
			new WindowAdapter() {
				/*
				 * @see java.awt.event.WindowAdapter#windowClosing(java.awt.event.WindowEvent)
				 */
				@Override
				public void windowClosing(WindowEvent evt) {
					closeWindow();
				}
				
				/*
				 * @see java.awt.event.WindowAdapter#windowDeactivated(java.awt.event.WindowEvent)
				 */
				@Override
				public void windowDeactivated(WindowEvent evt) {
					// Losing focus is another point at which the current bounds are saved, besides
					// moving and resizing.
					saveBounds();
				}
			}
		);
		
		try {
			icon = (ImageIcon) LGUtil.getIcon("App.frameIcon");
			setIconImage(icon != null ? icon.getImage() : null);
		}
		catch (Exception e) {}
		
		// createMenu is called once per frame, on the first setVisible rather than in the
		// constructor.
		setJMenuBar(createMenu());
		icon = null;
	}
	
	/**
	 * Loads bounds for this <code>Window</code>
	 */
	protected void loadBounds() {
		Preferences pref = null;
		String strName = null;
		int iX = 0;
		int iY = 0;
		int iW = 0;
		int iH = 0;
		Dimension dimScreen = null;
		
		try {
			// If a window size could be loaded, use it
			pref = Preferences.userNodeForPackage(getClass());
			// getName() must not be null here; an empty name skips loading entirely, but
			// mrectStart is still recorded below.
			strName = getName();
			
			if (strName.length() > 0) {
				iX = pref.getInt("LWindow." + strName + ".x", 0);
				iY = pref.getInt("LWindow." + strName + ".y", 0);
				iW = pref.getInt("LWindow." + strName + ".width", 0);
				iH = pref.getInt("LWindow." + strName + ".height", 0);
				dimScreen = Toolkit.getDefaultToolkit().getScreenSize();
				
				// A width or height of 0 means nothing was stored for this name.
				if (iW > 0 && iH > 0) {
					// Check screen boundaries
					if (iX >= dimScreen.width) {
						iX = 0;
					}
					if (iY >= dimScreen.height) {
						iY = 0;
					}
					// A negative x is kept only if at least 100 pixels of the window remain on
					// screen. For example, x = -50 and width 120 gives 70, so x becomes 0.
					if (iX < 0 && iX + iW < 100) {
						iX = 0;
					}
					if (iY < 0 && iY + iH < 100) {
						iY = 0;
					}
					
					// Check window sizes
					if (iW < 100) {
						iW = getContentPane().getPreferredSize().width;
					}
					
					if (iW < 100) {
						iW = 800;
					}
					if (iH < 60) {
						iH = getContentPane().getPreferredSize().height;
					}
					
					if (iH < 60) {
						iH = 500;
					}
					
					setBounds(new Rectangle(iX, iY, iW, iH));
				}
				else {
					// No saved size: use default bounds
					setBounds(new Rectangle(10, 10, 800, 600));
				}
				
				dimScreen = null;
			}
			
			pref = null;
			strName = null;
		}
		catch (Throwable t) {
			LUtil.log(Level.SEVERE, "Could not get window location in core preferences", t);
		}
		
		// This is the baseline that saveBounds compares against. Until it is set, saveBounds
		// writes nothing, and afterwards it writes only bounds that differ from it.
		mrectStart = getBounds();
	}
	
	/**
	 * An easy way to center the window when opened for the first time
	 */
	protected void packAndCenter() {
		Dimension dim = null;
		Dimension dimMax = null;
		Point pnt = null;
		int iX = 0;
		int iY = 0;
		
		getContentPane().validate();
		pack();
		dim = getSize();
		dimMax = Toolkit.getDefaultToolkit().getScreenSize();
		// The top edge is placed a full window height above the screen's centre line, plus 30. For
		// a 1920x1080 screen and a 600x400 window this gives x = 660 and y = 170.
		pnt = new Point(dimMax.width / 2, dimMax.height / 2 - dim.height + 30);
		// The location is clamped so the window stays inside the screen. If the window is larger
		// than the screen, it is pinned at 0.
		iX = Math.max(0, Math.min(dimMax.width - dim.width, pnt.x - dim.width / 2));
		iY = Math.max(0, Math.min(dimMax.height - dim.height, pnt.y));
		setLocation(iX, iY);
		
		pnt = null;
		dim = null;
		dimMax = null;
	}
	
	/**
	 * Saves the window's location and size in the preferences
	 */
	private void saveBounds() {
		Preferences pref = null;
		Rectangle rect = getBounds();
		String strName = getName();
		
		// mrectStart is null until loadBounds has run, so bounds changes before then are ignored.
		if (rect != null && mrectStart != null) {
			if (getSaveBounds()) {
				if (mrectStart.x != rect.x
					|| mrectStart.y != rect.y
					|| mrectStart.width != rect.width
					|| mrectStart.height != rect.height
				) {
					try {
						pref = Preferences.userNodeForPackage(getClass());
						pref.putInt("LWindow." + strName + ".x", rect.x);
						pref.putInt("LWindow." + strName + ".y", rect.y);
						pref.putInt("LWindow." + strName + ".width", rect.width);
						pref.putInt("LWindow." + strName + ".height", rect.height);
						// flush writes the values to the backing store right away instead of
						// waiting for the preferences to sync on their own.
						pref.flush();
					}
					catch (Throwable t) {
						LUtil.log(
							Level.WARNING,
							"Could not save windows location to core preferences: " + t.getMessage()
						);
					}
				}
			}
		}
		
		pref = null;
		rect = null;
		strName = null;
	}
	
	/**
	 * Initializes or removes the close window feature from the ESC key
	 * @param fEscape 
	 */
	public void setEscapeListener(boolean fEscape) {
		KeyStroke stroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
		
		if (fEscape) {
			// With WHEN_IN_FOCUSED_WINDOW, ESC closes the frame whichever child component has the
			// focus.
			getRootPane().registerKeyboardAction(getActionClose(), stroke, JComponent.WHEN_IN_FOCUSED_WINDOW);
		}
		else {
			getRootPane().unregisterKeyboardAction(stroke);
		}
	}
	
	/*
	 * @see java.awt.Component#setVisible(boolean)
	 */
	@Override
	public void setVisible(boolean fVisible) {
		if (!mfInit) {
			initWindow();
		}
		super.setVisible(fVisible);
		
		// Restoring can be turned off with the system property LRememberFrameLocation=false. The
		// isVisible check skips the restore when the frame did not actually become visible.
		if (fVisible && getSaveBounds() && !"false".equals(System.getProperty("LRememberFrameLocation")) && isVisible()) {
			// Deferred so the restored bounds are applied after the frame has been shown and laid
			// out.
			SwingUtilities.invokeLater(
				new Runnable() {
					/*
					 * @see java.lang.Runnable#run()
					 */
					@Override
					public void run() {
						loadBounds();
						// Enabled only after the restore, so the restored bounds become the
						// baseline before any change is saved.
						mfListenToSizeChange = true;
					}
				}
			);
		}
	}
	
	/**
	 * Sets the waiting cursor in the content pane or not
	 * @param fWaiting <code>true</code> to set the waiting cursor, <code>false</code> to set the default cursor. 
	 */
	public void setWaiting(boolean fWaiting) {
		setWaiting(fWaiting, getContentPane());
	}
	
	/**
	 * Sets the waiting cursor on the given component
	 * @param fWaiting 
	 */
	protected void setWaiting(boolean fWaiting, Component cmp) {
		int iM = 0;
		
		cmp.setCursor(Cursor.getPredefinedCursor(fWaiting ? Cursor.WAIT_CURSOR : Cursor.DEFAULT_CURSOR));
		
		// Recurses into every descendant, because a child that has its own cursor would otherwise
		// keep showing it.
		if (cmp instanceof Container) {
			iM = ((Container) cmp).getComponentCount();
			
			for (int i = 0; i < iM; i++) {
				setWaiting(fWaiting, ((Container) cmp).getComponent(i));
			}
		}
	}
}
