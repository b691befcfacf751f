/*
 * Binds the main screen's layout, activity_main, to typed references for its logo, scan progress
 * bar, scan button, results list and results title. inflate creates the tree, optionally adds it
 * to a parent, and passes its root to bind. bind finds the five views in order and wraps them with
 * the root through the private constructor, or throws a NullPointerException naming the first
 * missing one.
 */
package burda.flowtronic.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import burda.flowtronic.R;

public final class ActivityMainBinding implements ViewBinding {
    public final ImageView burdaLogo;
    public final ProgressBar pbScanning;
    /**
     * Returned by getRoot. It is the same view bind received, cast to ConstraintLayout.
     */
    private final ConstraintLayout rootView;
    public final Button scanButton;
    public final RecyclerView scanResultsRecyclerView;
    public final TextView scanResultsTitle;

    private ActivityMainBinding(ConstraintLayout rootView, ImageView burdaLogo, ProgressBar pbScanning, Button scanButton, RecyclerView scanResultsRecyclerView, TextView scanResultsTitle) {
        this.rootView = rootView;
        this.burdaLogo = burdaLogo;
        this.pbScanning = pbScanning;
        this.scanButton = scanButton;
        this.scanResultsRecyclerView = scanResultsRecyclerView;
        this.scanResultsTitle = scanResultsTitle;
    }

    @Override // androidx.viewbinding.ViewBinding
    public ConstraintLayout getRoot() {
        return this.rootView;
    }

    /**
     * Uses a null parent without attaching, so the root's layout parameters are not resolved
     * against any container.
     */
    public static ActivityMainBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Inflation never attaches; addView does that afterwards, so bind gets the inflated root
     * rather than parent. attachToParent true with a null parent ends in a NullPointerException
     * from addView.
     */
    public static ActivityMainBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_main, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Suppose burda_logo is present but pb_scanning is missing. id is set to pb_scanning, the
     * second lookup returns null, and the remaining three lookups are skipped, so the message
     * names pb_scanning.
     */
    public static ActivityMainBinding bind(View rootView) {
        // id holds the first view that could not be found when falling through
        int id = R.id.burda_logo;
        ImageView burdaLogo = (ImageView) ViewBindings.findChildViewById(rootView, id);
        if (burdaLogo != null) {
            id = R.id.pb_scanning;
            ProgressBar pbScanning = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
            if (pbScanning != null) {
                id = R.id.scan_button;
                Button scanButton = (Button) ViewBindings.findChildViewById(rootView, id);
                if (scanButton != null) {
                    id = R.id.scan_results_recycler_view;
                    RecyclerView scanResultsRecyclerView = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
                    if (scanResultsRecyclerView != null) {
                        id = R.id.scan_results_title;
                        TextView scanResultsTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
                        if (scanResultsTitle != null) {
                            // Only reached with all five views found. A rootView that is not a
                            // ConstraintLayout makes this cast throw ClassCastException.
                            return new ActivityMainBinding((ConstraintLayout) rootView, burdaLogo, pbScanning, scanButton, scanResultsRecyclerView, scanResultsTitle);
                        }
                    }
                }
            }
        }
        // Turns the id whose lookup failed into its full package:type/entry resource name for the
        // exception text.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
