/*
 * Draws the details screen for one alarm from an AlarmDetailsViewModel's LiveData. While no alarm
 * is present it shows either a loading indicator or an error message with a reload action. Once an
 * alarm arrives, it works out the current user's feedback, the label for that feedback via
 * findLabel, and the distinct file buckets, then hands these to AlarmDetailsContent inside the app
 * theme. The previews each fill a new view model's LiveData with a sample alarm before calling the
 * layout, so they render the loaded branch straight away.
 */
package com.obrato.app.ui.alarms.details

import androidx.compose.material.Surface
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.WifiOff
import androidx.compose.runtime.Composable
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview

import com.obrato.app.R
import com.obrato.app.graphql.AlarmQuery
import com.obrato.app.graphql.type.FeedbackState
import com.obrato.app.services.AlarmSettings
import com.obrato.app.services.Bucket
import com.obrato.app.ui.alarms.AlarmDetailsViewModel
import com.obrato.app.ui.theme.ObraToTheme
import com.obrato.app.ui.theme.items.LayoutLoading
import com.obrato.app.ui.theme.items.LayoutMessage

import java.time.Instant
import java.time.temporal.ChronoUnit

@Composable
fun AlarmDetailsLayout(
    viewModel: AlarmDetailsViewModel,
    userId: Int,
    isOverlay: Boolean,
    onReload: () -> Unit,
    onFileClick: (AlarmQuery.File) -> Unit,
    onFeedbackSelection: (alarmedAs: Boolean, labelID: Int) -> Unit
) {
    // With no initial value this State holds null until the LiveData has a value, and that null is
    // what selects the loading or error branch below.
    val alarmState = viewModel.alarmLiveData.observeAsState()
    // Starts as true, so the first frame shows the loading indicator rather than the error message
    // before the view model publishes anything.
    val loadingState = viewModel.loadingLiveData.observeAsState(true)
    // Starts at -1 until the view model publishes a downloading file ID; the State itself is
    // passed down so the content can react to changes.
    val downloadingFileState = viewModel.downloadingFile.observeAsState(-1)

    // The alarm value decides the branch; the loading flag matters only when there is no alarm
    // yet.
    if (alarmState.value == null) {
        if (loadingState.value) LayoutLoading()
        else {
            // The error message appears only when loading has finished without an alarm; its
            // action calls onReload.
            LayoutMessage(
                message = stringResource(R.string.loading_error),
                icon = Icons.Filled.WifiOff
            ) { onReload() }
        }
    } else {
        // This State is observed only inside this branch, so the settings subscription exists only
        // while an alarm is shown.
        val alarmSettingsState = viewModel.alarmSettingsLiveData.observeAsState()
        // Cannot be null here because the enclosing check already tested alarmState.value.
        val alarm = alarmState.value!!
        // The user's current feedback, ignoring entries that were switched away from
        val feedback = alarm.feedback.firstOrNull { it.user.id == userId && it.state != FeedbackState.SWITCHED }
        // feedbackLabel is null when there is no feedback, when labelID is null, or when labelID
        // is 0. In the second preview labelID 1 is not found in scenarios or units and resolves
        // through the labels list to the label named "Brandbekämpfung".
        val feedbackLabel = feedback?.labelID?.let { if (it == 0) null else alarm.alarmResources.findLabel(it) }

        // Distinct buckets of the alarm's files, in order of first appearance
        val buckets = arrayListOf<Bucket>()
        // Skips the loop for null or empty files; inside, each file element is asserted non-null.
        if (!alarm.files.isNullOrEmpty()) {
            for (file in alarm.files!!) {
                // Duplicates are detected with Bucket's equals. In the first preview, files in
                // bucket (1, "Bucket"), (1, "Bucket") and (2, "Bucket2") give two entries when
                // Bucket compares by value.
                val bucket = Bucket(file!!.bucketID, file.bucketName)
                if (!buckets.contains(bucket)) buckets.add(bucket)
            }
        }

        // The theme and Surface wrap only the loaded content; the loading and error layouts are
        // drawn outside them.
        ObraToTheme {
            Surface {
                // alarmState and downloadingFileState are passed as State objects rather than
                // values, so AlarmDetailsContent reads them itself and recomposes when they
                // change.
                AlarmDetailsContent(
                    feedback = feedback,
                    fileBuckets = buckets,
                    alarmState = alarmState,
                    feedbackLabel = feedbackLabel,
                    isOverlay = isOverlay,
                    onFileClick = onFileClick,
                    downloadingFileID = downloadingFileState,
                    alarmSettingsState = alarmSettingsState,
                    onFeedbackSelection = onFeedbackSelection
                )
            }
        }
    }
}

