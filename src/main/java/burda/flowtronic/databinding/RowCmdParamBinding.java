/*
 * Gives typed access to the two text views of the row_cmd_param layout. inflate loads the layout
 * and hands the root to bind. bind finds both views and throws a NullPointerException naming the
 * first one that is absent.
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

public final class RowCmdParamBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView actionName;

  @NonNull
  public final TextView commandName;

  /**
   * Private, so bind is the only place that creates instances, and it does so only with both views
   * found.
   */
  private RowCmdParamBinding(@NonNull ConstraintLayout rootView, @NonNull TextView actionName,
      @NonNull TextView commandName) {
    this.rootView = rootView;
    this.actionName = actionName;
    this.commandName = commandName;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RowCmdParamBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowCmdParamBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the inflater returns the row's own root. parent only lends
    // layout params, and adding the view is done below when asked.
    View root = inflater.inflate(R.layout.row_cmd_param, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowCmdParamBinding bind(@NonNull View rootView) {
    // A missing required view breaks out to the error below, with its id in "id".
    int id;
    missingId: {
      // action_name is checked first, so if both ids are absent, the error names action_name.
      id = R.id.action_name;
      TextView actionName = ViewBindings.findChildViewById(rootView, id);
      if (actionName == null) {
        break missingId;
      }

      id = R.id.command_name;
      TextView commandName = ViewBindings.findChildViewById(rootView, id);
      if (commandName == null) {
        break missingId;
      }

      // Casting here means a root of another class fails with a ClassCastException only after both
      // lookups have passed.
      return new RowCmdParamBinding((ConstraintLayout) rootView, actionName, commandName);
    }
    // Reached only by a break, with id left at the failed lookup's value.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
