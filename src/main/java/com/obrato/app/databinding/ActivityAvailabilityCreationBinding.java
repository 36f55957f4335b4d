/*
 * Gives the activity_availability_creation layout typed access to its views. Inflate inflates the
 * layout under an optional parent. Bind looks up each required child by id and wraps the included
 * toolbar in a ToolbarBinding, and the private constructor stores the results. A missing view
 * aborts bind with a NullPointerException naming its id, so each of the twenty-five public fields
 * of a built instance refers to a found view. The controls come in groups: seven weekday check
 * boxes, a radio group with two buttons, and start and end time fields in both a recurring and a
 * scheduled variant.
 */
package com.obrato.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.obrato.app.R;

public final class ActivityAvailabilityCreationBinding implements ViewBinding {
  /**
   * Top view of the layout, returned by getRoot; bind fills it by casting its argument to
   * LinearLayout, so the layout root must be that class or a subclass.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button buttonCreate;

  @NonNull
  public final MaterialCardView cardRecurring;

  @NonNull
  public final MaterialCardView cardScheduled;

  @NonNull
  public final MaterialCardView cardScheduledOverride;

  /**
   * One CheckBox per weekday; the fields are declared and looked up in alphabetical order, Friday
   * first and Wednesday last, not in week order.
   */
  @NonNull
  public final CheckBox checkFriday;

  @NonNull
  public final CheckBox checkMonday;

  @NonNull
  public final CheckBox checkSaturday;

  @NonNull
  public final CheckBox checkSunday;

  @NonNull
  public final CheckBox checkThursday;

  @NonNull
  public final CheckBox checkTuesday;

  @NonNull
  public final CheckBox checkWednesday;

  /**
   * Each time value has two fields: the TextInputEditText here holds the text, and the matching
   * TextInputLayout field below wraps it; both must exist under separate ids.
   */
  @NonNull
  public final TextInputEditText inputEndTimeRecurring;

  @NonNull
  public final TextInputEditText inputEndTimeScheduled;

  @NonNull
  public final TextInputEditText inputStartTimeRecurring;

  @NonNull
  public final TextInputEditText inputStartTimeScheduled;

  @NonNull
  public final TextInputLayout layoutEndTimeRecurring;

  @NonNull
  public final TextInputLayout layoutEndTimeScheduled;

  @NonNull
  public final TextInputLayout layoutStartTimeRecurring;

  @NonNull
  public final TextInputLayout layoutStartTimeScheduled;

  /**
   * The RadioGroup and its two RadioButtons are separate fields, each found by its own id, so code
   * can read the group's checked id or set either button directly.
   */
  @NonNull
  public final RadioGroup radioType;

  @NonNull
  public final RadioButton radioTypeRecurring;

  @NonNull
  public final RadioButton radioTypeScheduled;

  @NonNull
  public final TextView textOrganization;

  @NonNull
  public final TextView textPreviewScheduled;

  /**
   * Nested binding for the included toolbar, created by ToolbarBinding.bind from the view under
   * R.id.toolbar.
   */
  @NonNull
  public final ToolbarBinding toolbar;

