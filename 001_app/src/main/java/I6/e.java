package I6;

/**
 * Empty subclass of d.
 */
abstract class e extends d {
}
