package com.obrato.app.services

import com.google.gson.annotations.SerializedName

/**
 * Wrapped reply of getAllLabels; getLabels returns the plain list instead.
 */
data class LabelList(
    @SerializedName("labels")
    val labels: List<Label>
)
