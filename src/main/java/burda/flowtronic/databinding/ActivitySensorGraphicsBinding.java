/*
 * Binds the activity_sensor_graphics screen: a title, a start/stop button, images, the device
 * name, a graph area and layout, and labels for the sensor name, value and index. Both inflate
 * overloads load the layout and call bind, which resolves each child by ID and builds the object
 * only when all are present. graphicsLayout is not looked up, because it is the root view itself,
 * so it and getRoot return the same ConstraintLayout.
 */
package burda.flowtronic.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import burda.flowtronic.R;

public final class ActivitySensorGraphicsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView actionsTitle;

  @NonNull
  public final Button btnStartStop;

  @NonNull
  public final ImageView burdaLogo;

  @NonNull
  public final TextView customName;

  @NonNull
  public final ImageView deviceImage;

  @NonNull
  public final LinearLayout graphicsArea;

  /**
   * Refers to the same view as rootView, since bind assigns it from a cast of the root.
   */
  @NonNull
  public final ConstraintLayout graphicsLayout;

  @NonNull
  public final ImageView logLayoutGraph;

  @NonNull
  public final TextView sensorLabel;

  @NonNull
  public final TextView sensorValue;

  @NonNull
  public final TextView valueIndex;

  private ActivitySensorGraphicsBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView actionsTitle, @NonNull Button btnStartStop, @NonNull ImageView burdaLogo,
      @NonNull TextView customName, @NonNull ImageView deviceImage,
      @NonNull LinearLayout graphicsArea, @NonNull ConstraintLayout graphicsLayout,
      @NonNull ImageView logLayoutGraph, @NonNull TextView sensorLabel,
      @NonNull TextView sensorValue, @NonNull TextView valueIndex) {
    this.rootView = rootView;
    this.actionsTitle = actionsTitle;
    this.btnStartStop = btnStartStop;
    this.burdaLogo = burdaLogo;
    this.customName = customName;
    this.deviceImage = deviceImage;
    this.graphicsArea = graphicsArea;
    this.graphicsLayout = graphicsLayout;
    this.logLayoutGraph = logLayoutGraph;
    this.sensorLabel = sensorLabel;
    this.sensorValue = sensorValue;
    this.valueIndex = valueIndex;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySensorGraphicsBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent with attachToParent false, so no container is touched.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySensorGraphicsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching, and the addView call below does the attaching; parent must be
    // non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_sensor_graphics, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySensorGraphicsBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // If any lookup returns null, control leaves the block with id still set to that lookup's ID.
    missingId: {
      id = R.id.actions_title;
      TextView actionsTitle = ViewBindings.findChildViewById(rootView, id);
      if (actionsTitle == null) {
        break missingId;
      }

      id = R.id.btn_start_stop;
      Button btnStartStop = ViewBindings.findChildViewById(rootView, id);
      if (btnStartStop == null) {
        break missingId;
      }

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

      id = R.id.graphics_area;
      LinearLayout graphicsArea = ViewBindings.findChildViewById(rootView, id);
      if (graphicsArea == null) {
        break missingId;
      }

      // The root is cast here, midway through the lookups, without updating id. A root that is not
      // a ConstraintLayout raises ClassCastException rather than the missing-view error. If
      // graphics_area is absent, its break happens before this cast.
      ConstraintLayout graphicsLayout = (ConstraintLayout) rootView;

      id = R.id.log_layout_graph;
      ImageView logLayoutGraph = ViewBindings.findChildViewById(rootView, id);
      if (logLayoutGraph == null) {
        break missingId;
      }

      id = R.id.sensor_label;
      TextView sensorLabel = ViewBindings.findChildViewById(rootView, id);
      if (sensorLabel == null) {
        break missingId;
      }

      id = R.id.sensor_value;
      TextView sensorValue = ViewBindings.findChildViewById(rootView, id);
      if (sensorValue == null) {
        break missingId;
      }

      id = R.id.value_index;
      TextView valueIndex = ViewBindings.findChildViewById(rootView, id);
      if (valueIndex == null) {
        break missingId;
      }

      // The root is passed twice, once as rootView and once as graphicsLayout.
      return new ActivitySensorGraphicsBinding((ConstraintLayout) rootView, actionsTitle,
          btnStartStop, burdaLogo, customName, deviceImage, graphicsArea, graphicsLayout,
          logLayoutGraph, sensorLabel, sensorValue, valueIndex);
    }
    // Example: if sensor_value is absent, the eight earlier lookups and the cast succeed, id stays
    // R.id.sensor_value, and the exception names that resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
