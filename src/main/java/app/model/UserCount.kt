/*
 * The number of users a lock reports, kept as one byte.
 */
package app.model

data class UserCount(val value: Byte)
