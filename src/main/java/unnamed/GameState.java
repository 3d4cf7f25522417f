/*
 * Mutable record of one game's scores, phase, timing, player names and chosen settings, shared
 * with its controller and listeners. release finishes any attached worker.
 */
package unnamed;

public class GameState {

	public int playerScore = 0;

	public int opponentScore = 0;

	public byte phase = 0;

	public int round = 0;

	public RequestWorker2 worker;

	public byte status = 0;

	public int timeLeft = 0;

	public byte mode = 0;

	public byte difficulty = 0;

	public String playerName;

	public String opponentName;

	public int limitA = 666;

	public int limitB = 666;

	public int limitC = 666;

	public GameController controller;

	/**
	 * GameTypeMenu stores a two-element array here: a Boolean multiplayer flag and an Integer turn
	 * limit in milliseconds.
	 */
	public Object settings;

	public void release() {
		// Repeated calls are harmless; once worker is null nothing happens.
		if (worker != null) {
			worker.finish(false);
			worker = null;
			System.gc();
		}
	}
}
