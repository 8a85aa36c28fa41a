package verify

import ui.NfcUiHandler

/** Stand-in for the lock vendor SDK's card verifier: it holds what it is given. */
class CardVerifier(val attempts: Int, val uiHandler: NfcUiHandler)
