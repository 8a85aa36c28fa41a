package card

import android.app.Activity
import androidx.lifecycle.DefaultLifecycleObserver
import kotlinx.coroutines.CoroutineDispatcher
import startup.StartupStrategy
import ui.NfcUiHandler

/** Stand-in for the lock vendor SDK's reader controller: a lifecycle observer that holds what it is given. */
class CardReaderController(
    val activity: Activity,
    val uiHandler: NfcUiHandler,
    val startupStrategy: StartupStrategy,
    val dispatcher: CoroutineDispatcher,
) : DefaultLifecycleObserver
