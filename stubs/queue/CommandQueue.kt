package queue

import kotlinx.coroutines.sync.Mutex
import sdk.SdkComponent

/** Stand-in for the lock vendor SDK's command queue: it holds what it is given. */
class CommandQueue(val lock: Mutex, val sdk: SdkComponent, val capacity: Int)
