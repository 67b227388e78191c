/*
 * Queues three uploads for one session on a manager whose doUpload counts how many uploads run at
 * once, sleeps 20 ms, records the upload's name and throws for the second one. The test waits
 * until all three are done and the session's upload thread count is zero, then expects them to
 * have run in queue order with never more than one running at a time.
 */
package se.obmevo.www;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

class AHttpFileUploadManagerTest {

	@Test
	void uploadsOfOneSessionRunOneAfterAnotherAlsoWhenOneThrows() throws Exception {
		TestRequest req = new TestRequest("upload-session");
		List<IUploadThread> lstThreads = new CopyOnWriteArrayList<>();
		List<String> lstDone = new CopyOnWriteArrayList<>();
		AtomicInteger iRunning = new AtomicInteger();
		AtomicInteger iMaxRunning = new AtomicInteger();

		AHttpFileUploadManager mgr = new AHttpFileUploadManager() {
			@Override
			public void doUpload(IUploadThread thr, AHttpRequest r) {
				// accumulateAndGet with Math::max keeps the highest number of overlapping calls
				// seen, so two uploads running together would raise it above 1.
				iMaxRunning.accumulateAndGet(iRunning.incrementAndGet(), Math::max);
				try {
					Thread.sleep(20);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
				lstDone.add(thr.getName());
				iRunning.decrementAndGet();
				if (thr.getName().endsWith("second"))
					throw new IllegalStateException("upload failed");
			}
		};

		for (String strName : List.of("first", "second", "third"))
			lstThreads.add(mgr.addUploadWithName(req, strName));

		assertTrue(TestRequest.waitUntil(() -> lstDone.size() == 3 && AHttpFileUploadManager.getUploadThreadCount("upload-session") == 0),
				"uploads done: " + lstDone);
		assertEquals(lstThreads.stream().map(IUploadThread::getName).toList(), lstDone);
		assertEquals(1, iMaxRunning.get());
	}
}
