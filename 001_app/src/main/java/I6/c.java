package I6;

/**
 * Empty package-private base class.
 */
abstract class c {
}
