/*
 * Hosts two panes in an animated container and slides between them: a full content pane and a
 * small mini pane, switched by pointer hover and a pin toggle. The constructor installs the main
 * configuration and registers the mini one. Entering either pane marks the pointer as over and
 * starts a polling timer, which clears that mark once the pointer leaves this pane or the pane
 * stops showing. setMouseOver then collapses to the mini view only when the pointer has left and
 * the pane is unpinned, and expands it otherwise. The mouse-over, pinned and mini-view flags live
 * in client properties, and each reads as false until it is first set.
 */
package se.obmevo.ui;

import java.awt.Color;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.Timer;

import se.obmevo.ui.animation.LAnimationConfiguration;
import se.obmevo.ui.animation.LAnimationContainerPane;
import se.obmevo.ui.animation.LAnimationKeyframe;
import se.obmevo.ui.animation.LAnimationSide;

public class PinnedPane2 extends LAnimationContainerPane {

	private static final long serialVersionUID = 1L;

	// Constants
	public final static float 
		MINIMIZE_TWEEN = 0.25f; // The time it takes to minimize/maximize the window.
	
	/**
	 * Client property keys that hold the view state; the is* getters read a missing value as
	 * false.
	 */
	private static final String 
		PROPERTY_MINIVIEW = "miniView",
		PROPERTY_PINNED = "pinned",
		PROPERTY_MOUSEOVER = "mouseOver";
	
	// The pin label.
	private PinLabel mlblPin;
			
	// The two panes.
	private JPanel 
		mpnlMini,
		mpnlContent;
	
	/**
	 * Layouts for the two views, each placing a single pane at cell 0,0 of a one-row, one-column
	 * grid; each is built lazily on first use.
	 */
	private LAnimationConfiguration
		mcfgMain,
		mcfgMini;
	
	private List<JComponent> mlstHoverComponents;

	// Listeners.
	private MouseListener mlistenerPinned;
	
	private Timer mtimerMouseOver;
	
	public PinnedPane2() {
		super();
				
		// The main configuration is shown first, which matches the mini-view flag reading false
		// before setMiniView is ever called.
		initialize(getConfigMain());
		getConfigurations().add(getConfigMini());
		
		// Entering the content or the mini pane expands the view; leaving is not caught by
		// mouseExited but by polling in the mouse-over timer.
		MouseListener listenerEnter = new MouseAdapter() {
			public void mouseEntered(MouseEvent evt) {
				setMouseOver(true);
				getTimerMouseOver().start();
			}
		};
		getPaneContent().addMouseListener(listenerEnter);
		getPaneMini().addMouseListener(listenerEnter);
	}
	
	/**
	 * A component added twice is stored twice, and each removePinController call removes one
	 * occurrence.
	 */
	public void addPinController(JComponent cmp) {
		getHoverComponents().add(cmp);
	}
	
	/**
	 * Maps a side to its opposite, so expanding passes the reverse of the side used for
	 * collapsing; any value other than BOTTOM, TOP or LEFT, RIGHT included, yields LEFT.
	 */
	private LAnimationSide calculateCounterSide(LAnimationSide side) {
		if (side == LAnimationSide.BOTTOM)
			return LAnimationSide.TOP;
		else if (side == LAnimationSide.TOP)
			return LAnimationSide.BOTTOM;
		else if (side == LAnimationSide.LEFT)
			return LAnimationSide.RIGHT;
		else
			return LAnimationSide.LEFT;
	}
	
	protected PinLabel createLabelPin() {
		return new PinLabel();
	}
	
	protected float getCollapseDuration() {
		return MINIMIZE_TWEEN;
	}
	
	private LAnimationConfiguration getConfigMain() {
		if (mcfgMain == null)
			mcfgMain = new LAnimationConfiguration(this)
				.gap(0, 0)
				.row(1.0f).col(1.0f)
				.place(0, 0, getPaneContent(), new Integer(1));
		
		return mcfgMain;
	}
	
	private LAnimationConfiguration getConfigMini() {
		if (mcfgMini == null)
			mcfgMini = new LAnimationConfiguration(this) 
				.gap(0, 0)
				.row(1.0f).col(1.0f)
				.place(0, 0, getPaneMini(), new Integer(1));
		
		return mcfgMini;
	}
	
	protected float getExpandDuration() {
		return MINIMIZE_TWEEN;
	}
	
	private List<JComponent> getHoverComponents() {
		if (mlstHoverComponents == null)
			mlstHoverComponents = new ArrayList<JComponent>();
		
		return mlstHoverComponents;
	}
	
	public PinLabel getLabelPin() {
		if (mlblPin == null) {
			mlblPin = createLabelPin();
			// The toggle listener is attached once, when the label is first created, so each press
			// flips the pinned flag exactly once.
			mlblPin.addMouseListener(getListenerPinnedPressed());
		}
		
		return mlblPin;
	}
	
