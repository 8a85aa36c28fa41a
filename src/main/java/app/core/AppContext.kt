package app.core

/** What the lock client is given of the app: where its log lines go. */
class AppContext(val logger: Logger) {
    fun interface Logger {
        fun log(message: String)
    }
}
