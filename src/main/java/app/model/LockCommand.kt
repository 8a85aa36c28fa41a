package app.model

/** The first byte of every frame sent to a lock. */
enum class LockCommand(val code: Byte) {
    LOCK_ID(1),
    USER_COUNT(2),
    INIT_SESSION(3),
    ACTION(4),
    SET_KEY(5),
    CHECK_KEY(6),
    APP_FUNCTION(7),
}
