package unnamed;

import java.util.Vector;

/**
 * Publishes its player to outbox, then takes matching requests from inbox and hands them to the
 * dispatcher until finished.
 */
public class RequestWorker2 extends Thread {
  
  private long startTime;
  private long startDelay;
  private long timeout;
  private long stepDelay;
  private OutgoingMessage player;
  private Vector outbox;
  private Vector inbox;
  private int[] excludedIds;
  private volatile boolean finished;
  private boolean switchPending;
  private OutgoingMessage pendingPlayer;
  
  public RequestWorker2(OutgoingMessage player, long startDelaySec, long timeoutSec, long stepDelaySec,
                                                                       Vector outbox, Vector inbox, int[] excludedIds) { 
    this.player = player;
    this.startDelay = startDelaySec*1000;
    // -1 is kept unscaled as the no-timeout sentinel that checkTimeout tests for.
    if (timeoutSec == -1) this.timeout = -1;
    else this.timeout = timeoutSec*1000;
    this.stepDelay = stepDelaySec*1000;
    this.outbox = outbox;
    this.inbox = inbox;
    this.excludedIds = excludedIds;
  }

  private void waitStart() {
    try { 
      sleep(startDelay);
    } catch (InterruptedException e) {}
  }
 
  private void publishPlayer() {
    synchronized (outbox) {
      outbox.addElement(player);
      outbox.notifyAll();
    }
  }

  // take the first request if it belongs to this player or its type is excluded; otherwise null
  private Packet takeRequest() {
    Packet input = null;
    synchronized (inbox) {
      // Blocks until another thread adds to inbox and notifies; an interrupt is swallowed and the
      // wait resumes.
      while (inbox.size() == 0) {
        try { 
          inbox.wait();
        } catch (InterruptedException e) { }
      }
      input = (Packet)inbox.firstElement();
      // Another worker's answer stays at the front; null is returned once it is taken or more
      // arrive, and the player is not asked again, as its answer is still due.
      if (isPlayers(input) || 
       isExcluded(input.type)) {
        inbox.removeElement(input);
        inbox.notifyAll();
      } else {
        input = null;
        try {
          inbox.wait();
        } catch (InterruptedException e) { }
      }
    }
    return input;
  }
  
  private void pauseStep() {
    try { 
      sleep(stepDelay);
    } catch (InterruptedException e) {}
  }
  
  // mark as finished once the timeout has elapsed; -1 means no timeout. It never clears the flag,
  // so a finish() from another thread is not lost.
  private void checkTimeout() {
    if (timeout==-1) return;
    else {
      long current = System.currentTimeMillis();
      if (startTime + timeout <= current) finished = true;
    }
  }
  
  public void run() {
    waitStart();
    startTime = System.currentTimeMillis();
        do {
          Packet request = null;
      publishPlayer();
      do {
        request = takeRequest();
        if (request != null) {
          if (!finished) {
            // finished is computed before dispatch so the dispatcher is told whether this request
            // is the last one.
            checkTimeout();
            RequestDispatcher.getInstance().dispatch(request, this, finished);
            if (!finished) pauseStep();
            else break;
          }
        }
      } while (request == null || !isPlayers(request));
      
      // After switchPlayer the timeout is 0, so startTime + 0 <= now at the next request: the new
      // player gets exactly one dispatch.
      if (switchPending && (pendingPlayer != null)) switchPlayer();
    } while (!finished);    
  }

  private void switchPlayer() {
    player = pendingPlayer;
    switchPending = false;
    finished = false;
    startDelay = 0;
    stepDelay = 0;
    timeout = 0;
    pendingPlayer = null;
    startTime = System.currentTimeMillis();
  }
  
  private boolean isPlayers(Packet input) {
    return input.role == player.category && input.type == player.command;
  }

  private boolean isExcluded(int input) {
    if (excludedIds == null) return false;
    for (int counter=0; counter<excludedIds.length; counter++) {
      if (input==excludedIds[counter]) return true;
    }
    return false;
  }
  
  public void finish(boolean switchPlayer) {
    // Set first, so that a worker that sees finished sees it too.
    switchPending = switchPlayer;
    finished = true;
  }
  
  public void setPendingPlayer(OutgoingMessage pendingPlayer) {
    this.pendingPlayer = pendingPlayer;
  }
  
}
