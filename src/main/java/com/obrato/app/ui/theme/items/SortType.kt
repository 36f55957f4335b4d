/*
 * Lists the sort orders for a list: by name or by response time.
 */
package com.obrato.app.ui.theme.items

enum class SortType {
    NAME, RESPONSE_TIME
}
