/*
 * Builds the IQ that asks the server to enable push notifications. It is sent as a set request
 * whose child element names the push service jid and node as attributes and holds a submitted data
 * form carrying the device secret.
 */
package com.obrato.app.services.xmpp.iq

import org.jivesoftware.smack.packet.IQ
import org.jivesoftware.smackx.xdata.FormField
import org.jivesoftware.smackx.xdata.packet.DataForm

class IQEnablePush(
        private var pushServer: String,
        private var pushNode: String,
        private var deviceSecret: String
) : IQ("enable", "urn:xmpp:push:0") {

    init {
        type = IQ.Type.set
    }

    private fun getDataForm(): DataForm {
        val dataFormBuilder = DataForm.builder(DataForm.Type.submit)
        // FORM_TYPE marks the form as pubsub publish options, so the secret is read as a publish
        // option.
        dataFormBuilder.addField(
                FormField.builder("FORM_TYPE")
                        .setValue("http://jabber.org/protocol/pubsub#publish-options")
                        .build()
        )
        dataFormBuilder.addField(
                FormField.builder("secret")
                        .setValue(deviceSecret)
                        .build()
        )
        return dataFormBuilder.build()
    }

    override fun getIQChildElementBuilder(xml: IQChildElementXmlStringBuilder): IQChildElementXmlStringBuilder {
        xml.attribute("jid", pushServer)
        xml.attribute("node", pushNode)
        // Closes the opening tag after the attributes so the form goes in as child content.
        xml.rightAngleBracket()
        xml.append(getDataForm().toXML(""))
        return xml
    }

}
