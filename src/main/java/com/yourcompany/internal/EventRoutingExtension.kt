package com.yourcompany.internal

import tv.belsario.api.BelsarioContext
import tv.belsario.api.session.BelsarioEvent
import tv.belsario.sync.message.SyncMessage
import tv.belsario.sync.message.SyncMessageEvent
import tv.belsario.utils.Logger

/**
 * This class will be used to add support for events received over event channel
 */
class EventRoutingExtension(client: BaseSyncClient?) : SyncClientExtension(client) {
  /**
   * Extension will be called for each and every message
   *
   * @param message event message
   */
  override fun onReceive(message: SyncMessage) {
    /** Dispatch Generic SDK Event  */
    if (message is SyncMessageEvent) {
      // Only event messages become BelsarioEvents. Every other message type goes straight on to the
      // next extension.
      val event = message
      Logger.d(
        TAG, "Received event message = " + message + " when current session is " +
            BelsarioContext.getInstance().sessionManager?.currentSession
      )
      val eventName = event.eventName
      val eventData = event.eventData
      val vzbEvent = BelsarioEvent(eventName, eventData)
      // Without a current session or event manager, the event is dropped. The message still passes
      // to the next extension.
      BelsarioContext.getInstance().sessionManager?.currentSession?.belsarioEventManager?.a(
        vzbEvent
      )
    }

    /** Pass to Next Extension  */
    super.onReceive(message)
  }

  companion object {
    const val TAG = "VZBSDK_EventRoutingExtension"
  }
}
