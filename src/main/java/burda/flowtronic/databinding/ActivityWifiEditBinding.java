/*
 * Gives typed access to the views of the activity_wifi_edit layout. The inflate overloads load the
 * layout and pass its root to bind. bind looks up six child views by resource id and calls the
 * private constructor only if all of them are present. Every field is final and set once, so a
 * binding keeps the same view objects for its whole life. The root must be a ConstraintLayout, and
 * it is stored both as rootView and as container, so those two fields always point to the same
 * object.
 */
package burda.flowtronic.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import burda.flowtronic.R;

public final class ActivityWifiEditBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final TextView customName;

  @NonNull
  public final EditText edNewValue;

  @NonNull
  public final TextView parameterTitle;

  @NonNull
  public final TextView rangeHint;

  @NonNull
  public final Button sendValue;

  @NonNull
  public final TextView valSsid;

  /**
   * Private, so instances come only from bind, which has already checked that none of these views
   * is null.
   */
  private ActivityWifiEditBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout container, @NonNull TextView customName,
      @NonNull EditText edNewValue, @NonNull TextView parameterTitle, @NonNull TextView rangeHint,
      @NonNull Button sendValue, @NonNull TextView valSsid) {
    this.rootView = rootView;
    this.container = container;
    this.customName = customName;
    this.edNewValue = edNewValue;
    this.parameterTitle = parameterTitle;
    this.rangeHint = rangeHint;
    this.sendValue = sendValue;
    this.valSsid = valSsid;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityWifiEditBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the inflater has no ViewGroup from which to build layout params for the
    // root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityWifiEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is never told to attach, because with attachment on it would return the parent
    // instead of the layout's own root. The parent, if any, only supplies layout params, and
    // attaching happens below.
    View root = inflater.inflate(R.layout.activity_wifi_edit, parent, false);
    if (attachToParent) {
      // parent must be non-null whenever attachToParent is true, or this call throws a
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityWifiEditBinding bind(@NonNull View rootView) {
    // A missing required view breaks out to the error below, with its id in "id".
    int id;
    missingId: {
      // This cast runs before any lookup, so a root that is not a ConstraintLayout fails with a
      // ClassCastException rather than the missing-view error.
      ConstraintLayout container = (ConstraintLayout) rootView;

      id = R.id.custom_name;
      TextView customName = ViewBindings.findChildViewById(rootView, id);
      if (customName == null) {
        break missingId;
      }

      id = R.id.ed_new_value;
      EditText edNewValue = ViewBindings.findChildViewById(rootView, id);
      if (edNewValue == null) {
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

      id = R.id.val_ssid;
      TextView valSsid = ViewBindings.findChildViewById(rootView, id);
      if (valSsid == null) {
        break missingId;
      }

      // Reached only when all six lookups succeeded. The same root object is passed as both
      // rootView and container.
      return new ActivityWifiEditBinding((ConstraintLayout) rootView, container, customName,
          edNewValue, parameterTitle, rangeHint, sendValue, valSsid);
    }
    // Control reaches here only through a break, so id names the first view that was not found, in
    // lookup order. For example, if ed_new_value is absent, custom_name was found first and the
    // message names ed_new_value.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
