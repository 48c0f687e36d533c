/*
 * Holds the feedback categories and the dialogs for choosing them. The constructor fills items
 * with two FeedbackDataBean entries. The find methods look these up by cnid or internationId, and
 * the select methods scan for a flag and mark the first match as checked. showListDialog lists
 * items, or a sub-list of a flagged parent, in an AlertDialog2 and reports the confirmed choice to
 * the OnOptionSelectedListener. Separately, updateSelection restyles four contact option views so
 * that only the one at selectedIndex shows the tick and highlight color.
 */
package com.special.setting.feedback;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.special.setting.R;
import com.special.widgets.dialog.AlertDialog2;

import java.util.ArrayList;
import java.util.List;

public class FeedbackDialog {

    private Activity activity;

    public FeedbackDialog(Activity act) {
        this.activity = act;
        // Field initializers run before this body, so items is already an empty list; createItems
        // adds to that same list and returns it.
        items = createItems();
    }

    /**
     * Index of the chosen contact option: 0 whatsappView, 1 hangoutView, 2 lineView, 3 skypeView.
     */
    private int selectedIndex = 0;

    private OnOptionSelectedListener listener;

    public void setListener(OnOptionSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * All four views must be set before a click reaches typeClickListener, since updateSelection
     * dereferences each one.
     */
    View whatsappView;
    View hangoutView;
    View lineView;
    View skypeView;

    private View.OnClickListener typeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // updateSelection restyles all four views from selectedIndex, so the second call is
            // what shows the new choice. A click from an unlisted id leaves both the index and the
            // styling as they were.
            updateSelection();
            if (v.getId() == R.id.type_whatisapp) {
                selectedIndex = 0;
            } else if (v.getId() == R.id.type_hangout) {
                selectedIndex = 1;
            } else if (v.getId() == R.id.type_line) {
                selectedIndex = 2;
            } else if (v.getId() == R.id.type_skype) {
                selectedIndex = 3;
            }
            updateSelection();
        }
    };

    List<FeedbackDataBean> items = new ArrayList<FeedbackDataBean>();

    private List<FeedbackDataBean> createItems() {
        FeedbackDataBean cmCrash = new FeedbackDataBean();
        cmCrash.cnid = 47;
        cmCrash.internationId = 124;
        cmCrash.contentId = R.string.set_feedback_tag_feedback_cm_crash;
        cmCrash.contentHintId = R.string.set_feedback_tag_feedback_cm_crash_hintcontent;

        FeedbackDataBean others = new FeedbackDataBean();
        others.cnid = 49;
        others.internationId = 103;
        others.contentId = R.string.set_feedback_tag_feedback_others_problem;
        others.contentHintId = R.string
                .set_feedback_tag_feedback_others_problem_hintcontent;
        // This order, crash item first, is the order showListDialog(NORMAL) lists them in.
        items.add(cmCrash);
        items.add(others);

        return items;
    }

    /**
     * Linear scan that returns the first item whose cnid matches, or null. For example,
     * findByType(49) gives the others item, and findByType(124) gives null because 124 is only an
     * internationId.
     */
    public FeedbackDataBean findByType(int cnId) {
        if (items != null) {
            for (FeedbackDataBean item : items) {
                if (item.cnid == cnId) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * Same scan on internationId: findByCode(124) returns the crash item, and findByCode(47)
     * returns null.
     */
    public FeedbackDataBean findByCode(int code) {
        if (items != null) {
            for (FeedbackDataBean item : items) {
                if (item.internationId == code) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * Returns the first item with isGameBoost set and sets its isChecked as a side effect, or null
     * if no item has the flag. The other select methods follow this pattern with their own flag.
     */
    public FeedbackDataBean selectDefaultItem() {
        if (items != null) {
            for (FeedbackDataBean item : items) {
                if (item.isGameBoost) {
                    item.isChecked = true;
                    return item;
                }
            }
        }
        return null;
    }

    public FeedbackDataBean selectLongItem() {
        if (items != null) {
            for (FeedbackDataBean item : items) {
                if (item.isAppLock) {
                    item.isChecked = true;
                    return item;
                }
            }
        }
        return null;
    }

    public FeedbackDataBean selectPreferredItem() {
        if (items != null) {
            for (FeedbackDataBean item : items) {
                if (item.isAppMove) {
                    item.isChecked = true;
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * showListDialog uses the item this returns as the parent for both MisFile list types.
     */
    private FeedbackDataBean selectFallbackItem() {
        if (items != null) {
            for (FeedbackDataBean item : items) {
                if (item.isMisFile) {
                    item.isChecked = true;
                    return item;
                }
            }
        }
        return null;
    }

    public FeedbackDataBean selectAlternateItem() {
        if (items != null) {
            for (FeedbackDataBean item : items) {
                if (item.isSgameAcc) {
                    item.isChecked = true;
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * Each view gets setting_tick and set_color_58b6f8 when its index equals selectedIndex,
     * otherwise setting_tick_uncheck and set_color_505050. For example, selectedIndex 2 ticks only
     * lineView.
     */
    private void updateSelection() {

        if (selectedIndex != 0) {
            styleOption(whatsappView.findViewById(R.id.feedback_btid),
                    R.drawable.setting_tick_uncheck,
                    (TextView) whatsappView.findViewById(R.id.feedback_tvid), R.color
                            .set_color_505050);
        } else {
            styleOption(whatsappView.findViewById(R.id.feedback_btid), R.drawable.setting_tick,
                    (TextView) whatsappView.findViewById(R.id.feedback_tvid), R.color
                            .set_color_58b6f8);
        }

        if (selectedIndex != 1) {
            styleOption(hangoutView.findViewById(R.id.feedback_btid),
                    R.drawable.setting_tick_uncheck,
                    (TextView) hangoutView.findViewById(R.id.feedback_tvid), R.color
                            .set_color_505050);
        } else {
            styleOption(hangoutView.findViewById(R.id.feedback_btid), R.drawable.setting_tick,
                    (TextView) hangoutView.findViewById(R.id.feedback_tvid), R.color
                            .set_color_58b6f8);
        }

        if (selectedIndex != 2) {
            styleOption(lineView.findViewById(R.id.feedback_btid),
                    R.drawable.setting_tick_uncheck,
                    (TextView) lineView.findViewById(R.id.feedback_tvid), R.color
                            .set_color_505050);
        } else {
            styleOption(lineView.findViewById(R.id.feedback_btid), R.drawable.setting_tick,
                    (TextView) lineView.findViewById(R.id.feedback_tvid), R.color
                            .set_color_58b6f8);
        }

        if (selectedIndex != 3) {
            styleOption(skypeView.findViewById(R.id.feedback_btid),
                    R.drawable.setting_tick_uncheck,
                    (TextView) skypeView.findViewById(R.id.feedback_tvid), R.color
                            .set_color_505050);
        } else {
            styleOption(skypeView.findViewById(R.id.feedback_btid), R.drawable.setting_tick,
                    (TextView) skypeView.findViewById(R.id.feedback_tvid), R.color
                            .set_color_58b6f8);
        }
    }

    /**
     * The tick is set as the view's background, and the label color is resolved from resources
     * through the activity.
     */
    private void styleOption(View tickView, int resId, TextView labelView, int colorId) {
        tickView.setBackgroundResource(resId);
        labelView.setTextColor(activity.getResources().getColor(colorId));
    }

    /**
     * NORMAL lists items directly; the other values list a sub-list of a parent found by a select
     * method.
     */
    enum ListType {
        NORMAL,
        GameBoost,
        MisFileReason,
        MisFileType,
    }

    public void showListDialog(ListType type) {
        AlertDialog2.Builder builder = new AlertDialog2.Builder(activity);
        final FeedbackAdapter adapter = new FeedbackAdapter(activity);
        // Cancel restores the adapter's earlier selection, but only when a listener is set.
        builder.setNeutralButton(activity.getString(R.string.set_btn_cancel), new DialogInterface
                .OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    adapter.restoreSelection();
                }
            }
        });
        builder.setPositiveButton(activity.getString(R.string.set_alert_dialog_ok), new
                DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (listener != null) {
                            // OK passes on the adapter's selection only when both a listener and a
                            // selected item exist; otherwise the dialog closes with no callback.
                            if (adapter.getSelectedItem() != null) {
                                listener.onSelected(adapter.getSelectedItem());
                            }
                        }
                    }
                });
        LayoutInflater factory = LayoutInflater.from(activity);
        View v = factory.inflate(R.layout.set_feedback_tag_feedback_dialog, null);
        ListView listview = (ListView) v.findViewById(R.id.listviewid);
        // Every enum value has a branch, so list stays null only for a null type.
        List<FeedbackDataBean> list = null;
        if (type == ListType.NORMAL) {
            list = items;
        } else if (type == ListType.GameBoost) {
            // Finding the parent also marks it as checked.
            FeedbackDataBean parent = selectDefaultItem();
            // Without a parent carrying the flag, the method returns before the view is attached
            // or the dialog is shown.
            if (parent == null) {
                return;
            }
            list = parent.listGameBoost;
        } else if (type == ListType.MisFileReason) {
            FeedbackDataBean parent = selectFallbackItem();
            if (parent == null) {
                return;
            }
            list = parent.listMisFileReason;
        } else if (type == ListType.MisFileType) {
            FeedbackDataBean parent = selectFallbackItem();
            if (parent == null) {
                return;
            }
            list = parent.listMisFileType;
        }
        adapter.setItems(list);
        listview.setAdapter(adapter);
        builder.setView(v);
        // The inflated list view is shown through AlertDialog2's show3.
        builder.show3();
    }

    /**
     * Receives the item that is selected when OK is pressed.
     */
    public interface OnOptionSelectedListener {
        public void onSelected(FeedbackDataBean item);
    }

}
