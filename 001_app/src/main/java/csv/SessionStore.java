package csv;

/**
 * The store of play sessions the application holds (AppWiring.setSessionStore); no part reads it yet.
 */
public class SessionStore {
}
