package app.util

/** The capacity a lock client gives its mailbox's frame buffer. */
class RingBuffer(val capacity: Int)
