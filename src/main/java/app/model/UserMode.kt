/*
 * Its code is the first byte of the user block that MailboxStore appends to frames.
 */
package app.model

enum class UserMode(val code: Byte) {
    USER(1),
}
