/*
 * Tests the thread groups of a request. One test starts two LThreads that block on a shared latch,
 * one in an HttpRequestThreadGroup and one in the request's own group, and checks the counts and
 * listings while the threads live and after they end. The other installs a proxy log manager, lets
 * a plain thread die with an exception in each of two groups, and expects one severe log line per
 * group.
 */
package se.obmevo.www;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

import org.junit.jupiter.api.Test;

import se.obmevo.ILogManager;
import se.obmevo.LThread;
import se.obmevo.core.LUtil;

class RequestThreadGroupTest {

	/**
	 * Makes an LThread whose runImpl blocks on the latch, so the thread stays alive until the test
	 * counts the latch down.
	 */
	static LThread waiting(ThreadGroup grp, String strName, CountDownLatch release) {
		return new LThread(grp, strName) {
			@Override
			protected void runImpl() throws InterruptedException {
				release.await();
			}
		};
	}

	@Test
	void lthreadsInRequestGroupsAreCountedWhileAliveAndListed() throws Exception {
		TestRequest req = new TestRequest("group-session");
		HttpRequestThreadGroup grp = new HttpRequestThreadGroup(req);
		LHttpRequestThreadGroup grpRequest = (LHttpRequestThreadGroup) req.getThreadGroup();
		CountDownLatch release = new CountDownLatch(1);
		LThread thr = waiting(grp, "sub", release);
		LThread thrRequest = waiting(grpRequest, "request-worker", release);
		thr.start();
		thrRequest.start();

		// Each group is expected to count exactly one thread while both threads are blocked.
		assertEquals(1, grp.getThreadCount());
		assertEquals(List.of(thr), grp.getThreads());
		assertSame(req.getLogger(), grp.getLogger());
		assertEquals(1, grpRequest.getActiveAndUploadThreadCount());
		assertTrue(grpRequest.logActiveThreads().contains(thrRequest.getName()), grpRequest.logActiveThreads());

		release.countDown();
		// Both threads are joined before the counts are read again, so the zero counts show that a
		// group stops counting a thread once it has ended.
		thr.join(30000);
		thrRequest.join(30000);
		assertEquals(0, grp.getThreadCount());
		assertEquals(0, grpRequest.getActiveAndUploadThreadCount());
	}

	@Test
	void uncaughtErrorsInRequestGroupsAreLoggedToTheLogManager() throws Exception {
		List<String> lstLogged = new CopyOnWriteArrayList<>();
		ILogManager mgrPrevious = LUtil.getLogManager();
		// The proxy records only three-argument log calls, as level, message and the throwable's
		// message, and answers false for methods that return boolean and null for all others.
		LUtil.setLogManager((ILogManager) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { ILogManager.class }, (proxy, method, args) -> {
			if (method.getName().equals("log") && args.length == 3)
				lstLogged.add(args[0] + " " + args[1] + " / " + ((Throwable) args[2]).getMessage());
			return method.getReturnType() == boolean.class ? false : null;
		}));
		try {
			// The end-call group and the request's group are tried in turn; joining each thread
			// makes sure its uncaught error has been handled before the next thread starts, so the
			// expected order holds.
			for (ThreadGroup grp : List.of(new LHttpRequestEndCallThreadGroup(), new TestRequest("error-session").getThreadGroup())) {
				Thread thr = new Thread(grp, () -> {
					throw new IllegalStateException("boom");
				}, "failing");
				thr.start();
				thr.join(30000);
			}
		} finally {
			// The log manager is shared by all tests, so the previous one is put back in finally
			// even when the loop fails.
			LUtil.setLogManager(mgrPrevious);
		}
		assertEquals(List.of("SEVERE Uncaught error in end call thread <b>failing</b> / boom",
				"SEVERE Uncaught error in end request thread <b>failing</b> / boom"), lstLogged);
	}
}
