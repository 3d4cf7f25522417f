package unnamed;

/**
 * Thrown for a move or position that the board cannot take.
 */
public class GameException extends Exception {
}
