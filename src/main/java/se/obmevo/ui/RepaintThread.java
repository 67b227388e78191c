package se.obmevo.ui;

import java.awt.Component;

import javax.swing.SwingUtilities;

/**
 * Lays out and repaints a component on the event thread; start() may be called from any thread.
 */
public class RepaintThread extends Thread {
	private final Component mcmp;

	public RepaintThread(Component cmp) {
		super("RepaintThread");
		setDaemon(true);
		mcmp = cmp;
	}

	public void run() {
		// The thread only hands the work to the event thread and then ends.
		SwingUtilities.invokeLater(() -> {
			mcmp.revalidate();
			mcmp.repaint();
		});
	}
}
