public class ActorState {
	public boolean enabled;
	public int state;
	public boolean paused;
	public int type;
	public int value;
	public int[] currentValues = new int[3];
	protected int[] previousValues = new int[3];
	public int[] defaultValues = new int[3];
	public int[] limitValues = new int[3];
	public int count;
	public int[] rangeMin = new int[2];
	public int[] rangeMax = new int[2];
	public int[] rangeStep = new int[2];


	/**
	 * Only the current values are reset from the defaults; the previous and limit values are left
	 * as they are.
	 */
	public final void initialize() {
		currentValues[0] = defaultValues[0];
		currentValues[1] = defaultValues[1];
		currentValues[2] = defaultValues[2];
	}
}
