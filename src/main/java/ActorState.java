/**
 * Per-actor state in integer units: position, previousPosition, velocity and anchorPosition hold
 * three axes; halfSize, screenPosition and tileMask hold two.
 */
public class ActorState {
	public boolean enabled;
	public int state;
	public boolean onScreen;
	public int type;
	public int value;
	public int[] anchorPosition = new int[3];
	protected int[] previousPosition = new int[3];
	public int[] position = new int[3];
	public int[] velocity = new int[3];
	public int radius;
	public int[] halfSize = new int[2];
	public int[] screenPosition = new int[2];
	public int[] tileMask = new int[2];


	/**
	 * Only the anchor position is reset to the position; the previous position and the velocity are
	 * left as they are.
	 */
	public final void initialize() {
		anchorPosition[0] = position[0];
		anchorPosition[1] = position[1];
		anchorPosition[2] = position[2];
	}
}