	public MouseListener getListenerPinnedPressed() {
		if (mlistenerPinned == null)
			mlistenerPinned = new MouseAdapter() {
				public void mousePressed(MouseEvent evt) {
					setPinned(!isPinned());
				}
			};
		
		return mlistenerPinned;
	}
	
	/**
	 * Passed to slideToConfiguration when collapsing; expanding passes the opposite side, so the
	 * default BOTTOM makes expanding pass TOP.
	 */
	protected LAnimationSide getMiniSide() {
		return LAnimationSide.BOTTOM;
	}
	
	protected JPanel getPaneContent() {
		if (mpnlContent == null)
			mpnlContent = new JPanel();
		
		return mpnlContent;
	}
	
	protected JPanel getPaneMini() {
		if (mpnlMini == null) {
			mpnlMini = new JPanel();
			mpnlMini.setBackground(Color.pink);
		}
		
		return mpnlMini;
	}
	
	private Timer getTimerMouseOver() {
		if (mtimerMouseOver == null) {
			// Polls every 100 ms, with the same initial delay, because leaving the pane is
			// detected here rather than by mouseExited; the timer stops itself once the pointer is
			// outside, and the next mouseEntered starts it again.
			mtimerMouseOver = new Timer(100, new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					Point pnt = MouseInfo.getPointerInfo().getLocation();
					// Converts the screen pointer position to this pane's coordinates so
					// contains() can test it. A pane that is no longer shown has no screen
					// location, and the pointer counts as outside it.
					if (isShowing()) {
						pnt.x -= getLocationOnScreen().x;
						pnt.y -= getLocationOnScreen().y;
					}
					
					// For example, a pane at screen 100,100 sized 200x50 with the pointer at
					// 150,170 gives the local point 50,70, which fails contains(), so the flag
					// clears and polling stops.
					if (!isShowing() || !contains(pnt)) {
						setMouseOver(false);
						getTimerMouseOver().stop();
					}
                
                    pnt = null;

				}
			});
			
			mtimerMouseOver.setInitialDelay(100);
			mtimerMouseOver.setRepeats(true);
		}
		return mtimerMouseOver;
	}
	
	private boolean isMiniView() {
		return getClientProperty(PROPERTY_MINIVIEW) == null ? false : ((Boolean) getClientProperty(PROPERTY_MINIVIEW)).booleanValue();
	}
	
	private boolean isMouseOver() {
		return getClientProperty(PROPERTY_MOUSEOVER) == null ? false : ((Boolean) getClientProperty(PROPERTY_MOUSEOVER)).booleanValue();
	}
	
	public boolean isPinned() {
		return getClientProperty(PROPERTY_PINNED) == null ? false : ((Boolean) getClientProperty(PROPERTY_PINNED)).booleanValue();
	}
	
	public void removePinController(JComponent cmp) {
		getHoverComponents().remove(cmp);
	}
	
	/**
	 * Keeps both panes the same color as the container, which replaces the pink given to the mini
	 * pane when it is created.
	 */
	public void setBackground(Color clr) {
		super.setBackground(clr);
		getPaneContent().setBackground(clr);
		getPaneMini().setBackground(clr);
	}
	
	public void setMiniView(boolean fMini) {
		// Returns early when the view already matches, so repeated calls start no new slide.
		if (isMiniView() == fMini)
			return;
		
		putClientProperty(PROPERTY_MINIVIEW, fMini);

		LAnimationConfiguration cfg = fMini ? getConfigMini() : getConfigMain();
		// Collapsing uses the collapse duration and the mini side; expanding uses the expand
		// duration and the opposite side. The completion callback does nothing.
		slideToConfiguration(cfg, fMini ? getCollapseDuration() : getExpandDuration(),
				fMini ? getMiniSide() : calculateCounterSide(getMiniSide()), new LAnimationKeyframe.Callback() {
					public void done() {
					}
				}, null, null);
	}
	
	private void setMouseOver(boolean fOver) {
		// Only a real change of the flag reaches setMiniView.
		if (isMouseOver() == fOver)
			return;
		
		putClientProperty(PROPERTY_MOUSEOVER, fOver);
		
		// Leaving an unpinned pane collapses it; entering the pane, or leaving it while pinned,
		// expands it.
		if (!fOver && !isPinned())
			setMiniView(true);
		else
			setMiniView(false);
		
	}
	
	public void setPinned(boolean fPinned) {
		if (isPinned() == fPinned)
			return;
	
		// Only the label and the flag change here; the view adjusts at the next mouse-over change.
		// Unpinning while the pointer is outside therefore leaves the pane expanded until the
		// pointer enters and leaves again.
		getLabelPin().setPinned(fPinned);
		
		putClientProperty(PROPERTY_PINNED, fPinned);
	}
	
}
