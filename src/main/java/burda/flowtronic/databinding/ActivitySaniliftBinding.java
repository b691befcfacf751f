/*
 * Gives the screen laid out in activity_sanilift typed access to its title, its flush, up, down
 * and other-function buttons with their grid, two images, the device name, the log scroll view and
 * text, and a progress bar. Both inflate overloads load the layout and forward the root to bind.
 * bind resolves thirteen children by ID and only then calls the private constructor, so every
 * public field is set and non-null once an instance exists. getRoot returns the root for use as
 * the screen content.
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

public final class ActivitySaniliftBinding implements ViewBinding {
  /**
   * This field is private and exposed through getRoot, which meets the ViewBinding contract with a
   * ConstraintLayout return type.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView actionsTitle;

  @NonNull
  public final Button btnFlush;

  @NonNull
  public final Button btnMoveDown;

  @NonNull
  public final Button btnMoveUp;

  @NonNull
  public final Button btnOtherFunc;

  /**
   * This is the grid found under btn_table. The buttons above are looked up from rootView
   * directly, so they resolve wherever they sit below the root, inside this grid or not.
   */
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

  private ActivitySaniliftBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView actionsTitle, @NonNull Button btnFlush, @NonNull Button btnMoveDown,
      @NonNull Button btnMoveUp, @NonNull Button btnOtherFunc, @NonNull GridLayout btnTable,
      @NonNull ImageView burdaLogo, @NonNull TextView customName, @NonNull ImageView deviceImage,
      @NonNull ScrollView logScrollView, @NonNull TextView logTextView, @NonNull TextView logTitle,
      @NonNull ProgressBar pbLoading) {
    this.rootView = rootView;
    this.actionsTitle = actionsTitle;
    this.btnFlush = btnFlush;
    this.btnMoveDown = btnMoveDown;
    this.btnMoveUp = btnMoveUp;
    this.btnOtherFunc = btnOtherFunc;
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
  public static ActivitySaniliftBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for inflating with no parent and no attachment, leaving placement to the caller.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySaniliftBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets it generate layout params, while the returned
    // view stays the inflated root and not the parent.
    View root = inflater.inflate(R.layout.activity_sanilift, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySaniliftBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each lookup sets id before searching, so after a break id names the view that was not found;
    // views found earlier are simply dropped.
    missingId: {
      id = R.id.actions_title;
      // findChildViewById searches the descendants of rootView, so a view with this ID anywhere
      // below the root satisfies the check.
      TextView actionsTitle = ViewBindings.findChildViewById(rootView, id);
      if (actionsTitle == null) {
        break missingId;
      }

      id = R.id.btn_flush;
      Button btnFlush = ViewBindings.findChildViewById(rootView, id);
      if (btnFlush == null) {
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

      // Reached only after all thirteen lookups succeed; the argument order must match the
      // constructor's parameter order.
      return new ActivitySaniliftBinding((ConstraintLayout) rootView, actionsTitle, btnFlush,
          btnMoveDown, btnMoveUp, btnOtherFunc, btnTable, burdaLogo, customName, deviceImage,
          logScrollView, logTextView, logTitle, pbLoading);
    }
    // Example: with btn_move_up absent, the first three lookups succeed, id is left at
    // R.id.btn_move_up, and the exception text names that resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
