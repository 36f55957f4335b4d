/*
 * Debounces auto-complete filtering. Each text change cancels the pending filter message and posts
 * a new one, so filtering runs on the main looper only after 300 ms pass with no further change.
 */
package com.obrato.app.ui.data.address

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatAutoCompleteTextView

class DelayedAutoCompleteTextView(context: Context, attrs: AttributeSet) :
        AppCompatAutoCompleteTextView(context, attrs) {

    /**
     * The delay is in milliseconds, and a new keystroke within it restarts the wait.
     */
    private var autoCompleteDelay = 300
    private val messageTextChanged = 100

    // Debounce: only the last text change within the delay triggers filtering
    override fun performFiltering(text: CharSequence, keyCode: Int) {
        mHandler.removeMessages(messageTextChanged)
        mHandler.sendMessageDelayed(
                mHandler.obtainMessage(messageTextChanged, text),
                autoCompleteDelay.toLong())
    }

    private val mHandler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            // Calls the superclass version so the real filtering runs instead of re-entering this
            // delayed override.
            super@DelayedAutoCompleteTextView.performFiltering(msg.obj as CharSequence, msg.arg1)
        }
    }
}
