package auth

/** Stand-in for the lock vendor SDK's exception for a key that the lock rejects. */
class AuthenticationException(message: String) : Exception(message)
