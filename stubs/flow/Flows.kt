package flow

import app.mailbox.LockClient
import app.mailbox.LockSession
import app.mailbox2.MailboxId
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import sdk.SdkComponent

/** Stand-in for the lock vendor SDK's card flow settings: it holds what it is given. */
class CardFlow(val capacity: Int)

/** Stand-in for the lock vendor SDK's lock state: each reader becomes the lock it reaches, or null. */
class LockStateFlow(readers: Flow<MailboxId?>, client: SdkComponent, val mode: Int) :
    Flow<LockSession?> by readers.map({ reader -> reader?.let { (client.lockClient as LockClient).acquireLock(it) } })
