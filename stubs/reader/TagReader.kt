package reader

import ui.NfcUiHandler
import verify.CardVerifier

/** Stand-in for the lock vendor SDK's tag reader: it holds what it is given. */
class TagReader(val uiHandler: NfcUiHandler, val verifier: CardVerifier)
