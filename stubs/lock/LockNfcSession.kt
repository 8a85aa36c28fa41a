package lock

import sdk.SdkComponent
import ui.NfcUiHandler

/** Stand-in for the lock vendor SDK's NFC session: it holds what it is given. */
class LockNfcSession(val uiHandler: NfcUiHandler, val sdk: SdkComponent)
