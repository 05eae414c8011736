package I6;

/**
 * Public subclass of f with no members.
 */
public abstract class b extends f {
}
