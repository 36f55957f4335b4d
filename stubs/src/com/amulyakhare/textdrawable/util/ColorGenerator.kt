// Stand-in for TextDrawable's ColorGenerator (com.amulyakhare.textdrawable.util), which the
// package registry does not serve: picks a colour from a fixed palette by the key's hash code,
// so the same key always gets the same colour.
package com.amulyakhare.textdrawable.util

class ColorGenerator private constructor(private val colors: List<Int>) {

    fun getColor(key: Any): Int = colors[Math.floorMod(key.hashCode(), colors.size)]

    companion object {
        /** Material Design 500-tone colours. */
        @JvmField
        val MATERIAL = ColorGenerator(
            listOf(
                0xFFF44336, 0xFFE91E63, 0xFF9C27B0, 0xFF673AB7, 0xFF3F51B5, 0xFF2196F3,
                0xFF03A9F4, 0xFF00BCD4, 0xFF009688, 0xFF4CAF50, 0xFF8BC34A, 0xFFCDDC39,
                0xFFFFC107, 0xFFFF9800, 0xFFFF5722, 0xFF795548, 0xFF607D8B
            ).map { it.toInt() }
        )
    }
}
