/*
 * Gives typed access to the name and value text views of the row_edit_param layout. inflate loads
 * the layout without attaching, optionally adds it to a parent, and passes the root to bind. bind
 * resolves both ids before building the binding. The ids it checks, parameter_name and
 * parameter_value, are the same ones RowReportOneBinding checks against a different layout.
 */
package burda.flowtronic.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import burda.flowtronic.R;

public final class RowEditParamBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView parameterName;

  @NonNull
  public final TextView parameterValue;

  /**
   * Private constructor: instances exist only after bind has found both views.
   */
  private RowEditParamBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView parameterName, @NonNull TextView parameterValue) {
    this.rootView = rootView;
    this.parameterName = parameterName;
    this.parameterValue = parameterValue;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RowEditParamBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent, so nothing is attached and the root gets no container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowEditParamBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is never told to attach, so the returned view is this row's root and not the
    // parent.
    View root = inflater.inflate(R.layout.row_edit_param, parent, false);
    if (attachToParent) {
      // parent must not be null when attachToParent is true, or a NullPointerException is thrown
      // here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowEditParamBinding bind(@NonNull View rootView) {
    // A missing required view breaks out to the error below, with its id in "id".
    int id;
    missingId: {
      // If both ids are absent, parameter_name is reported because it is checked first.
      id = R.id.parameter_name;
      TextView parameterName = ViewBindings.findChildViewById(rootView, id);
      if (parameterName == null) {
        break missingId;
      }

      id = R.id.parameter_value;
      TextView parameterValue = ViewBindings.findChildViewById(rootView, id);
      if (parameterValue == null) {
        break missingId;
      }

      // The root is cast only at this point, so a non-ConstraintLayout root fails with a
      // ClassCastException after both lookups.
      return new RowEditParamBinding((ConstraintLayout) rootView, parameterName, parameterValue);
    }
    // Runs only after a break, so id holds the id that could not be found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
