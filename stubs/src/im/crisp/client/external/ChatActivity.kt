// Stand-in for the Crisp chat SDK's ChatActivity (im.crisp.client), which the package registry
// does not serve: a plain screen saying that the support chat is the part of Crisp's hosted
// service, and listing what the app handed to Crisp for it.
package im.crisp.client.external

import android.app.Activity
import android.os.Bundle
import android.widget.ScrollView
import android.widget.TextView

class ChatActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = "Support chat"
        val details = buildString {
            append("The support chat is provided by the Crisp service and is not available in this build.\n\n")
            Crisp.userNickname?.let { append("Name: ").append(it).append('\n') }
            Crisp.userEmail?.let { append("Email: ").append(it).append('\n') }
            Crisp.getSessionStrings().forEach { (key, value) -> append(key).append(": ").append(value).append('\n') }
        }
        val padding = (16 * resources.displayMetrics.density).toInt()
        val text = TextView(this).apply {
            this.text = details
            setPadding(padding, padding, padding, padding)
        }
        setContentView(ScrollView(this).apply { addView(text) })
    }
}