// Looks up a label by id in scenario units first, then in units, then in plain labels
private fun AlarmQuery.AlarmResources.findLabel(labelID: Int): AlarmQuery.Label? {
    // forEach is inline, so each return inside these lambdas leaves findLabel at once, and the
    // first match in search order wins even if a later source has the same ID.
    scenarios.forEach { scenario ->
        scenario?.units?.forEach { unit ->
            unit?.unitParts?.forEach { unitPart ->
                if (unitPart?.label?.id == labelID) {
                    // A scenario match returns the nested label object itself, without copying it.
                    return unitPart.label!!
                }
            }
        }
    }

    // Reached only when no scenario unit part carries the ID.
    units.forEach { unit ->
        unit?.unitParts?.forEach { unitPart ->
            unitPart?.label?.let {
                if (it.id == labelID) {
                    // For a match in units, a new AlarmQuery.Label is built from the match's id,
                    // name and color.
                    return AlarmQuery.Label(it.id, it.name, it.color)
                }
            }
        }
    }

    // Each entry wraps its label in a nullable label field; entries with a null wrapper or a null
    // inner label are skipped.
    labels.forEach { label ->
        label?.label?.let {
            if (it.id == labelID) {
                // For a match here too, a new AlarmQuery.Label is built from id, name and color.
                return AlarmQuery.Label(it.id, it.name, it.color)
            }
        }
    }

    // No source had the ID, so the caller shows the feedback without a label.
    return null
}

/**
 * Open alarm with a map: the user has WAITING feedback with labelID 0, so no label is looked up,
 * and three files fall into two buckets.
 */
@Preview(heightDp = 1220)
@Composable
private fun AlarmDetailsLayoutTest_Open_NotAborted_AlarmedAsUser_NotResponded_WithMap() {
    // apply sets the LiveData values before AlarmDetailsLayout observes them, so the layout's
    // first read already sees the alarm.
    val viewModel = AlarmDetailsViewModel().apply {
        alarmLiveData.value = AlarmQuery.Alarm(
            id = 1,
            message = "Lorem ipsum dolor sit amet, consetetur sadipscing elitr, sed diam nonumy " +
                    "eirmod tempor invidunt ut labore et dolore magna aliquyam erat, sed diam voluptua.",
            startDate = Instant.now(),
            endDate = null,
            event = AlarmQuery.Event(
                name = "Großes Feuer in kleinem Haus",
                abort = null,
                severity = null
            ),
            organization = AlarmQuery.Organization(
                id = 1,
                name = "ACME AG",
                avatarURL = null,
                location = null,
                __typename = ""
            ),
            feedback = listOf(
                AlarmQuery.Feedback(
                    user = AlarmQuery.User(
                        id = 1,
                        displayName = null,
                        avatarURL = null,
                        __typename = ""
                    ),
                    unitID = 0,
                    labelID = 0,
                    feedback = false,
                    state = FeedbackState.WAITING,
                    responseTime = null
                )
            ),
            optionalContent = AlarmQuery.OptionalContent(
                address = "Sample Office",
                latitude = 50.762695,
                longitude = 6.077269,
                fileKeyIDs = listOf(1, 2, 3),
                fileKeyNames = listOf("Key 1")
            ),
            files = listOf(
                AlarmQuery.File(
                    id = 1,
                    bucketID = 1,
                    name = "Test",
                    bucketName = "Bucket",
                    fileKeyIDs = listOf(1)
                ),
                AlarmQuery.File(
                    id = 2,
                    bucketID = 1,
                    name = "Test2",
                    bucketName = "Bucket",
                    fileKeyIDs = listOf(1)
                ),
                AlarmQuery.File(
                    id = 3,
                    bucketID = 2,
                    name = "Hallo",
                    bucketName = "Bucket2",
                    fileKeyIDs = listOf(1)
                )
            ),
            alarmResources = AlarmQuery.AlarmResources(
                emptyList(),
                emptyList(),
                emptyList(),
                emptyList()
            ),
            __typename = ""
        )

        // Settings are set after the alarm; the layout observes them only once the alarm is
        // non-null.
        alarmSettingsLiveData.value = AlarmSettings(false, false)
    }

    // userId 1 matches the feedback's user ID, so firstOrNull finds that entry.
    AlarmDetailsLayout(
        viewModel = viewModel,
        userId = 1,
        isOverlay = true,
        onReload = {},
        onFileClick = { },
        onFeedbackSelection = { _, _ -> }
    )
}

