/*
 * A raw List subtype that declares no members of its own.
 */
package list;

import java.util.List;

public interface ExtendedList extends List {
}
