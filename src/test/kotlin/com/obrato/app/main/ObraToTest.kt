package com.obrato.app.main

import androidx.test.core.app.ApplicationProvider
import com.vanniktech.emoji.emojisCount
import im.crisp.client.external.Crisp
import org.jivesoftware.smack.packet.Message
import org.jivesoftware.smack.util.PacketParserUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ObraToTest {
    @Test
    fun applicationFromManifestSetsUpSmackCrispAndEmoji() {
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        // Robolectric builds the application class the manifest names.
        assertTrue(app is ObraTo)

        // Smack parses stanzas with the XML parser its initializer installed.
        val message = PacketParserUtils.parseStanza<Message>(
            "<message xmlns='jabber:client' from='a@$CHAT_HOST' to='b@$CHAT_HOST'><body>hi</body></message>")
        assertEquals("hi", message.body)
        // Set when the application starts, before any screen opens.
        assertEquals("YOUR_CRISP_WEBSITE_ID", Crisp.websiteId)
        // The Google emoji set is installed: an emoji is recognised as one.
        assertEquals(1, "a \uD83D\uDE00".emojisCount())
    }
}
