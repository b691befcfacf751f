/*
 * Binds the parameter-editing screen's layout, activity_edit_param_menu, to typed view references
 * in one immutable object. inflate produces the view tree, optionally adds it to a parent, and
 * passes the root to bind. bind finds seven views by id in a fixed order and builds the object
 * through the private constructor. Binding either yields all seven views non-null or throws a
 * NullPointerException naming the first one it could not find.
 */
package burda.flowtronic.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import burda.flowtronic.R;

public final class ActivityEditParamMenuBinding implements ViewBinding {
    public final ImageView burdaLogo;
    public final ImageView deviceImage;
    public final TextView listHint;
    public final ScrollView logScrollView;
    public final TextView logTextView;
    public final TextView logTitle;
    public final RecyclerView propertiesRecyclerView;
    /**
     * Private root returned by getRoot. bind requires it to be a ConstraintLayout because it casts
     * the view when constructing.
     */
    private final ConstraintLayout rootView;

    private ActivityEditParamMenuBinding(ConstraintLayout rootView, ImageView burdaLogo, ImageView deviceImage, TextView listHint, ScrollView logScrollView, TextView logTextView, TextView logTitle, RecyclerView propertiesRecyclerView) {
        this.rootView = rootView;
        this.burdaLogo = burdaLogo;
        this.deviceImage = deviceImage;
        this.listHint = listHint;
        this.logScrollView = logScrollView;
        this.logTextView = logTextView;
        this.logTitle = logTitle;
        this.propertiesRecyclerView = propertiesRecyclerView;
    }

    @Override // androidx.viewbinding.ViewBinding
    public ConstraintLayout getRoot() {
        return this.rootView;
    }

    public static ActivityEditParamMenuBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * attachToParent is never forwarded to the inflater, which keeps the returned view the
     * inflated root rather than parent. parent may be null only when attachToParent is false;
     * otherwise addView throws NullPointerException.
     */
    public static ActivityEditParamMenuBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_edit_param_menu, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Lookup order is burda_logo, device_image, list_hint, log_scroll_view, log_text_view,
     * log_title, properties_recycler_view, and a lookup happens only after every earlier one
     * succeeded. If, say, both list_hint and log_title are missing, only list_hint is reported,
     * because the chain stops at the first null.
     */
    public static ActivityEditParamMenuBinding bind(View rootView) {
        // id holds the first view that could not be found when falling through
        int id = R.id.burda_logo;
        ImageView burdaLogo = (ImageView) ViewBindings.findChildViewById(rootView, id);
        if (burdaLogo != null) {
            id = R.id.device_image;
            ImageView deviceImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (deviceImage != null) {
                id = R.id.list_hint;
                TextView listHint = (TextView) ViewBindings.findChildViewById(rootView, id);
                if (listHint != null) {
                    id = R.id.log_scroll_view;
                    ScrollView logScrollView = (ScrollView) ViewBindings.findChildViewById(rootView, id);
                    if (logScrollView != null) {
                        id = R.id.log_text_view;
                        TextView logTextView = (TextView) ViewBindings.findChildViewById(rootView, id);
                        if (logTextView != null) {
                            id = R.id.log_title;
                            TextView logTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
                            if (logTitle != null) {
                                id = R.id.properties_recycler_view;
                                RecyclerView propertiesRecyclerView = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
                                if (propertiesRecyclerView != null) {
                                    // Only reached with all seven views found. A rootView that is
                                    // not a ConstraintLayout makes this cast throw
                                    // ClassCastException.
                                    return new ActivityEditParamMenuBinding((ConstraintLayout) rootView, burdaLogo, deviceImage, listHint, logScrollView, logTextView, logTitle, propertiesRecyclerView);
                                }
                            }
                        }
                    }
                }
            }
        }
        // getResourceName turns the failing id into its package:type/entry name for the exception
        // message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
