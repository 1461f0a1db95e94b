/*
 * Batches analytics events and uploads them, running all its work in order on one scheduled
 * thread. addEvent hands each event to handleEvent, which grows currentBatch and flushes when it
 * passes 100 events, when the lifecycle session id changes, or when a 15 second timer fires. A
 * flush merges events persisted by EventStore into the batch, holds AppInstall back while
 * PromoParams disallows it, resets the batch and sends. Failed or offline sends go back to disk
 * and leave a failure record that is prepended to the next upload.
 */
package analytics

import android.os.Bundle
import analytics.revenue.PostRequester
import analytics.revenue.PrefsStore
import analytics.revenue.RevenueTracker
import app.http.ApiException
import app.http.ApiResponse
import app.http.Callback
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.NetworkUtils
import java.util.Locale
import java.util.UUID
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

internal object EventDispatcher {

  /**
   * A single thread runs queued tasks and the flush timer one at a time, so handleEvent, flushes
   * and batch saves never overlap.
   */
  private val scheduler = Executors.newSingleThreadScheduledExecutor()
  @Volatile
  private var currentBatch = AppEventStore()

  private val eventSender = object : EventBatchHandler {
    override fun process(appEvents: List<AppEvent>, callback: Callback<Boolean>) {
      // An empty list returns without calling the callback, so nothing is re-persisted or flagged
      // for it.
      if (appEvents.isEmpty()) return

      LogUtils.i(AdAnalytics::class.java.simpleName, mapOf(
        "events" to GsonUtils.toJson(appEvents.flatMap { listOf(it.toEventMap()) }),
        "svc" to "43",
        "promo_source" to PromoParams.getSource(),
        "promo_campaign" to PromoParams.getCampaign(),
        "promo_adgroup" to PromoParams.getAdGroup(),
        "promo_creative" to PromoParams.getCreative(),
        "promo_adgroup_id" to PromoParams.getAdGroupId(),
        "promo_campaign_id" to PromoParams.getCampaignId()
      ))

      PostRequester.postParams("api/v1/event", mapOf(
        "events" to GsonUtils.toJson(appEvents.flatMap { listOf(it.toEventMap()) }),
        "svc" to "43",
        "promo_source" to PromoParams.getSource(),
        "promo_campaign" to PromoParams.getCampaign(),
        "promo_adgroup" to PromoParams.getAdGroup(),
        "promo_creative" to PromoParams.getCreative(),
        "promo_adgroup_id" to PromoParams.getAdGroupId(),
        "promo_campaign_id" to PromoParams.getCampaignId()
      ), object : Callback<ApiResponse<Any>> {
        override fun onStart() {
          callback.onStart()
        }

        // An HTTP success still counts as a failed upload unless the response reports isSuccess.
        override fun onSuccess(data: ApiResponse<Any>) {
          callback.onSuccess(data.isSuccess())
        }

        override fun onError(e: ApiException) {
          callback.onError(e)
        }
      })
    }

  }
  private var sessionId: UUID? = null

  private var timerFuture: ScheduledFuture<*>? = null

  fun addEvent(appEvent: AppEvent) {
    // Only this logging runs on the caller's thread; the event itself is processed later on the
    // scheduler.
    LogUtils.i(AdAnalytics::class.java.simpleName, "add appEvent: $appEvent")
    scheduler.execute {
      handleEvent(appEvent)
    }
  }

  private fun handleEvent(appEvent: AppEvent) {
    // The id is captured lazily from the first event, so a session-change flush needs a previously
    // recorded non-null id.
    if (sessionId == null) {
      sessionId = AppLifecycleTracker.getSessionId()
    }

    currentBatch.add(appEvent)

    when {
      // Checked first: the 101st event flushes at once even if the session also changed, and any
      // armed timer stays scheduled and flushes again when it fires.
      currentBatch.size() > 100 ->
        flush(FlushReason.EVENT_THRESHOLD)

      // The new event was already added, so it leaves with the old session's batch.
      sessionId != null && sessionId != AppLifecycleTracker.getSessionId() -> {
        sessionId = AppLifecycleTracker.getSessionId()
        flush(FlushReason.SESSION_CHANGE)
      }

      // A single timer is armed only when this event caused no flush; later events wait on the
      // same timer.
      timerFuture == null -> {
        timerFuture = scheduler.schedule(this::onTimerFired, 15L, TimeUnit.SECONDS)
      }
    }
  }

  private fun onTimerFired() {
    LogUtils.i(AdAnalytics::class.java.simpleName, "scheduledFuture schedule")
    // Cleared before flushing so the next event can arm a new timer.
    timerFuture = null
    flush(FlushReason.TIMER)
  }

  private fun flush(reason: FlushReason) {
    // Reading empties the file, so the merged disk events now exist only in memory until they are
    // sent or saved again.
    val savedBatch = EventStore.readEventsFromDisk()
    currentBatch.addAll(savedBatch)
    flushEvents(reason, currentBatch.getEvents())
  }

