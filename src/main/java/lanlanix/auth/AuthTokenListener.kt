package lanlanix.auth

/**
 * Listener that the host app registers for auth tokens.
 */
interface AuthTokenListener
