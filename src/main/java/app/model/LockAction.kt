/*
 * Lock or unlock; the code is the first data byte of an ACTION command.
 */
package app.model

enum class LockAction(val code: Byte) {
    LOCK(1),
    UNLOCK(2),
}
