package unnamed;

/**
 * Hands each answer that a RequestWorker2 takes to the part of the game that waits for it.
 */
public class RequestDispatcher {

	private static RequestDispatcher instance = new RequestDispatcher();

	public static RequestDispatcher getInstance() {
		return instance;
	}

	public void dispatch(Packet answer, RequestWorker2 worker, boolean last) {
		Display2 game = Display2.getInstance();
		GameState state = game.getState();
		if (answer.status != 0) {
			game.showError(answer.text);
		} else if (answer.role == 1 && answer.type == 1) {
			game.key = answer.name;
			game.name = state.playerName;
			game.findOpponent();
		} else if (answer.role == 2 && answer.type == 5 && answer.amount != 0) {
			// A match: stop looking and open the game.
			worker.finish(false);
			game.matchId = answer.amount;
			state.opponentName = answer.title;
			game.midlet.handleEvent(state);
		} else if (answer.role == 3) {
			if (answer.chat != null)
				state.controller.receiveMessage(answer.chat);
			if (answer.moves.getEntries().size() > 0)
				state.controller.playMoves(answer.moves);
			// A nonzero result ends the match for this player.
			if (answer.result != 0) {
				state.mode = answer.result;
				worker.finish(false);
				state.controller.showPoints(state.playerScore);
			}
		}
	}
}
