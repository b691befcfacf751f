/*
 * Holds typed references for the activity_tablemove layout: a title, up, down and other-function
 * buttons, two position buttons, the grid btnTable, two images, the device name, a log scroll view
 * with its text and title, and a progress bar. Both inflate overloads end in bind, which looks up
 * fourteen children in declaration order. It calls the private constructor only if all are found,
 * so no public field is ever null in a returned instance. The field set matches the sanilift
 * binding, except that btnPos1 and btnPos2 replace btnFlush.
 */
package burda.flowtronic.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import burda.flowtronic.R;

public final class ActivityTablemoveBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView actionsTitle;

  @NonNull
  public final Button btnMoveDown;

  @NonNull
  public final Button btnMoveUp;

  @NonNull
  public final Button btnOtherFunc;

  /**
   * Looked up by R.id.btn_pos_1; both position buttons are required, so a layout lacking either
   * one fails in bind.
   */
  @NonNull
  public final Button btnPos1;

  @NonNull
  public final Button btnPos2;

  @NonNull
  public final GridLayout btnTable;

  @NonNull
  public final ImageView burdaLogo;

  @NonNull
  public final TextView customName;

  @NonNull
  public final ImageView deviceImage;

  @NonNull
  public final ScrollView logScrollView;

  @NonNull
  public final TextView logTextView;

  @NonNull
  public final TextView logTitle;

  @NonNull
  public final ProgressBar pbLoading;

  /**
   * Private, so only bind can create an instance, after its null checks; the argument order must
   * match the call at the end of bind.
   */
  private ActivityTablemoveBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView actionsTitle, @NonNull Button btnMoveDown, @NonNull Button btnMoveUp,
      @NonNull Button btnOtherFunc, @NonNull Button btnPos1, @NonNull Button btnPos2,
      @NonNull GridLayout btnTable, @NonNull ImageView burdaLogo, @NonNull TextView customName,
      @NonNull ImageView deviceImage, @NonNull ScrollView logScrollView,
      @NonNull TextView logTextView, @NonNull TextView logTitle, @NonNull ProgressBar pbLoading) {
    this.rootView = rootView;
    this.actionsTitle = actionsTitle;
    this.btnMoveDown = btnMoveDown;
    this.btnMoveUp = btnMoveUp;
    this.btnOtherFunc = btnOtherFunc;
    this.btnPos1 = btnPos1;
    this.btnPos2 = btnPos2;
    this.btnTable = btnTable;
    this.burdaLogo = burdaLogo;
    this.customName = customName;
    this.deviceImage = deviceImage;
    this.logScrollView = logScrollView;
    this.logTextView = logTextView;
    this.logTitle = logTitle;
    this.pbLoading = pbLoading;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityTablemoveBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent, so the root view has no layout params until the caller attaches it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityTablemoveBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching lets the parent create layout params, and addView
    // below then does the attaching; parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_tablemove, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityTablemoveBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Every check below follows one pattern: record the ID, search rootView's descendants, and
    // break out on null so the shared error code can report the ID tried last.
    missingId: {
      id = R.id.actions_title;
      TextView actionsTitle = ViewBindings.findChildViewById(rootView, id);
      if (actionsTitle == null) {
        break missingId;
      }

      id = R.id.btn_move_down;
      Button btnMoveDown = ViewBindings.findChildViewById(rootView, id);
      if (btnMoveDown == null) {
        break missingId;
      }

      id = R.id.btn_move_up;
      Button btnMoveUp = ViewBindings.findChildViewById(rootView, id);
      if (btnMoveUp == null) {
        break missingId;
      }

      id = R.id.btn_other_func;
      Button btnOtherFunc = ViewBindings.findChildViewById(rootView, id);
      if (btnOtherFunc == null) {
        break missingId;
      }

      id = R.id.btn_pos_1;
      Button btnPos1 = ViewBindings.findChildViewById(rootView, id);
      if (btnPos1 == null) {
        break missingId;
      }

      id = R.id.btn_pos_2;
      Button btnPos2 = ViewBindings.findChildViewById(rootView, id);
      if (btnPos2 == null) {
        break missingId;
      }

      id = R.id.btn_table;
      GridLayout btnTable = ViewBindings.findChildViewById(rootView, id);
      if (btnTable == null) {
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

      id = R.id.log_scroll_view;
      ScrollView logScrollView = ViewBindings.findChildViewById(rootView, id);
      if (logScrollView == null) {
        break missingId;
      }

      id = R.id.log_text_view;
      TextView logTextView = ViewBindings.findChildViewById(rootView, id);
      if (logTextView == null) {
        break missingId;
      }

      id = R.id.log_title;
      TextView logTitle = ViewBindings.findChildViewById(rootView, id);
      if (logTitle == null) {
        break missingId;
      }

      id = R.id.pb_loading;
      ProgressBar pbLoading = ViewBindings.findChildViewById(rootView, id);
      if (pbLoading == null) {
        break missingId;
      }

      // All fourteen lookups have passed, but the cast of rootView can still throw
      // ClassCastException if the layout root is not a ConstraintLayout.
      return new ActivityTablemoveBinding((ConstraintLayout) rootView, actionsTitle, btnMoveDown,
          btnMoveUp, btnOtherFunc, btnPos1, btnPos2, btnTable, burdaLogo, customName, deviceImage,
          logScrollView, logTextView, logTitle, pbLoading);
    }
    // Example: if btn_pos_2 is missing, btn_pos_1 and the four earlier lookups succeed, id remains
    // R.id.btn_pos_2, and getResourceName turns it into a readable name for the
    // NullPointerException message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
