/*
 * Holds typed references to the report screen's button container, send button, title and list, all
 * found once when the layout is bound. The inflate methods load activity_report_one and pass its
 * root to bind. bind looks up each child in a fixed order and throws on the first one that is
 * absent, so a constructed instance always has all four views.
 */
package burda.flowtronic.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import burda.flowtronic.R;

public final class ActivityReportOneBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout btnContainer;

  @NonNull
  public final Button btnSendReport;

  @NonNull
  public final TextView characteristicsTitle;

  @NonNull
  public final RecyclerView reportRecyclerView;

  /**
   * Only bind calls this, after every argument has been null-checked; rootView is the inflated
   * root cast to ConstraintLayout.
   */
  private ActivityReportOneBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout btnContainer, @NonNull Button btnSendReport,
      @NonNull TextView characteristicsTitle, @NonNull RecyclerView reportRecyclerView) {
    this.rootView = rootView;
    this.btnContainer = btnContainer;
    this.btnSendReport = btnSendReport;
    this.characteristicsTitle = characteristicsTitle;
    this.reportRecyclerView = reportRecyclerView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityReportOneBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityReportOneBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is given only so the root gets matching layout params; attaching happens separately
    // so that bind receives the inflated root rather than the parent.
    View root = inflater.inflate(R.layout.activity_report_one, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityReportOneBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Lookups run in declaration order, so when several IDs are missing only the first is
    // reported: btn_container before btn_send_report, and so on.
    missingId: {
      id = R.id.btn_container;
      LinearLayout btnContainer = ViewBindings.findChildViewById(rootView, id);
      if (btnContainer == null) {
        break missingId;
      }

      id = R.id.btn_send_report;
      Button btnSendReport = ViewBindings.findChildViewById(rootView, id);
      if (btnSendReport == null) {
        break missingId;
      }

      id = R.id.characteristics_title;
      TextView characteristicsTitle = ViewBindings.findChildViewById(rootView, id);
      if (characteristicsTitle == null) {
        break missingId;
      }

      id = R.id.report_recycler_view;
      RecyclerView reportRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (reportRecyclerView == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a ConstraintLayout; that case does
      // not go through the missing-ID message below.
      return new ActivityReportOneBinding((ConstraintLayout) rootView, btnContainer, btnSendReport,
          characteristicsTitle, reportRecyclerView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
