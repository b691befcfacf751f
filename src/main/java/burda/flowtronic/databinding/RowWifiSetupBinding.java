/*
 * Gives typed access to six text views of the row_wifi_setup layout: three named with the lab
 * prefix and three with the val prefix. inflate loads the layout without letting the inflater
 * attach it, optionally adds it to a parent, and passes the root to bind. bind checks all six ids
 * in a fixed order before constructing the binding, so a binding never holds a null view. On the
 * first absent id it throws a NullPointerException with that id's resource name.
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

public final class RowWifiSetupBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView labMode;

  @NonNull
  public final TextView labRssi;

  @NonNull
  public final TextView labSsid;

  @NonNull
  public final TextView valMode;

  @NonNull
  public final TextView valRssi;

  @NonNull
  public final TextView valSsid;

  /**
   * Private, so bind is the only way to create an instance, and it passes only views it has found.
   */
  private RowWifiSetupBinding(@NonNull ConstraintLayout rootView, @NonNull TextView labMode,
      @NonNull TextView labRssi, @NonNull TextView labSsid, @NonNull TextView valMode,
      @NonNull TextView valRssi, @NonNull TextView valSsid) {
    this.rootView = rootView;
    this.labMode = labMode;
    this.labRssi = labRssi;
    this.labSsid = labSsid;
    this.valMode = valMode;
    this.valRssi = valRssi;
    this.valSsid = valSsid;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RowWifiSetupBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the row is neither attached nor given container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowWifiSetupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the returned view as this layout's root instead of the parent.
    // Attachment is handled below only when requested.
    View root = inflater.inflate(R.layout.row_wifi_setup, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowWifiSetupBinding bind(@NonNull View rootView) {
    // A missing required view breaks out to the error below, with its id in "id".
    int id;
    missingId: {
      // The three lab ids are checked before the three val ids. If, for example, lab_rssi and
      // val_ssid are both absent, the error names lab_rssi.
      id = R.id.lab_mode;
      TextView labMode = ViewBindings.findChildViewById(rootView, id);
      if (labMode == null) {
        break missingId;
      }

      id = R.id.lab_rssi;
      TextView labRssi = ViewBindings.findChildViewById(rootView, id);
      if (labRssi == null) {
        break missingId;
      }

      id = R.id.lab_ssid;
      TextView labSsid = ViewBindings.findChildViewById(rootView, id);
      if (labSsid == null) {
        break missingId;
      }

      id = R.id.val_mode;
      TextView valMode = ViewBindings.findChildViewById(rootView, id);
      if (valMode == null) {
        break missingId;
      }

      id = R.id.val_rssi;
      TextView valRssi = ViewBindings.findChildViewById(rootView, id);
      if (valRssi == null) {
        break missingId;
      }

      id = R.id.val_ssid;
      TextView valSsid = ViewBindings.findChildViewById(rootView, id);
      if (valSsid == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout only here, after all six lookups have passed.
      return new RowWifiSetupBinding((ConstraintLayout) rootView, labMode, labRssi, labSsid, valMode,
          valRssi, valSsid);
    }
    // The success path returns inside the labeled block, so this line runs only after a break,
    // with id still set to the id that failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
