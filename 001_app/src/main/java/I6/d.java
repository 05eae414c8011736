package I6;

/**
 * Empty subclass of c.
 */
abstract class d extends c {
}