  /**
   * Only bind calls this, and only after all twenty-five lookups have succeeded; the assignments
   * do no checks of their own.
   */
  private ActivityAvailabilityCreationBinding(@NonNull LinearLayout rootView,
      @NonNull Button buttonCreate, @NonNull MaterialCardView cardRecurring,
      @NonNull MaterialCardView cardScheduled, @NonNull MaterialCardView cardScheduledOverride,
      @NonNull CheckBox checkFriday, @NonNull CheckBox checkMonday,
      @NonNull CheckBox checkSaturday, @NonNull CheckBox checkSunday,
      @NonNull CheckBox checkThursday, @NonNull CheckBox checkTuesday,
      @NonNull CheckBox checkWednesday, @NonNull TextInputEditText inputEndTimeRecurring,
      @NonNull TextInputEditText inputEndTimeScheduled,
      @NonNull TextInputEditText inputStartTimeRecurring,
      @NonNull TextInputEditText inputStartTimeScheduled,
      @NonNull TextInputLayout layoutEndTimeRecurring,
      @NonNull TextInputLayout layoutEndTimeScheduled,
      @NonNull TextInputLayout layoutStartTimeRecurring,
      @NonNull TextInputLayout layoutStartTimeScheduled, @NonNull RadioGroup radioType,
      @NonNull RadioButton radioTypeRecurring, @NonNull RadioButton radioTypeScheduled,
      @NonNull TextView textOrganization, @NonNull TextView textPreviewScheduled,
      @NonNull ToolbarBinding toolbar) {
    this.rootView = rootView;
    this.buttonCreate = buttonCreate;
    this.cardRecurring = cardRecurring;
    this.cardScheduled = cardScheduled;
    this.cardScheduledOverride = cardScheduledOverride;
    this.checkFriday = checkFriday;
    this.checkMonday = checkMonday;
    this.checkSaturday = checkSaturday;
    this.checkSunday = checkSunday;
    this.checkThursday = checkThursday;
    this.checkTuesday = checkTuesday;
    this.checkWednesday = checkWednesday;
    this.inputEndTimeRecurring = inputEndTimeRecurring;
    this.inputEndTimeScheduled = inputEndTimeScheduled;
    this.inputStartTimeRecurring = inputStartTimeRecurring;
    this.inputStartTimeScheduled = inputStartTimeScheduled;
    this.layoutEndTimeRecurring = layoutEndTimeRecurring;
    this.layoutEndTimeScheduled = layoutEndTimeScheduled;
    this.layoutStartTimeRecurring = layoutStartTimeRecurring;
    this.layoutStartTimeScheduled = layoutStartTimeScheduled;
    this.radioType = radioType;
    this.radioTypeRecurring = radioTypeRecurring;
    this.radioTypeScheduled = radioTypeScheduled;
    this.textOrganization = textOrganization;
    this.textPreviewScheduled = textPreviewScheduled;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAvailabilityCreationBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and without attaching, leaving the caller to place the root in a
    // view hierarchy.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAvailabilityCreationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so inflate returns this layout's root, which bind needs, and not
    // the parent; passing parent still lets it supply layout params for that root.
    View root = inflater.inflate(R.layout.activity_availability_creation, parent, false);
    if (attachToParent) {
      // Attaching by hand keeps the return value as the layout root; a null parent with
      // attachToParent true fails on this call.
      parent.addView(root);
    }
    // bind can throw for a missing view, and by then the root has already been added to parent.
    return bind(root);
  }