/**
 * Closed and aborted alarm with end and abort times five minutes after now; null optionalContent
 * and null files leave the bucket list empty.
 */
@Preview(heightDp = 975)
@Composable
private fun AlarmDetailsLayoutTest_Closed_Aborted_AlarmedAsLabel_NotResponded_WithoutMap() {
    val viewModel = AlarmDetailsViewModel().apply {
        alarmLiveData.value = AlarmQuery.Alarm(
            id = 1,
            message = "Lorem ipsum dolor sit amet, consetetur sadipscing elitr, sed diam nonumy " +
                    "eirmod tempor invidunt ut labore et dolore magna aliquyam erat, sed diam voluptua.",
            startDate = Instant.now(),
            endDate = Instant.now().plus(5, ChronoUnit.MINUTES),
            event = AlarmQuery.Event(
                name = "Großes Feuer in kleinem Haus",
                abort = AlarmQuery.Abort(
                    message = "Es stellt sich raus, dass in dem Haus eine Maus wohnt!",
                    time = Instant.now().plus(5, ChronoUnit.MINUTES)
                ),
                severity = null
            ),
            organization = AlarmQuery.Organization(
                id = 1,
                name = "ACME AG",
                avatarURL = null,
                location = null,
                __typename = ""
            ),
            feedback = listOf(
                AlarmQuery.Feedback(
                    user = AlarmQuery.User(
                        id = 1,
                        displayName = null,
                        avatarURL = null,
                        __typename = ""
                    ),
                    unitID = 0,
                    labelID = 1,
                    feedback = false,
                    state = FeedbackState.WAITING,
                    responseTime = null
                )
            ),
            optionalContent = null,
            files = null,
            alarmResources = AlarmQuery.AlarmResources(
                scenarios = emptyList(),
                units = emptyList(),
                labels = listOf(
                    AlarmQuery.Label2(
                        label = AlarmQuery.Label3(
                            id = 1,
                            name = "Brandbekämpfung",
                            color = "#ff0000"
                        )
                    )
                ),
                users = emptyList()
            ),
            __typename = ""
        )

        // Same settings as the first preview, so the differences come only from the alarm data.
        alarmSettingsLiveData.value = AlarmSettings(false, false)
    }

    // The layout is drawn without the overlay flag, unlike the first preview.
    AlarmDetailsLayout(
        viewModel = viewModel,
        userId = 1,
        isOverlay = false,
        onReload = {},
        onFileClick = { },
        onFeedbackSelection = { _, _ -> }
    )
}

/**
 * The feedback is a RESPONDED yes, so the already-responded state is shown;
 * optionalContent has coordinates, but no files or access codes.
 */
