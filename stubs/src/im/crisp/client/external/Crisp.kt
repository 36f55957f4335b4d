// Stand-in for the Crisp chat SDK (im.crisp.client), which the package registry does not serve:
// it only keeps what the app sets (website ID, user details, session strings) so it can be read
// back; the chat itself is Crisp's hosted service and is not part of this build.
package im.crisp.client.external

import android.content.Context

object Crisp {
    var websiteId: String? = null
        private set
    var userNickname: String? = null
        private set
    var userEmail: String? = null
        private set
    var userAvatar: String? = null
        private set

    private val sessionStrings = LinkedHashMap<String, String>()

    @Synchronized
    fun configure(context: Context, websiteId: String) {
        this.websiteId = websiteId
    }

    @Synchronized
    fun setUserNickname(nickname: String) {
        userNickname = nickname
    }

    @Synchronized
    fun setUserEmail(email: String) {
        userEmail = email
    }

    @Synchronized
    fun setUserAvatar(avatarUrl: String) {
        userAvatar = avatarUrl
    }

    @Synchronized
    fun setSessionString(key: String, value: String) {
        sessionStrings[key] = value
    }

    @Synchronized
    fun getSessionStrings(): Map<String, String> = LinkedHashMap(sessionStrings)
}
