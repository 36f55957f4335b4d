/*
 * Gives the activity_alarm_creation layout typed access to its views. Either inflate overload
 * inflates the layout and passes its root to bind, which finds every required child by id, wraps
 * the included toolbar in its own ToolbarBinding, and only then calls the private constructor. If
 * any lookup returns null, bind throws a NullPointerException naming that id, so an instance
 * exists only with all twenty-one public fields filled. The fields are final and set once, and
 * getRoot gives the layout's top view.
 */
package com.obrato.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.textfield.TextInputLayout;
import com.obrato.app.R;
import com.obrato.app.ui.data.address.DelayedAutoCompleteTextView;

public final class ActivityAlarmCreationBinding implements ViewBinding {
  /**
   * Top view of the layout, kept private and reached only through getRoot; bind fills it by
   * casting the view it receives to LinearLayoutCompat.
   */
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final Button buttonExecute;

  @NonNull
  public final AppCompatImageButton buttonTextTemplate;

  @NonNull
  public final MaterialCardView cardViewOther;

  @NonNull
  public final MaterialCardView cardViewResources;

  @NonNull
  public final MaterialCardView cardViewTexts;

  @NonNull
  public final AppCompatAutoCompleteTextView dropdownEvent;

  @NonNull
  public final AppCompatAutoCompleteTextView dropdownOrganization;

  @NonNull
  public final DelayedAutoCompleteTextView inputAddress;

  @NonNull
  public final TextInputLayout inputLabels;

  @NonNull
  public final TextInputLayout inputLatitude;

  @NonNull
  public final TextInputLayout inputLongitude;

  @NonNull
  public final TextInputLayout inputMessage;

  @NonNull
  public final TextInputLayout inputOrganization;

  @NonNull
  public final TextInputLayout inputScenarios;

  @NonNull
  public final TextInputLayout inputUnits;

  @NonNull
  public final TextInputLayout inputUsers;

  @NonNull
  public final RadioButton radioModeBestEffort;

  @NonNull
  public final RadioButton radioModeStrict;

  @NonNull
  public final SwitchMaterial switchAllUsers;

  @NonNull
  public final SwitchMaterial switchEventCloseTime;

  /**
   * Holds a nested binding, not a view: bind finds the view under R.id.toolbar and hands it to
   * ToolbarBinding.bind, so code reaches the toolbar's children through this field.
   */
  @NonNull
  public final ToolbarBinding toolbar;

