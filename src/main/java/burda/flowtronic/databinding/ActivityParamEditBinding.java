/*
 * Wraps the view tree of the activity_param_edit layout in typed, final references, so callers
 * reach the value field, the progress bar, the labels and the send button without repeated
 * lookups. Callers either inflate the layout through an inflate method, which always ends in bind,
 * or pass an already inflated root to bind directly. bind checks every required child before
 * building the object, so a returned instance never holds a null view.
 */
package burda.flowtronic.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import burda.flowtronic.R;

public final class ActivityParamEditBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * This is the same object as rootView: bind casts the root itself instead of searching for a
   * child, so this field exposes the root under a second name.
   */
  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final EditText edNewValue;

  @NonNull
  public final ProgressBar loading;

  @NonNull
  public final TextView parameterName;

  @NonNull
  public final TextView parameterTitle;

  @NonNull
  public final TextView rangeHint;

  @NonNull
  public final Button sendValue;

  private ActivityParamEditBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout container, @NonNull EditText edNewValue,
      @NonNull ProgressBar loading, @NonNull TextView parameterName,
      @NonNull TextView parameterTitle, @NonNull TextView rangeHint, @NonNull Button sendValue) {
    this.rootView = rootView;
    this.container = container;
    this.edNewValue = edNewValue;
    this.loading = loading;
    this.parameterName = parameterName;
    this.parameterTitle = parameterTitle;
    this.rangeHint = rangeHint;
    this.sendValue = sendValue;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityParamEditBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container until the caller
    // attaches it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityParamEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates detached and adds the view below only when asked, so a given parent still
    // supplies layout params; when attachToParent is true, parent must be non-null or addView
    // throws a NullPointerException.
    View root = inflater.inflate(R.layout.activity_param_edit, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityParamEditBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The labeled block lets every failed lookup jump to one error path, and id keeps the last ID
    // tried, which is the one that is missing.
    missingId: {
      ConstraintLayout container = (ConstraintLayout) rootView;

      id = R.id.ed_new_value;
      EditText edNewValue = ViewBindings.findChildViewById(rootView, id);
      if (edNewValue == null) {
        break missingId;
      }

      id = R.id.loading;
      ProgressBar loading = ViewBindings.findChildViewById(rootView, id);
      if (loading == null) {
        break missingId;
      }

      id = R.id.parameter_name;
      TextView parameterName = ViewBindings.findChildViewById(rootView, id);
      if (parameterName == null) {
        break missingId;
      }

      id = R.id.parameter_title;
      TextView parameterTitle = ViewBindings.findChildViewById(rootView, id);
      if (parameterTitle == null) {
        break missingId;
      }

      id = R.id.range_hint;
      TextView rangeHint = ViewBindings.findChildViewById(rootView, id);
      if (rangeHint == null) {
        break missingId;
      }

      id = R.id.send_value;
      Button sendValue = ViewBindings.findChildViewById(rootView, id);
      if (sendValue == null) {
        break missingId;
      }

      return new ActivityParamEditBinding((ConstraintLayout) rootView, container, edNewValue,
          loading, parameterName, parameterTitle, rangeHint, sendValue);
    }
    // Example: if ed_new_value is found but loading is not, id is R.id.loading and getResourceName
    // returns the full name in package:id/loading form, which ends the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
