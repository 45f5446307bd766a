/*
 * Counts down to a start date and exposes the remaining time as bindable day, hour, minute and
 * second strings, each with a plural label. A non-null date passed to the constructor starts the
 * count at once. startTimer measures the gap from now in the selected event's time zone and runs a
 * one-second CountDownTimer only while that gap is positive. On each tick the remaining millis are
 * split into units, and update writes all eight properties before sending one notifyChange.
 * stopTimer clears the timer so that a later startTimer can begin again.
 */
package com.pelnenix.bearing.client.eventguide.guide.viewmodel

import android.os.CountDownTimer
import androidx.databinding.BaseObservable
import androidx.databinding.Bindable
import com.pelnenix.bearing.R
import com.pelnenix.bearing.client.ApplicationDelegate
import com.pelnenix.bearing.client.eventguide.guide.util.GuideHelper
import com.pelnenix.bearing.client.model.Event
import java.util.Date
import java.util.TimeZone
import java.util.concurrent.TimeUnit

class CountdownViewModel(date: Date?) : BaseObservable() {
    @get:Bindable
    var days = ""
        private set

    @get:Bindable
    var hours = ""
        private set

    @get:Bindable
    var minutes = ""
        private set

    @get:Bindable
    var seconds = ""
        private set

    @get:Bindable
    var daysLabel = ""
        private set

    @get:Bindable
    var hoursLabel = ""
        private set

    @get:Bindable
    var minutesLabel = ""
        private set

    @get:Bindable
    var secondsLabel = ""
        private set

    private var startDate: Date? = null
    /**
     * Holds -1 when no countdown is running; otherwise it holds the latest remaining millis.
     */
    private var millisUntilStart: Long = -1
    private var timer: MyCountDownTimer? = null

    init {
        if (date != null) {
            startDate = date
            startTimer()
        }
    }

    fun startTimer() {
        // Prevents two timers from running at once and prevents counting with no date; call
        // stopTimer first to restart.
        if (startDate == null || timer != null) {
            return
        }

        // Fall back to the device time zone when the event has none.
        val today = Event.getSelectedEventTimeZone()
            ?.let { GuideHelper.getToday(it) }
            ?: GuideHelper.getToday(TimeZone.getDefault())

        val currentTime = today.timeInMillis
        val startTime = startDate?.time ?: currentTime

        millisUntilStart = startTime - currentTime

        // A start time at or before now starts no timer, so the properties keep their empty-string
        // values and are never updated.
        if (millisUntilStart > 0) {
            timer = MyCountDownTimer(millisUntilStart, 1000)
            timer?.start()
        }
    }

    fun stopTimer() {
        timer?.cancel()
        timer = null
    }

    /**
     * Inner, so its callbacks can write the outer bindable properties and clear the outer timer
     * reference.
     */
    inner class MyCountDownTimer(millisInFuture: Long, countDownInterval: Long) : CountDownTimer(millisInFuture, countDownInterval) {
        override fun onTick(millisUntilFinished: Long) {
            millisUntilStart = millisUntilFinished

            // Each unit is taken off in turn: 90,061,000 ms gives 1 day, leaving 3,661,000 for 1
            // hour, then 61,000 for 1 minute and 1,000 for 1 second.
            val d = TimeUnit.MILLISECONDS.toDays(millisUntilFinished)
            val h = TimeUnit.MILLISECONDS.toHours(millisUntilFinished - TimeUnit.DAYS.toMillis(d))
            val m = TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished - TimeUnit.DAYS.toMillis(d) - TimeUnit.HOURS.toMillis(h))
            val s = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished - TimeUnit.DAYS.toMillis(d) - TimeUnit.HOURS.toMillis(h) - TimeUnit.MINUTES.toMillis(m))

            update(d.toInt(), h.toInt(), m.toInt(), s.toInt())
        }

        override fun onFinish() {
            // Clearing the reference lets startTimer run again after the countdown ends.
            timer = null
            millisUntilStart = -1
            update(0, 0, 0, 0)
        }

        private fun update(day: Int, hour: Int, minute: Int, second: Int) {
            val res = ApplicationDelegate.getContext().resources

            days = day.toString()
            hours = hour.toString()
            minutes = minute.toString()
            seconds = second.toString()

            // The count chooses the plural form, so 1 and 0 can give different labels.
            daysLabel = res.getQuantityString(R.plurals.timestamp_day, day)
            hoursLabel = res.getQuantityString(R.plurals.timestamp_hour, hour)
            minutesLabel = res.getQuantityString(R.plurals.timestamp_minute, minute)
            secondsLabel = res.getQuantityString(R.plurals.timestamp_second, second)

            // One change notification refreshes every bindable property together instead of one
            // notification per field.
            notifyChange()
        }
    }

    companion object
}
