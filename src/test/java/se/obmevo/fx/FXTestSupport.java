package se.obmevo.fx;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javafx.application.Platform;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.stage.Stage;

/**
 * Shared helpers for the JavaFX tests of this package: starts the toolkit once (run under
 * xvfb-run), runs code on the FX thread and waits for pulses.
 */
public final class FXTestSupport
{
	public interface FXCall<V>
	{
		V call() throws Exception;
	}

	public interface FXRun
	{
		void run() throws Exception;
	}

	/**
	 * Only read and written inside the synchronized startFX().
	 */
	private static boolean mfStarted;

	private FXTestSupport()
	{
	}

	public static synchronized void startFX()
	{
		if (mfStarted)
			return;
		CountDownLatch latch = new CountDownLatch(1);
		try
		{
			// Platform.startup throws IllegalStateException when the toolkit is already running.
			Platform.startup(latch::countDown);
		} catch (IllegalStateException e)
		{
			// Already started by another test class in this JVM.
			latch.countDown();
		}
		// Without this, closing a test's last stage would end the toolkit for every test after it.
		Platform.setImplicitExit(false);
		await(latch);
		mfStarted = true;
	}

	/** Runs on the FX thread and returns the result (exceptions are rethrown here). */
	public static <V> V fx(FXCall<V> call)
	{
		startFX();
		CompletableFuture<V> f = new CompletableFuture<>();
		// This must not be called on the FX thread: the queued call could never run while get()
		// blocks, and it would time out after 30 s.
		Platform.runLater(() ->
		{
			try
			{
				f.complete(call.call());
			} catch (Throwable t)
			{
				f.completeExceptionally(t);
			}
		});
		try
		{
			return f.get(30, TimeUnit.SECONDS);
		} catch (java.util.concurrent.ExecutionException e)
		{
			// Unwrapped so assertion errors from the FX thread reach JUnit as themselves.
			if (e.getCause() instanceof RuntimeException)
				throw (RuntimeException) e.getCause();
			if (e.getCause() instanceof Error)
				throw (Error) e.getCause();
			throw new RuntimeException(e.getCause());
		} catch (Exception e)
		{
			// Covers the timeout and interruption.
			throw new RuntimeException(e);
		}
	}

	public static void run(FXRun r)
	{
		fx(() ->
		{
			r.run();
			return null;
		});
	}

	/** Lets a few pulses pass (runLater work and layout are done afterwards). */
	public static void pulse()
	{
		// Each fx() call is a round trip through the FX queue; the sleep gives the pulse timer
		// time to lay out.
		for (int i = 0; i < 3; i++)
		{
			fx(() -> null);
			try
			{
				Thread.sleep(20);
			} catch (InterruptedException e)
			{
				Thread.currentThread().interrupt();
			}
		}
	}

	/** Waits until the condition, read on the FX thread, holds (fails after 20 s). */
	public static void waitUntil(String strWhat, BooleanSupplier cond)
	{
		long lEnd = System.currentTimeMillis() + 20000;
		// The condition is read on the FX thread. The 20 s deadline is checked only after a false
		// read.
		while (!fx(cond::getAsBoolean))
		{
			if (System.currentTimeMillis() > lEnd)
				throw new AssertionError("Timed out waiting for: " + strWhat);
			try
			{
				Thread.sleep(20);
			} catch (InterruptedException e)
			{
				Thread.currentThread().interrupt();
			}
		}
	}

	/** Shows the node in a new stage (call on the FX thread). */
	public static Stage show(Parent root, double dW, double dH)
	{
		Stage stage = new Stage();
		stage.setScene(new Scene(root, dW, dH));
		stage.show();
		return stage;
	}

	private static void await(CountDownLatch latch)
	{
		try
		{
			if (!latch.await(30, TimeUnit.SECONDS))
				throw new AssertionError("JavaFX did not start");
		} catch (InterruptedException e)
		{
			throw new AssertionError(e);
		}
	}

	/**
	 * Moves the real pointer (java FX Robot, under Xvfb) onto the node's centre in two steps, in
	 * separate pulses, so the node sees MOUSE_ENTERED and then MOUSE_MOVED.
	 */
	public static void hover(javafx.scene.Node node)
	{
		// The first move is offset by 3 px and the second lands on the centre, so the second step
		// is a real movement.
		for (int i = 1; i >= 0; i--)
		{
			final int iOff = 3 * i;
			run(() ->
			{
				// Needs the node shown on screen; localToScreen has nothing to map otherwise.
				javafx.geometry.Bounds b = node.localToScreen(node.getBoundsInLocal());
				new javafx.scene.robot.Robot().mouseMove(b.getCenterX() - iOff, b.getCenterY() - iOff);
			});
			pulse();
		}
	}

	/** Hovers the node and clicks the primary button on it. */
	public static void click(javafx.scene.Node node)
	{
		hover(node);
		run(() -> new javafx.scene.robot.Robot().mouseClick(javafx.scene.input.MouseButton.PRIMARY));
		pulse();
	}
}