  private fun saveAndResetBatch() {
    EventStore.saveBatch(currentBatch)
    currentBatch = AppEventStore()
  }

  private fun sendEvents(events: List<AppEvent>) {
    // Offline, events go straight to disk without touching the failure flag.
    if (!NetworkUtils.isConnected()) {
      EventStore.appendEvents(events)
      return
    }
    // The copy keeps events unchanged, so failure handling re-persists only the real events and
    // never the synthetic failure record.
    val eventsAddLastIsFail: MutableList<AppEvent> = ArrayList(events)
    val prefsStore = PrefsStore
    // Report the previously failed upload as an extra event at the front
    if (prefsStore.getFlag("keyLastIsFail", false)) {
      val bundle = Bundle().apply {
        this.putString("msg", prefsStore.getString("keyLastIsFail_msg"))
        this.putInt("cnt", prefsStore.getIntValue("keyLastIsFail_num", 0))
      }
      val eventLastIsFail = AppEvent(appEventCategory = 2, eventName = "eventbus_failed", params = bundle)
      eventsAddLastIsFail.add(0, eventLastIsFail)
      // The flag is cleared before sending; a new failure sets it again. Example: 3 events fail,
      // cnt becomes 3, and the next upload carries the failure record plus its own events.
      prefsStore.putFlag("keyLastIsFail", false)
    }

    // A handler from RevenueTracker, when present, replaces the built-in sender; both branches
    // handle failures the same way.
    if (RevenueTracker.getAppInfo() == null) {
      eventSender.process(eventsAddLastIsFail, object : Callback<Boolean> {
        override fun onStart() {
        }

        override fun onSuccess(data: Boolean) {
          // A false result re-persists the events and records a generic message with their count.
          if (!data) {
            EventStore.appendEvents(events)
            val prefsStore = PrefsStore
            prefsStore.putFlag("keyLastIsFail", true)
            prefsStore.putString("keyLastIsFail_msg", "result code not 0")
            prefsStore.putIntValue("keyLastIsFail_num", events.size)
          }
        }

        override fun onError(e: ApiException) {
          EventStore.appendEvents(events)
          val prefsStore = PrefsStore
          prefsStore.putFlag("keyLastIsFail", true)
          prefsStore.putString("keyLastIsFail_msg", e.message.toString())
          prefsStore.putIntValue("keyLastIsFail_num", events.size)
        }
      })
    } else {
      RevenueTracker.getAppInfo()?.process(eventsAddLastIsFail, object : Callback<Boolean> {
        override fun onStart() {
        }

        override fun onSuccess(data: Boolean) {
          if (!data) {
            EventStore.appendEvents(events)
            val prefsStore = PrefsStore
            prefsStore.putFlag("keyLastIsFail", true)
            prefsStore.putString("keyLastIsFail_msg", "result code not 0")
            prefsStore.putIntValue("keyLastIsFail_num", events.size)
          }
        }

        override fun onError(e: ApiException) {
          EventStore.appendEvents(events)
          val prefsStore = PrefsStore
          prefsStore.putFlag("keyLastIsFail", true)
          prefsStore.putString("keyLastIsFail_msg", e.message.toString())
          prefsStore.putIntValue("keyLastIsFail_num", events.size)
        }
      })
    }
  }

  private fun flushImmediately(appEvent: AppEvent) {
    flushEvents(FlushReason.IMMEDIATELY, listOf(appEvent))
  }

  private fun flushEvents(reason: FlushReason, events: List<AppEvent>) {
    // When disabled, this returns before the batch is reset, so events merged by flush stay in
    // currentBatch for a later flush.
    if (!PromoParams.isEnabled()) return

    val filteredEvents = if (PromoParams.isAppInstallAllowed()) events
    else events.filter { it.eventName != "AppInstall" }

    LogUtils.i(
      AdAnalytics::class.java.simpleName,
      String.format(Locale.ENGLISH, "Flushing %d events due to %s.", filteredEvents.size, reason))

    // Failed events come back through the disk store rather than this batch.
    currentBatch = AppEventStore()

    // Keep a held-back AppInstall event in the new batch until it may be sent
    if (!PromoParams.isAppInstallAllowed()) {
      // Only the first AppInstall found is carried over.
      events.find { it.eventName == "AppInstall" }?.let {
        currentBatch.add(it)
      }
    }

    sendEvents(filteredEvents)
  }

  /**
   * Moves the in-memory batch to disk and starts an empty one, queued behind any pending work.
   */
  fun saveEvents() {
    scheduler.execute {
      saveAndResetBatch()
    }
  }

  /**
   * Sends one event without batching or thresholds, but still through the enable and AppInstall
   * checks in flushEvents.
   */
  fun trackImmediately(appEvent: AppEvent) {
    scheduler.execute {
      flushImmediately(appEvent)
    }
  }

}