@Preview(heightDp = 975)
@Composable
private fun AlarmDetailsLayoutTest_Open_NotAborted_AlarmedAsUser_AlreadyResponded_WithMapDisabled() {
    val viewModel = AlarmDetailsViewModel().apply {
        // The feedback here is RESPONDED with feedback true, and labelID 0 again keeps
        // feedbackLabel null.
        alarmLiveData.value = AlarmQuery.Alarm(
            id = 1,
            message = "Lorem ipsum dolor sit amet, consetetur sadipscing elitr, sed diam nonumy " +
                    "eirmod tempor invidunt ut labore et dolore magna aliquyam erat, sed diam voluptua.",
            startDate = Instant.now(),
            endDate = null,
            event = AlarmQuery.Event(
                name = "Großes Feuer in kleinem Haus",
                abort = null,
                severity = null
            ),
            organization = AlarmQuery.Organization(
                id = 1,
                name = "ACME AG",
                avatarURL = null,
                location = null,
                __typename = ""
            ),
            feedback = listOf(
                AlarmQuery.Feedback(
                    user = AlarmQuery.User(
                        id = 1,
                        displayName = null,
                        avatarURL = null,
                        __typename = ""
                    ),
                    unitID = 0,
                    labelID = 0,
                    feedback = true,
                    state = FeedbackState.RESPONDED,
                    responseTime = null
                )
            ),
            optionalContent = AlarmQuery.OptionalContent(
                address = "Sample Office",
                latitude = 50.762695,
                longitude = 6.077269,
                fileKeyIDs = null,
                fileKeyNames = null
            ),
            files = null,
            alarmResources = AlarmQuery.AlarmResources(
                emptyList(),
                emptyList(),
                emptyList(),
                emptyList()
            ),
            __typename = ""
        )

        // The only preview whose first AlarmSettings argument is true; the alarm data otherwise
        // resembles the first preview, without files.
        alarmSettingsLiveData.value = AlarmSettings(true, false)
    }

    AlarmDetailsLayout(
        viewModel = viewModel,
        userId = 1,
        isOverlay = false,
        onReload = { },
        onFileClick = { },
        onFeedbackSelection = { _, _ -> }
    )
}

/**
 * Empty feedback list: firstOrNull returns null, so both feedback and feedbackLabel are null, and
 * files is null, so there are no buckets.
 */
@Preview(heightDp = 975)
@Composable
private fun AlarmDetailsLayoutTest_Open_NotAborted_NotAlarmed_NotResponded_WithoutMap() {
    val viewModel = AlarmDetailsViewModel().apply {
        alarmLiveData.value = AlarmQuery.Alarm(
            id = 1,
            message = "Lorem ipsum dolor sit amet, consetetur sadipscing elitr, sed diam nonumy " +
                    "eirmod tempor invidunt ut labore et dolore magna aliquyam erat, sed diam voluptua.",
            startDate = Instant.now(),
            endDate = null,
            event = AlarmQuery.Event(
                name = "Großes Feuer in kleinem Haus",
                abort = null,
                severity = null
            ),
            organization = AlarmQuery.Organization(
                id = 1,
                name = "ACME AG",
                avatarURL = null,
                location = null,
                __typename = ""
            ),
            feedback = emptyList(),
            optionalContent = null,
            files = null,
            alarmResources = AlarmQuery.AlarmResources(
                emptyList(),
                emptyList(),
                emptyList(),
                emptyList()
            ),
            __typename = ""
        )

        // Settings match the first two previews.
        alarmSettingsLiveData.value = AlarmSettings(false, false)
    }

    // Even with no feedback entries, userId 1 is still passed; the lookup simply finds nothing.
    AlarmDetailsLayout(
        viewModel = viewModel,
        userId = 1,
        isOverlay = false,
        onReload = { },
        onFileClick = { },
        onFeedbackSelection = { _, _ -> }
    )
}
