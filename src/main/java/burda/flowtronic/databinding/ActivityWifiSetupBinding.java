/*
 * Gives typed access to the views of the activity_wifi_setup layout: two images, four text views,
 * a progress bar and a list. inflate loads the layout without letting the inflater attach it,
 * optionally adds it to a parent, and passes the root to bind. bind checks eight ids in a fixed
 * order and builds the binding only when every one resolves. Otherwise it throws, naming the first
 * id it could not find.
 */
package burda.flowtronic.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import burda.flowtronic.R;

public final class ActivityWifiSetupBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView burdaLogo;

  @NonNull
  public final TextView customName;

  @NonNull
  public final ImageView deviceImage;

  @NonNull
  public final TextView listHeader;

  @NonNull
  public final TextView listHint;

  @NonNull
  public final TextView listTitle;

  @NonNull
  public final ProgressBar pbLoading;

  @NonNull
  public final RecyclerView propertiesRecyclerView;

  /**
   * Private, so the only way to get an instance is through bind, after every argument has been
   * found.
   */
  private ActivityWifiSetupBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView burdaLogo, @NonNull TextView customName, @NonNull ImageView deviceImage,
      @NonNull TextView listHeader, @NonNull TextView listHint, @NonNull TextView listTitle,
      @NonNull ProgressBar pbLoading, @NonNull RecyclerView propertiesRecyclerView) {
    this.rootView = rootView;
    this.burdaLogo = burdaLogo;
    this.customName = customName;
    this.deviceImage = deviceImage;
    this.listHeader = listHeader;
    this.listHint = listHint;
    this.listTitle = listTitle;
    this.pbLoading = pbLoading;
    this.propertiesRecyclerView = propertiesRecyclerView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityWifiSetupBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from a container and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityWifiSetupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so the returned view is the layout root itself, which is
    // what bind expects. Attaching is done separately below.
    View root = inflater.inflate(R.layout.activity_wifi_setup, parent, false);
    if (attachToParent) {
      // When attachToParent is true, parent must not be null, or addView throws a
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityWifiSetupBinding bind(@NonNull View rootView) {
    // A missing required view breaks out to the error below, with its id in "id".
    int id;
    missingId: {
      // The order of the lookups matters only for errors: when several ids are absent, the first
      // one checked is the one reported.
      id = R.id.burda_logo;
      ImageView burdaLogo = ViewBindings.findChildViewById(rootView, id);
      if (burdaLogo == null) {
        break missingId;
      }

      id = R.id.custom_name;
      TextView customName = ViewBindings.findChildViewById(rootView, id);
      if (customName == null) {
        break missingId;
      }

      id = R.id.device_image;
      ImageView deviceImage = ViewBindings.findChildViewById(rootView, id);
      if (deviceImage == null) {
        break missingId;
      }

      id = R.id.list_header;
      TextView listHeader = ViewBindings.findChildViewById(rootView, id);
      if (listHeader == null) {
        break missingId;
      }

      id = R.id.list_hint;
      TextView listHint = ViewBindings.findChildViewById(rootView, id);
      if (listHint == null) {
        break missingId;
      }

      id = R.id.list_title;
      TextView listTitle = ViewBindings.findChildViewById(rootView, id);
      if (listTitle == null) {
        break missingId;
      }

      id = R.id.pb_loading;
      ProgressBar pbLoading = ViewBindings.findChildViewById(rootView, id);
      if (pbLoading == null) {
        break missingId;
      }

      id = R.id.properties_recycler_view;
      // The lookup is generic, so the declared type here decides the cast. A view with this id
      // that is not a RecyclerView fails with a ClassCastException instead of returning null.
      RecyclerView propertiesRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (propertiesRecyclerView == null) {
        break missingId;
      }

      // The root is cast only here, after all lookups have passed. So a root that is not a
      // ConstraintLayout but contains all eight views fails at this point with a
      // ClassCastException.
      return new ActivityWifiSetupBinding((ConstraintLayout) rootView, burdaLogo, customName,
          deviceImage, listHeader, listHint, listTitle, pbLoading, propertiesRecyclerView);
    }
    // The success path returns inside the labeled block, so this code runs only after a break. id
    // still holds the id that failed, and getResourceName turns it into its full resource name for
    // the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
