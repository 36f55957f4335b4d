// Stand-in for Smack's Android initializer (org.igniterealtime.smack:smack-android), which the
// package registry does not serve. It sets up what smack-core leaves to the platform module:
// - XML parsing: Android's built-in XmlPullParser (android.util.Xml), wrapped by smack-xmlparser-xpp3;
// - Base64 and URL-safe Base64 encoders (java.util.Base64; smack-core has none by default);
// - a DNS resolver: smack-core has none, and XMPPTCPConnection needs one even for a fixed host.
//   Rather than adding smack-resolver-minidns (several minidns artifacts) or smack-resolver-javax
//   (JNDI, absent on Android), a small resolver here answers host look-ups with
//   InetAddress.getAllByName and returns no SRV records, which suffices because the app always
//   sets the host (setHost) in its connection configuration.
package org.jivesoftware.smack.android

import android.content.Context
import android.util.Xml
import java.util.Base64
import org.jivesoftware.smack.ConnectionConfiguration.DnssecMode
import org.jivesoftware.smack.util.DNSUtil
import org.jivesoftware.smack.util.dns.DNSResolver
import org.jivesoftware.smack.util.rce.RemoteConnectionEndpointLookupFailure
import org.jivesoftware.smack.util.stringencoder.Base64UrlSafeEncoder
import org.jivesoftware.smack.util.stringencoder.StringEncoder
import org.jivesoftware.smack.xml.SmackXmlParser
import org.jivesoftware.smack.xml.XmlPullParserException
import org.jivesoftware.smack.xml.xpp3.Xpp3XmlPullParser
import org.minidns.dnsname.DnsName
import org.minidns.record.SRV
import org.xmlpull.v1.XmlPullParser
import org.jivesoftware.smack.util.stringencoder.Base64 as SmackBase64

object AndroidSmackInitializer {
    @Volatile
    private var initialized = false

    @Synchronized
    fun initialize(context: Context) {
        if (initialized) return
        SmackXmlParser.setXmlPullParserFactory { reader ->
            try {
                val parser = Xml.newPullParser()
                parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true)
                parser.setInput(reader)
                Xpp3XmlPullParser(parser)
            } catch (e: org.xmlpull.v1.XmlPullParserException) {
                throw XmlPullParserException(e)
            }
        }
        SmackBase64.setEncoder(JavaBase64Encoder)
        Base64UrlSafeEncoder.setEncoder(UrlSafeEncoder)
        DNSUtil.setDNSResolver(SystemDnsResolver)
        initialized = true
    }

    private object JavaBase64Encoder : SmackBase64.Encoder {
        override fun decode(string: String): ByteArray = Base64.getMimeDecoder().decode(string)
        override fun encodeToString(input: ByteArray): String = Base64.getEncoder().encodeToString(input)
        override fun encodeToStringWithoutPadding(input: ByteArray): String =
            Base64.getEncoder().withoutPadding().encodeToString(input)
        override fun encode(input: ByteArray): ByteArray = Base64.getEncoder().encode(input)
    }

    private object UrlSafeEncoder : StringEncoder<String> {
        override fun encode(string: String): String =
            Base64.getUrlEncoder().encodeToString(string.toByteArray(Charsets.UTF_8))
        override fun decode(string: String): String =
            String(Base64.getUrlDecoder().decode(string), Charsets.UTF_8)
    }

    /**
     * Always returns no SRV records, so a connection that does not set its host finds no server,
     * whereas Smack's own resolvers look these records up.
     */
    private object SystemDnsResolver : DNSResolver(false) {
        override fun lookupSrvRecords0(
            name: DnsName,
            lookupFailures: MutableList<RemoteConnectionEndpointLookupFailure>,
            dnssecMode: DnssecMode
        ): Collection<SRV> = emptyList()
    }
}
