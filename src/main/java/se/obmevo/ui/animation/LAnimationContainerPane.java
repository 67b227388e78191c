package se.obmevo.ui.animation;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.JLayeredPane;
import javax.swing.Timer;

/**
 * Layered pane that lays its components out by one LAnimationConfiguration at a time and slides
 * from one configuration to another over a given time.
 */
public class LAnimationContainerPane extends JLayeredPane {
	private static final long serialVersionUID = 1L;

	/**
	 * 15 ms between frames, about 66 per second.
	 */
	private static final int FRAME_DELAY = 15;

	private List<LAnimationConfiguration> mlstConfig;
	private LAnimationConfiguration mcfgCurrent;
	private Timer mtimer;
	private Runnable mrunFinish;

	public LAnimationContainerPane() {
		super();
	}

	@Override
	public void doLayout() {
		// While a slide runs its frames own the bounds.
		if (isAnimating() || mcfgCurrent == null)
			return;
		for (Component cmp : mcfgCurrent.getComponents())
			cmp.setBounds(mcfgCurrent.getBounds(cmp));
	}

	public List<LAnimationConfiguration> getConfigurations() {
		if (mlstConfig == null)
			mlstConfig = new ArrayList<>();
		return mlstConfig;
	}

	@Override
	public Dimension getPreferredSize() {
		// An explicit preferred size, or no configuration yet, falls back to JLayeredPane's.
		if (isPreferredSizeSet() || mcfgCurrent == null)
			return super.getPreferredSize();
		return mcfgCurrent.getPreferredSize();
	}

	/**
	 * Shows the configuration at once and registers it.
	 */
	public void initialize(LAnimationConfiguration cfg) {
		// A running slide ends first, so its callback runs before this state is shown.
		finishAnimation();
		if (!getConfigurations().contains(cfg))
			getConfigurations().add(cfg);
		showConfiguration(cfg, null);
	}

	public boolean isAnimating() {
		return mtimer != null && mtimer.isRunning();
	}

	private void showConfiguration(LAnimationConfiguration cfg, Collection<Component> colRemove) {
		if (colRemove != null)
			for (Component cmp : colRemove)
				if (!cfg.contains(cmp))
					remove(cmp);
		// Components already here keep their layer; only new ones are added, on the configured
		// layer.
		for (Component cmp : cfg.getComponents())
			if (cmp.getParent() != this)
				add(cmp, cfg.getLayer(cmp));
		mcfgCurrent = cfg;
		revalidate();
		// doLayout runs now too, so the bounds are set without waiting for validation.
		doLayout();
		repaint();
	}

	/**
	 * Slides from the current configuration to the given one in fSeconds: components leaving move
	 * out over the side, components coming move in from the opposite side, and components in both
	 * move to their new bounds. Then the callback is told. colOut and colIn name the components
	 * that leave and come; null takes those only the current or only the new configuration
	 * places. A slide still running is finished first.
	 */
	public void slideToConfiguration(LAnimationConfiguration cfg, float fSeconds, LAnimationSide side,
			LAnimationKeyframe.Callback callback, Collection<Component> colOut, Collection<Component> colIn) {
		finishAnimation();
		if (!getConfigurations().contains(cfg))
			getConfigurations().add(cfg);

		LAnimationConfiguration cfgFrom = mcfgCurrent;
		List<Component> lstOut = new ArrayList<>();
		if (colOut != null)
			lstOut.addAll(colOut);
		else if (cfgFrom != null)
			for (Component cmp : cfgFrom.getComponents())
				if (!cfg.contains(cmp))
					lstOut.add(cmp);
		List<Component> lstIn = new ArrayList<>();
		if (colIn != null)
			lstIn.addAll(colIn);
		else
			for (Component cmp : cfg.getComponents())
				if (cfgFrom == null || !cfgFrom.contains(cmp))
					lstIn.add(cmp);

		// The shift is one full pane width or height; e.g. RIGHT on a pane 400 wide moves 400 px.
		int iDX = side == null ? 0 : side.getDX() * getWidth();
		int iDY = side == null ? 0 : side.getDY() * getHeight();
		List<LAnimationKeyframe> lstFrame = new ArrayList<>();
		for (Component cmp : lstOut) {
			Rectangle rect = cmp.getBounds();
			lstFrame.add(new LAnimationKeyframe(cmp, rect, new Rectangle(rect.x + iDX, rect.y + iDY, rect.width, rect.height)));
		}
		for (Component cmp : cfg.getComponents()) {
			Rectangle rectTo = cfg.getBounds(cmp);
			// Coming components start one shift back from their target, so they enter from the
			// opposite side.
			Rectangle rectFrom = lstIn.contains(cmp)
				? new Rectangle(rectTo.x - iDX, rectTo.y - iDY, rectTo.width, rectTo.height)
				: cmp.getBounds();
			// New components join before the first frame so they are visible while moving.
			if (cmp.getParent() != this)
				add(cmp, cfg.getLayer(cmp));
			lstFrame.add(new LAnimationKeyframe(cmp, rectFrom, rectTo));
		}

		// Clears itself first so the timer and finishAnimation cannot run it twice.
		mrunFinish = () -> {
			mrunFinish = null;
			showConfiguration(cfg, lstOut);
			if (callback != null)
				callback.done();
		};

		long lDuration = Math.max(0, Math.round(fSeconds * 1000d));
		// With no time, or nothing on screen, the end state is set at once.
		if (lDuration == 0 || !isShowing()) {
			mrunFinish.run();
			return;
		}

		for (LAnimationKeyframe frame : lstFrame)
			frame.apply(0f);
		long lStart = System.currentTimeMillis();
		mtimer = new Timer(FRAME_DELAY, evt -> {
			// Progress past 1 holds the end state; e.g. halfway through, the eased value is 0.75.
			float fProgress = (System.currentTimeMillis() - lStart) / (float) lDuration;
			// Eases out: fast at the start, slowing into place.
			float fEased = 1f - (1f - Math.min(1f, fProgress)) * (1f - Math.min(1f, fProgress));
			for (LAnimationKeyframe frame : lstFrame)
				frame.apply(fEased);
			repaint();
			if (fProgress >= 1f) {
				((Timer) evt.getSource()).stop();
				if (mrunFinish != null)
					mrunFinish.run();
			}
		});
		// No initial delay, so the first frame comes at once.
		mtimer.setInitialDelay(0);
		mtimer.start();
	}

	/**
	 * Ends a running slide at once in its final state.
	 */
	private void finishAnimation() {
		if (mtimer != null)
			mtimer.stop();
		if (mrunFinish != null)
			mrunFinish.run();
	}
}
