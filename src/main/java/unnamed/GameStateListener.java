/*
 * Single callback for receiving a GameState.
 */
package unnamed;

public interface GameStateListener {

	void onGameState(GameState state);
}