  /**
   * Private so instances come only from bind, which calls it after every lookup has returned
   * non-null; it just stores the references without checking them.
   */
  private ActivityAlarmCreationBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull Button buttonExecute, @NonNull AppCompatImageButton buttonTextTemplate,
      @NonNull MaterialCardView cardViewOther, @NonNull MaterialCardView cardViewResources,
      @NonNull MaterialCardView cardViewTexts,
      @NonNull AppCompatAutoCompleteTextView dropdownEvent,
      @NonNull AppCompatAutoCompleteTextView dropdownOrganization,
      @NonNull DelayedAutoCompleteTextView inputAddress, @NonNull TextInputLayout inputLabels,
      @NonNull TextInputLayout inputLatitude, @NonNull TextInputLayout inputLongitude,
      @NonNull TextInputLayout inputMessage, @NonNull TextInputLayout inputOrganization,
      @NonNull TextInputLayout inputScenarios, @NonNull TextInputLayout inputUnits,
      @NonNull TextInputLayout inputUsers, @NonNull RadioButton radioModeBestEffort,
      @NonNull RadioButton radioModeStrict, @NonNull SwitchMaterial switchAllUsers,
      @NonNull SwitchMaterial switchEventCloseTime, @NonNull ToolbarBinding toolbar) {
    this.rootView = rootView;
    this.buttonExecute = buttonExecute;
    this.buttonTextTemplate = buttonTextTemplate;
    this.cardViewOther = cardViewOther;
    this.cardViewResources = cardViewResources;
    this.cardViewTexts = cardViewTexts;
    this.dropdownEvent = dropdownEvent;
    this.dropdownOrganization = dropdownOrganization;
    this.inputAddress = inputAddress;
    this.inputLabels = inputLabels;
    this.inputLatitude = inputLatitude;
    this.inputLongitude = inputLongitude;
    this.inputMessage = inputMessage;
    this.inputOrganization = inputOrganization;
    this.inputScenarios = inputScenarios;
    this.inputUnits = inputUnits;
    this.inputUsers = inputUsers;
    this.radioModeBestEffort = radioModeBestEffort;
    this.radioModeStrict = radioModeStrict;
    this.switchAllUsers = switchAllUsers;
    this.switchEventCloseTime = switchEventCloseTime;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAlarmCreationBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent and no attaching, so the returned root has no parent until the caller places
    // it in a view hierarchy.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAlarmCreationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here because with true the inflater would return parent instead
    // of the layout root, and bind needs the layout root; attaching is done separately below.
    // Passing parent still lets its layout params be applied to the root.
    View root = inflater.inflate(R.layout.activity_alarm_creation, parent, false);
    // When attachToParent is true, parent must not be null, since addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAlarmCreationBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so a missing view can be reported by name.
    int id;
    // The labeled block gives one exit for every failed lookup: break missingId jumps past the
    // return to the throw below with id still holding the id that failed, while success returns
    // from inside the block.
    missingId: {
      // Lookups go in alphabetical order of id name and only the first missing one is reported, so
      // with both buttonExecute and toolbar absent the message names buttonExecute.
      id = R.id.buttonExecute;
      // findChildViewById searches rootView's descendants, and the result is cast to the declared
      // type on assignment, so a view of another class under this id throws ClassCastException
      // rather than taking the null branch.
      Button buttonExecute = ViewBindings.findChildViewById(rootView, id);
      if (buttonExecute == null) {
        break missingId;
      }

      id = R.id.buttonTextTemplate;
      AppCompatImageButton buttonTextTemplate = ViewBindings.findChildViewById(rootView, id);
      if (buttonTextTemplate == null) {
        break missingId;
      }

      id = R.id.cardViewOther;
      MaterialCardView cardViewOther = ViewBindings.findChildViewById(rootView, id);
      if (cardViewOther == null) {
        break missingId;
      }

      id = R.id.cardViewResources;
      MaterialCardView cardViewResources = ViewBindings.findChildViewById(rootView, id);
      if (cardViewResources == null) {
        break missingId;
      }

      id = R.id.cardViewTexts;
      MaterialCardView cardViewTexts = ViewBindings.findChildViewById(rootView, id);
      if (cardViewTexts == null) {
        break missingId;
      }

      id = R.id.dropdownEvent;
      AppCompatAutoCompleteTextView dropdownEvent = ViewBindings.findChildViewById(rootView, id);
      if (dropdownEvent == null) {
        break missingId;
      }

      id = R.id.dropdownOrganization;
      AppCompatAutoCompleteTextView dropdownOrganization = ViewBindings.findChildViewById(rootView, id);
      if (dropdownOrganization == null) {
        break missingId;
      }

      id = R.id.inputAddress;
      // The layout must declare this id as DelayedAutoCompleteTextView, not a plain auto-complete
      // view, or the assignment cast fails.
      DelayedAutoCompleteTextView inputAddress = ViewBindings.findChildViewById(rootView, id);
      if (inputAddress == null) {
        break missingId;
      }

      id = R.id.inputLabels;
      TextInputLayout inputLabels = ViewBindings.findChildViewById(rootView, id);
      if (inputLabels == null) {
        break missingId;
      }

      id = R.id.inputLatitude;
      TextInputLayout inputLatitude = ViewBindings.findChildViewById(rootView, id);
      if (inputLatitude == null) {
        break missingId;
      }

      id = R.id.inputLongitude;
      TextInputLayout inputLongitude = ViewBindings.findChildViewById(rootView, id);
      if (inputLongitude == null) {
        break missingId;
      }

      id = R.id.inputMessage;
      TextInputLayout inputMessage = ViewBindings.findChildViewById(rootView, id);
      if (inputMessage == null) {
        break missingId;
      }

      id = R.id.inputOrganization;
      TextInputLayout inputOrganization = ViewBindings.findChildViewById(rootView, id);
      if (inputOrganization == null) {
        break missingId;
      }

      id = R.id.inputScenarios;
      TextInputLayout inputScenarios = ViewBindings.findChildViewById(rootView, id);
      if (inputScenarios == null) {
        break missingId;
      }

      id = R.id.inputUnits;
      TextInputLayout inputUnits = ViewBindings.findChildViewById(rootView, id);
      if (inputUnits == null) {
        break missingId;
      }

      id = R.id.inputUsers;
      TextInputLayout inputUsers = ViewBindings.findChildViewById(rootView, id);
      if (inputUsers == null) {
        break missingId;
      }

      id = R.id.radioModeBestEffort;
      RadioButton radioModeBestEffort = ViewBindings.findChildViewById(rootView, id);
      if (radioModeBestEffort == null) {
        break missingId;
      }

      id = R.id.radioModeStrict;
      RadioButton radioModeStrict = ViewBindings.findChildViewById(rootView, id);
      if (radioModeStrict == null) {
        break missingId;
      }

      id = R.id.switchAllUsers;
      SwitchMaterial switchAllUsers = ViewBindings.findChildViewById(rootView, id);
      if (switchAllUsers == null) {
        break missingId;
      }

      id = R.id.switchEventCloseTime;
      SwitchMaterial switchEventCloseTime = ViewBindings.findChildViewById(rootView, id);
      if (switchEventCloseTime == null) {
        break missingId;
      }

      id = R.id.toolbar;
      // Kept as a plain View because only ToolbarBinding.bind below uses it, and that binding is
      // what gets stored instead of the view.
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      ToolbarBinding binding_toolbar = ToolbarBinding.bind(toolbar);

      // rootView itself is cast, not looked up, so bind must be given the layout's top view; a
      // view of any other type throws ClassCastException here.
      return new ActivityAlarmCreationBinding((LinearLayoutCompat) rootView, buttonExecute,
          buttonTextTemplate, cardViewOther, cardViewResources, cardViewTexts, dropdownEvent,
          dropdownOrganization, inputAddress, inputLabels, inputLatitude, inputLongitude,
          inputMessage, inputOrganization, inputScenarios, inputUnits, inputUsers,
          radioModeBestEffort, radioModeStrict, switchAllUsers, switchEventCloseTime,
          binding_toolbar);
    }
    // getResourceName turns the numeric id into the package:type/entry form, so a missing
    // R.id.inputUnits is reported with a name ending in id/inputUnits rather than a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    // A NullPointerException is thrown instead of returning a partial binding, which keeps the
    // non-null contract of every field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
