/*
 * Converts between Bitmap and raw bytes for a Fuse cache: stored bytes are decoded with
 * BitmapFactory, and bitmaps are written as JPEG at quality 90.
 */
package com.obrato.app.services.xmpp.cache

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.github.kittinunf.fuse.core.Fuse
import java.io.ByteArrayOutputStream

class BitmapConvertible : Fuse.DataConvertible<Bitmap> {

    override fun convertFromData(bytes: ByteArray): Bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)

    override fun convertToData(value: Bitmap): ByteArray {
        val out = ByteArrayOutputStream()
        // JPEG is lossy and keeps no alpha, so a bitmap read back differs from the one stored.
        value.compress(Bitmap.CompressFormat.JPEG, 90, out)
        return out.toByteArray()
    }
}
