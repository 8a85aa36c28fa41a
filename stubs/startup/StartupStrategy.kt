package startup

/** Stand-in for the lock vendor SDK's startup strategy: it holds what it is given. */
class StartupStrategy(val level: Int)
