/*
 * Drives one RequestWorker2 with two plain Vectors and no sender: outbox collects what it asks and
 * inbox holds the answers fed to it. The tests cover how many requests a poll sends per answer and
 * which answers it takes or leaves for others. They also cover the pending leave and the end after
 * a timeout.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/** How a RequestWorker2 asks, takes its answers and hands them on. */
public class RequestWorker2Test {

	private final Vector outbox = new Vector();

	private final Vector inbox = new Vector();

	@BeforeClass
	public static void game() {
		// Answers of role 3 with no chat, moves or result leave the game untouched.
		new Display2(null);
	}

	private static Packet answer(int role, int type) {
		Packet packet = new Packet((byte) role);
		packet.type = (byte) type;
		return packet;
	}

	private void reply(Packet packet) {
		synchronized (inbox) {
			inbox.addElement(packet);
			inbox.notifyAll();
		}
	}

	/** The worker takes this answer and its thread ends. */
	private void endsOn(RequestWorker2 worker, Packet packet) throws Exception {
		reply(packet);
		// A worker still alive after 2 seconds fails the test.
		worker.join(2000);
		assertFalse(worker.isAlive());
	}

	private void waitForAsks(int count) throws Exception {
		Phone.until(count + " requests", 2000, () -> outbox.size() >= count);
		// Leaves time for an extra request to show up before the count is checked.
		Thread.sleep(50);
		assertEquals(count, outbox.size());
	}

	private RequestWorker2 poll(long timeoutSec) {
		OutgoingMessage poll = new OutgoingMessage((byte) 3, "v", (byte) 4);
		// Step 0 and type 2 excluded, matching a poll from Display2.setTurnActive.
		RequestWorker2 worker = new RequestWorker2(poll, 0, timeoutSec, 0, outbox, inbox,
				new int[] { 2 });
		worker.setPendingPlayer(new OutgoingMessage((byte) 3, "v", (byte) 8));
		worker.start();
		return worker;
	}

	@Test
	public void takesItsOwnAndExcludedAnswersAndAsksOncePerOwnAnswer() throws Exception {
		// -1, as Display2 gives its polls, keeps the worker running until finish.
		RequestWorker2 worker = poll(-1);
		waitForAsks(1);
		reply(answer(3, 4));
		waitForAsks(2);
		// An excluded answer is taken, but the own one is still due.
		reply(answer(3, 2));
		Phone.until("the excluded answer taken", 2000, () -> inbox.isEmpty());
		waitForAsks(2);
		reply(answer(3, 4));
		waitForAsks(3);
		worker.finish(false);
		endsOn(worker, answer(3, 4));
	}

	@Test
	public void waitsBehindAnotherWorkersAnswerWithoutAskingAgain() throws Exception {
		RequestWorker2 poller = poll(-1);
		waitForAsks(1);
		// An answer of another role stays at the head of the inbox, and the poller neither takes
		// it nor asks again.
		reply(answer(1, 8));
		Thread.sleep(200);
		assertEquals(1, outbox.size());
		// Its owner, a one-shot worker as Message opponent starts, takes it and ends.
		RequestWorker2 message = new RequestWorker2(new OutgoingMessage((byte) 1, "v", (byte) 8),
				0, 0, 0, outbox, inbox, null);
		message.start();
		message.join(2000);
		assertFalse(message.isAlive());
		reply(answer(3, 4));
		// The one-shot worker's own request made the second; the poller's answer brings the third,
		// a poll (command 4).
		waitForAsks(3);
		assertEquals(4, ((OutgoingMessage) outbox.lastElement()).command);
		poller.finish(false);
		endsOn(poller, answer(3, 4));
	}

	@Test
	public void finishWithSwitchSendsThePendingPlayerOnce() throws Exception {
		RequestWorker2 worker = poll(-1);
		waitForAsks(1);
		// After finish(true) the next request is the pending leave (8) in place of a poll. Its
		// answer ends the worker with two requests in all.
		worker.finish(true);
		reply(answer(3, 2));
		reply(answer(3, 4));
		waitForAsks(2);
		assertEquals(8, ((OutgoingMessage) outbox.lastElement()).command);
		endsOn(worker, answer(3, 8));
		assertEquals(2, outbox.size());
	}

	@Test
	public void endsWithTheFirstAnswerAfterItsTimeout() throws Exception {
		// With a 1-second timeout, the first answer after it ends the worker without a new
		// request.
		RequestWorker2 worker = poll(1);
		waitForAsks(1);
		reply(answer(3, 4));
		waitForAsks(2);
		assertTrue(worker.isAlive());
		Thread.sleep(1100);
		endsOn(worker, answer(3, 4));
		assertEquals(2, outbox.size());
	}
}
