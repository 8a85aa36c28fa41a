package ui

import kotlinx.coroutines.sync.Mutex

/** Stand-in for the lock vendor SDK's NFC UI handler: it holds what it is given and the lock its commands share. */
class NfcUiHandler(val source: Any) {
    val lock = Mutex()
}
