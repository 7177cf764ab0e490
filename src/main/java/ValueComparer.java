/**
 * Callback comparing two objects and returning an int result.
 */
public interface ValueComparer {
	public abstract int compare(final Object v1, final Object v2);
}
