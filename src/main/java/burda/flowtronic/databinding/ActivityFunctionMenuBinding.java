/*
 * Binds the function menu screen's layout, activity_function_menu, to typed references held with
 * the root in one immutable object. These are five buttons, two images, four text views, two
 * linear layouts and a progress bar. inflate creates the tree and optionally adds it to a parent,
 * then bind resolves all fourteen views by id, one after another. It builds the object only when
 * every view was found. The first view that cannot be found aborts binding with a
 * NullPointerException naming its resource, so dropping or renaming any of these ids in the layout
 * fails at bind time rather than when a field is later used.
 */
package burda.flowtronic.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import burda.flowtronic.R;

public final class ActivityFunctionMenuBinding implements ViewBinding {
    public final Button btnActions;
    public final Button btnCleaning;
    public final Button btnParamEdit;
    public final Button btnReport;
    public final Button btnSensorDiags;
    public final ImageView burdaLogo;
    public final TextView customName;
    public final TextView deviceAddress;
    public final ImageView deviceImage;
    public final TextView labCustomName;
    public final TextView labDevAddr;
    public final LinearLayout llHeader1;
    public final LinearLayout llHeader2;
    public final ProgressBar pbLoading;
    /**
     * Private root handed out by getRoot. bind casts the view it is given to ConstraintLayout when
     * building the object.
     */
    private final ConstraintLayout rootView;

    /**
     * Private, so an instance only comes from bind, which passes non-null views for all fourteen
     * parameters.
     */
    private ActivityFunctionMenuBinding(ConstraintLayout rootView, Button btnActions, Button btnCleaning, Button btnParamEdit, Button btnReport, Button btnSensorDiags, ImageView burdaLogo, TextView customName, TextView deviceAddress, ImageView deviceImage, TextView labCustomName, TextView labDevAddr, LinearLayout llHeader1, LinearLayout llHeader2, ProgressBar pbLoading) {
        this.rootView = rootView;
        this.btnActions = btnActions;
        this.btnCleaning = btnCleaning;
        this.btnParamEdit = btnParamEdit;
        this.btnReport = btnReport;
        this.btnSensorDiags = btnSensorDiags;
        this.burdaLogo = burdaLogo;
        this.customName = customName;
        this.deviceAddress = deviceAddress;
        this.deviceImage = deviceImage;
        this.labCustomName = labCustomName;
        this.labDevAddr = labDevAddr;
        this.llHeader1 = llHeader1;
        this.llHeader2 = llHeader2;
        this.pbLoading = pbLoading;
    }

    @Override // androidx.viewbinding.ViewBinding
    public ConstraintLayout getRoot() {
        return this.rootView;
    }

    /**
     * Passes a null parent, so nothing is attached and the root's layout parameters are not
     * resolved against a container.
     */
    public static ActivityFunctionMenuBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * The inflater is always called with attach set to false, so the returned view is the inflated
     * root and not the parent. Attaching is done separately by addView. If attachToParent is true,
     * parent must not be null, or addView throws NullPointerException.
     */
    public static ActivityFunctionMenuBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_function_menu, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Fourteen lookups nest in the order the fields are declared, from btn_actions to pb_loading,
     * and each runs only after the previous one returned non-null. For example, in a layout
     * lacking only ll_header_2, the first twelve lookups succeed and id becomes ll_header_2. Its
     * lookup returns null, pb_loading is never looked up, and control falls through all the nested
     * ifs to the throw.
     */
    public static ActivityFunctionMenuBinding bind(View rootView) {
        // id holds the first view that could not be found when falling through
        int id = R.id.btn_actions;
        // findChildViewById returns null rather than throwing when no matching view exists, which
        // is what every null check in this chain relies on.
        Button btnActions = (Button) ViewBindings.findChildViewById(rootView, id);
        if (btnActions != null) {
            id = R.id.btn_cleaning;
            Button btnCleaning = (Button) ViewBindings.findChildViewById(rootView, id);
            if (btnCleaning != null) {
                id = R.id.btn_param_edit;
                Button btnParamEdit = (Button) ViewBindings.findChildViewById(rootView, id);
                if (btnParamEdit != null) {
                    id = R.id.btn_report;
                    Button btnReport = (Button) ViewBindings.findChildViewById(rootView, id);
                    if (btnReport != null) {
                        id = R.id.btn_sensor_diags;
                        Button btnSensorDiags = (Button) ViewBindings.findChildViewById(rootView, id);
                        if (btnSensorDiags != null) {
                            id = R.id.burda_logo;
                            ImageView burdaLogo = (ImageView) ViewBindings.findChildViewById(rootView, id);
                            if (burdaLogo != null) {
                                id = R.id.custom_name;
                                TextView customName = (TextView) ViewBindings.findChildViewById(rootView, id);
                                if (customName != null) {
                                    id = R.id.device_address;
                                    TextView deviceAddress = (TextView) ViewBindings.findChildViewById(rootView, id);
                                    if (deviceAddress != null) {
                                        id = R.id.device_image;
                                        ImageView deviceImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
                                        if (deviceImage != null) {
                                            id = R.id.lab_custom_name;
                                            TextView labCustomName = (TextView) ViewBindings.findChildViewById(rootView, id);
                                            if (labCustomName != null) {
                                                id = R.id.lab_dev_addr;
                                                TextView labDevAddr = (TextView) ViewBindings.findChildViewById(rootView, id);
                                                if (labDevAddr != null) {
                                                    id = R.id.ll_header_1;
                                                    LinearLayout llHeader1 = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
                                                    if (llHeader1 != null) {
                                                        id = R.id.ll_header_2;
                                                        LinearLayout llHeader2 = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
                                                        if (llHeader2 != null) {
                                                            id = R.id.pb_loading;
                                                            ProgressBar pbLoading = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
                                                            if (pbLoading != null) {
                                                                // Reached only when all fourteen views were found.
                                                                // rootView must be a ConstraintLayout, or this cast
                                                                // throws ClassCastException.
                                                                return new ActivityFunctionMenuBinding((ConstraintLayout) rootView, btnActions, btnCleaning, btnParamEdit, btnReport, btnSensorDiags, burdaLogo, customName, deviceAddress, deviceImage, labCustomName, labDevAddr, llHeader1, llHeader2, pbLoading);
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // id was last set just before the failing lookup, so getResourceName yields the first
        // missing view's name in package:type/entry form for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
