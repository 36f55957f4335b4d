/*
 * Shows a row of tabs above a horizontal pager, with both driven by one shared pager state.
 * Swiping the pager changes the highlighted tab and the indicator, and tapping a tab scrolls the
 * pager to that page. The two previews render three sample tabs, and the second one opens on the
 * last tab.
 */
package com.obrato.app.ui.theme.items

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Tab
import androidx.compose.material.TabRow
import androidx.compose.material.TabRowDefaults
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview

import kotlinx.coroutines.launch

/**
 * Shows Tabs with a swipe gesture between them
 *
 * @param tabs   List of [TabItem] tabs
 *
 * @param initialPage [Int] Die initiale Seite, welche angezeigt werden soll.
 * **Achtung**: Index läuft von 0 bis n
 *
 * @see [TabItem]
 */
@Composable
fun Tabs(tabs: List<TabItem>, initialPage:Int = 0) {
    val scope = rememberCoroutineScope()
    // The page count is read from tabs.size, so each TabItem gets exactly one page, and
    // currentPage indexes both the tab list and the tab positions.
    val pagerState = rememberPagerState(initialPage) { tabs.size }

    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        TabRow(
            selectedTabIndex = pagerState.currentPage,
            backgroundColor = MaterialTheme.colors.primary,
            contentColor = Color.White,
            indicator = { tabPositions ->
                TabRowDefaults.Indicator(
                    modifier =
                    with(TabRowDefaults) {
                        // The indicator position comes from the pager's current page rather than
                        // from a stored selection, so the indicator moves to the new tab after a
                        // swipe.
                        Modifier.tabIndicatorOffset(tabPositions[pagerState.currentPage])
                    },

                    color = MaterialTheme.colors.secondary
                )
            }
        ) {
            tabs.forEachIndexed { index, item ->
                Tab(
                    selected = pagerState.currentPage == index,
                    onClick = {
                        scope.launch {
                            // animateScrollToPage suspends, so it runs in the remembered scope,
                            // which is cancelled when Tabs leaves composition.
                            pagerState.animateScrollToPage(index)
                        }
                    },
                    text = {
                        Text(
                            text = item.title.uppercase(),
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1
                        )
                    }
                )
            }
        }
        HorizontalPager(state = pagerState) {
            // it is the page index. For example, page 1 shows the content of the second TabItem.
            tabs[it].content()
        }
    }
}

@Preview
@Composable
fun TabsTest() {
    return Tabs(listOf(
        TabItem("Tab 1") { Text("Tab 1") },
        TabItem("Tab 2") { Text("Tab 2") },
        TabItem("Tab 3") { Text("Tab 3") }
    ))
}

@Preview
@Composable
fun TabsTest_InitialPage() {
    // The initial page of 2 opens the third tab. The long second title shows how a title is cut to
    // one line with an ellipsis.
    return Tabs(listOf(
        TabItem("Tab 1") { Text("Tab 1") },
        TabItem("Tab 2 mit langem Titel") { Text("Tab 2") },
        TabItem("Tab 3") { Text("Tab 3") }
    ), 2)
}
