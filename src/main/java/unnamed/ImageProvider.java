/*
 * Looks up an object by two indices and has a release step.
 */
package unnamed;

public interface ImageProvider {

	Object getCell(int i, int j);

	void release();

}
