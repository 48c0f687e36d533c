/*
 * Adds a tappable check box to VaultDialog, built from two stacked icons whose visibility is
 * swapped on each tap.
 */
package com.special.wifi.antivirus.ui;

import android.content.Context;
import android.view.View;

import com.alterel.wifi.R;

public class VaultCheckDialog extends VaultDialog {
    private View checkBoxLayout;

    private View checkBoxIcon;

    private View checkBoxIconMarked;

    /**
     * true selects the check-box layout. false passes 0, which makes VaultDialog inflate its
     * default layout.
     */
    public VaultCheckDialog(Context context, boolean showCheckBox) {
        super(context, showCheckBox ?
            R.layout.wifi_scan_help_intl_dialog_vault_message_with_check_box : 0);
    }

    @Override
    protected void initViews() {
        // This runs from VaultDialog's constructor, before this class's field initializers. The
        // three fields have no initializers, so the values set here survive. super must run first
        // so that rootView is inflated.
        super.initViews();
        checkBoxLayout = rootView.findViewById(R.id.dialog_vault_checkbox_layout);
        checkBoxIcon = rootView.findViewById(R.id.dialog_vault_check_box_icon);
        checkBoxIconMarked = rootView.findViewById(R.id.dialog_vault_check_box_icon_marked);
        // If any of the three views is missing from the inflated layout, no listener is attached.
        // Which icon is visible holds the checked state.
        if (null != checkBoxLayout && null != checkBoxIcon && null != checkBoxIconMarked) {
            checkBoxLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (checkBoxIcon.getVisibility() == View.VISIBLE) {
                        checkBoxIcon.setVisibility(View.GONE);
                        checkBoxIconMarked.setVisibility(View.VISIBLE);
                    } else {
                        checkBoxIcon.setVisibility(View.VISIBLE);
                        checkBoxIconMarked.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

}