  @NonNull
  public static ActivityAvailabilityCreationBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so a missing view can be reported by name.
    int id;
    // Every failed lookup breaks out of this labeled block to the throw at the end, with id left
    // at the failed id; the return inside the block is the only way out on success.
    missingId: {
      id = R.id.buttonCreate;
      // The found view is cast to Button on assignment, so an id bound to another view class fails
      // with ClassCastException, not with the missing-view message.
      Button buttonCreate = ViewBindings.findChildViewById(rootView, id);
      if (buttonCreate == null) {
        break missingId;
      }

      id = R.id.cardRecurring;
      MaterialCardView cardRecurring = ViewBindings.findChildViewById(rootView, id);
      if (cardRecurring == null) {
        break missingId;
      }

      id = R.id.cardScheduled;
      MaterialCardView cardScheduled = ViewBindings.findChildViewById(rootView, id);
      if (cardScheduled == null) {
        break missingId;
      }

      id = R.id.cardScheduledOverride;
      MaterialCardView cardScheduledOverride = ViewBindings.findChildViewById(rootView, id);
      if (cardScheduledOverride == null) {
        break missingId;
      }

      id = R.id.checkFriday;
      CheckBox checkFriday = ViewBindings.findChildViewById(rootView, id);
      if (checkFriday == null) {
        break missingId;
      }

      id = R.id.checkMonday;
      CheckBox checkMonday = ViewBindings.findChildViewById(rootView, id);
      if (checkMonday == null) {
        break missingId;
      }

      id = R.id.checkSaturday;
      CheckBox checkSaturday = ViewBindings.findChildViewById(rootView, id);
      if (checkSaturday == null) {
        break missingId;
      }

      id = R.id.checkSunday;
      CheckBox checkSunday = ViewBindings.findChildViewById(rootView, id);
      if (checkSunday == null) {
        break missingId;
      }

      id = R.id.checkThursday;
      CheckBox checkThursday = ViewBindings.findChildViewById(rootView, id);
      if (checkThursday == null) {
        break missingId;
      }

      id = R.id.checkTuesday;
      CheckBox checkTuesday = ViewBindings.findChildViewById(rootView, id);
      if (checkTuesday == null) {
        break missingId;
      }

      id = R.id.checkWednesday;
      CheckBox checkWednesday = ViewBindings.findChildViewById(rootView, id);
      if (checkWednesday == null) {
        break missingId;
      }

      id = R.id.inputEndTimeRecurring;
      TextInputEditText inputEndTimeRecurring = ViewBindings.findChildViewById(rootView, id);
      if (inputEndTimeRecurring == null) {
        break missingId;
      }

      id = R.id.inputEndTimeScheduled;
      TextInputEditText inputEndTimeScheduled = ViewBindings.findChildViewById(rootView, id);
      if (inputEndTimeScheduled == null) {
        break missingId;
      }

      id = R.id.inputStartTimeRecurring;
      TextInputEditText inputStartTimeRecurring = ViewBindings.findChildViewById(rootView, id);
      if (inputStartTimeRecurring == null) {
        break missingId;
      }

      id = R.id.inputStartTimeScheduled;
      TextInputEditText inputStartTimeScheduled = ViewBindings.findChildViewById(rootView, id);
      if (inputStartTimeScheduled == null) {
        break missingId;
      }

      id = R.id.layoutEndTimeRecurring;
      TextInputLayout layoutEndTimeRecurring = ViewBindings.findChildViewById(rootView, id);
      if (layoutEndTimeRecurring == null) {
        break missingId;
      }

      id = R.id.layoutEndTimeScheduled;
      TextInputLayout layoutEndTimeScheduled = ViewBindings.findChildViewById(rootView, id);
      if (layoutEndTimeScheduled == null) {
        break missingId;
      }

      id = R.id.layoutStartTimeRecurring;
      TextInputLayout layoutStartTimeRecurring = ViewBindings.findChildViewById(rootView, id);
      if (layoutStartTimeRecurring == null) {
        break missingId;
      }

      id = R.id.layoutStartTimeScheduled;
      TextInputLayout layoutStartTimeScheduled = ViewBindings.findChildViewById(rootView, id);
      if (layoutStartTimeScheduled == null) {
        break missingId;
      }

      id = R.id.radioType;
      // Found from rootView like the others, not from inside the group, so the two buttons need
      // not be direct children of the RadioGroup for bind to succeed.
      RadioGroup radioType = ViewBindings.findChildViewById(rootView, id);
      if (radioType == null) {
        break missingId;
      }

      id = R.id.radioTypeRecurring;
      RadioButton radioTypeRecurring = ViewBindings.findChildViewById(rootView, id);
      if (radioTypeRecurring == null) {
        break missingId;
      }

      id = R.id.radioTypeScheduled;
      RadioButton radioTypeScheduled = ViewBindings.findChildViewById(rootView, id);
      if (radioTypeScheduled == null) {
        break missingId;
      }

      id = R.id.textOrganization;
      TextView textOrganization = ViewBindings.findChildViewById(rootView, id);
      if (textOrganization == null) {
        break missingId;
      }

      id = R.id.textPreviewScheduled;
      // Last plain view lookup; with everything present up to here, only the toolbar lookup can
      // still reach the throw below.
      TextView textPreviewScheduled = ViewBindings.findChildViewById(rootView, id);
      if (textPreviewScheduled == null) {
        break missingId;
      }

      id = R.id.toolbar;
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      // The toolbar View is replaced by its own binding before construction, so the toolbar field
      // exposes the toolbar's children rather than the bare view.
      ToolbarBinding binding_toolbar = ToolbarBinding.bind(toolbar);

      // Only the root is cast here; a root that is not a LinearLayout throws ClassCastException
      // after all lookups have already passed.
      return new ActivityAvailabilityCreationBinding((LinearLayout) rootView, buttonCreate,
          cardRecurring, cardScheduled, cardScheduledOverride, checkFriday, checkMonday,
          checkSaturday, checkSunday, checkThursday, checkTuesday, checkWednesday,
          inputEndTimeRecurring, inputEndTimeScheduled, inputStartTimeRecurring,
          inputStartTimeScheduled, layoutEndTimeRecurring, layoutEndTimeScheduled,
          layoutStartTimeRecurring, layoutStartTimeScheduled, radioType, radioTypeRecurring,
          radioTypeScheduled, textOrganization, textPreviewScheduled, binding_toolbar);
    }
    // Converts the numeric id of the failed lookup into its resource name, so a missing
    // R.id.checkSunday gives a message ending in id/checkSunday.
    String missingId = rootView.getResources().getResourceName(id);
    // concat appends the name to the fixed prefix; the exception type is NullPointerException even
    // though no null was dereferenced.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
