/*
 * Gives typed access to the views of the row_scan_result layout: one image and four text views.
 * inflate loads the layout and passes the root to bind. bind resolves the five ids in a fixed
 * order and either builds the binding or throws a NullPointerException naming the first id that is
 * absent. All fields are final and assigned once in the private constructor.
 */
package burda.flowtronic.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import burda.flowtronic.R;

public final class RowScanResultBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView customName;

  @NonNull
  public final ImageView deviceImage;

  @NonNull
  public final TextView deviceName;

  @NonNull
  public final TextView macAddress;

  @NonNull
  public final TextView signalStrength;

  /**
   * Private, so instances come only from bind, with all five views already resolved.
   */
  private RowScanResultBinding(@NonNull ConstraintLayout rootView, @NonNull TextView customName,
      @NonNull ImageView deviceImage, @NonNull TextView deviceName, @NonNull TextView macAddress,
      @NonNull TextView signalStrength) {
    this.rootView = rootView;
    this.customName = customName;
    this.deviceImage = deviceImage;
    this.deviceName = deviceName;
    this.macAddress = macAddress;
    this.signalStrength = signalStrength;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RowScanResultBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attachment, so the root gets no layout params from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowScanResultBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches, so it returns the row's own root, which bind needs. The parent
    // only supplies layout params.
    View root = inflater.inflate(R.layout.row_scan_result, parent, false);
    if (attachToParent) {
      // parent must be non-null when attachToParent is true, or this throws a
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowScanResultBinding bind(@NonNull View rootView) {
    // A missing required view breaks out to the error below, with its id in "id".
    int id;
    missingId: {
      // Ids are checked in this order, and the first one that is absent is the one reported.
      id = R.id.custom_name;
      TextView customName = ViewBindings.findChildViewById(rootView, id);
      if (customName == null) {
        break missingId;
      }

      id = R.id.device_image;
      // The declared ImageView type sets the cast inside the generic lookup. A non-ImageView view
      // with this id throws a ClassCastException rather than taking the missing-view path.
      ImageView deviceImage = ViewBindings.findChildViewById(rootView, id);
      if (deviceImage == null) {
        break missingId;
      }

      id = R.id.device_name;
      TextView deviceName = ViewBindings.findChildViewById(rootView, id);
      if (deviceName == null) {
        break missingId;
      }

      id = R.id.mac_address;
      TextView macAddress = ViewBindings.findChildViewById(rootView, id);
      if (macAddress == null) {
        break missingId;
      }

      id = R.id.signal_strength;
      TextView signalStrength = ViewBindings.findChildViewById(rootView, id);
      if (signalStrength == null) {
        break missingId;
      }

      // The root is cast only after all five lookups, so a root of the wrong class fails here with
      // a ClassCastException.
      return new RowScanResultBinding((ConstraintLayout) rootView, customName, deviceImage,
          deviceName, macAddress, signalStrength);
    }
    // Runs only after a break, and id identifies the lookup that failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
