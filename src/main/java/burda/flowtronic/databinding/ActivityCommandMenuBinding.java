/*
 * Binds the command menu screen's layout, activity_command_menu, to typed view references held in
 * one immutable object. inflate builds the view tree, optionally adds it to a parent, and passes
 * the root to bind. bind looks up eight child views by id and stores them with the root. The
 * private constructor is reached only through bind, so every instance holds non-null references to
 * all eight views. A missing view stops binding with a NullPointerException that names that view's
 * resource.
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

public final class ActivityCommandMenuBinding implements ViewBinding {
    public final TextView actionsTitle;
    public final ImageView burdaLogo;
    public final RecyclerView commandsRecyclerView;
    public final TextView customName;
    public final ImageView deviceImage;
    /**
     * Kept private and exposed through getRoot. bind casts the view it receives to
     * ConstraintLayout, so the layout's root must be one.
     */
    private final ConstraintLayout rootView;
    public final ScrollView logScrollView;
    public final TextView logTextView;
    public final TextView logTitle;

    private ActivityCommandMenuBinding(ConstraintLayout rootView, TextView actionsTitle, ImageView burdaLogo, RecyclerView commandsRecyclerView, TextView customName, ImageView deviceImage, ScrollView logScrollView, TextView logTextView, TextView logTitle) {
        this.rootView = rootView;
        this.actionsTitle = actionsTitle;
        this.burdaLogo = burdaLogo;
        this.commandsRecyclerView = commandsRecyclerView;
        this.customName = customName;
        this.deviceImage = deviceImage;
        this.logScrollView = logScrollView;
        this.logTextView = logTextView;
        this.logTitle = logTitle;
    }

    @Override // androidx.viewbinding.ViewBinding
    public ConstraintLayout getRoot() {
        return this.rootView;
    }

    /**
     * Inflates with a null parent, so nothing is attached and the root's layout parameters are not
     * resolved against any container.
     */
    public static ActivityCommandMenuBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * The inflater is always told not to attach, so the returned view is the inflated root rather
     * than the parent. That root is what bind needs. Attaching is done separately by addView, so
     * with attachToParent true a null parent throws a NullPointerException there.
     */
    public static ActivityCommandMenuBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_command_menu, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Lookups run in the order actions_title, burda_logo, commands_recycler_view, custom_name,
     * device_image, log_scroll_view, log_text_view, log_title, and each runs only if the previous
     * one returned non-null. For example, if device_image is absent, the first four succeed and id
     * is set to device_image. Its lookup returns null, every nested if falls through, and the
     * message names device_image.
     */
    public static ActivityCommandMenuBinding bind(View rootView) {
        // id holds the first view that could not be found when falling through
        int id = R.id.actions_title;
        TextView actionsTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (actionsTitle != null) {
            id = R.id.burda_logo;
            ImageView burdaLogo = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (burdaLogo != null) {
                id = R.id.commands_recycler_view;
                RecyclerView commandsRecyclerView = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
                if (commandsRecyclerView != null) {
                    id = R.id.custom_name;
                    TextView customName = (TextView) ViewBindings.findChildViewById(rootView, id);
                    if (customName != null) {
                        id = R.id.device_image;
                        ImageView deviceImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
                        if (deviceImage != null) {
                            id = R.id.log_scroll_view;
                            ScrollView logScrollView = (ScrollView) ViewBindings.findChildViewById(rootView, id);
                            if (logScrollView != null) {
                                id = R.id.log_text_view;
                                TextView logTextView = (TextView) ViewBindings.findChildViewById(rootView, id);
                                if (logTextView != null) {
                                    id = R.id.log_title;
                                    TextView logTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
                                    if (logTitle != null) {
                                        // Reached only when all eight lookups succeeded. The cast
                                        // throws ClassCastException if rootView is not a
                                        // ConstraintLayout.
                                        return new ActivityCommandMenuBinding((ConstraintLayout) rootView, actionsTitle, burdaLogo, commandsRecyclerView, customName, deviceImage, logScrollView, logTextView, logTitle);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // id still holds the last id tried, which is the one whose lookup returned null.
        // getResourceName turns it into its package:type/entry name, so the message names exactly
        // the first missing view.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
