/*
 * Shows the risky-network result step of a Wi-Fi scan as a list of risk cards under a collapsing
 * header, and animates the cards away when the user resolves them. setScanResult must be called
 * before onStart. onStart inflates the result layout once, bindViews wires the views, adapter and
 * layout listeners, and setupThreatList builds the SSL and no-password cards from the
 * ThreatResult. The cards list is the same ArrayList the adapter holds, so removals during the
 * resolve animation shrink both. Tapping a card stores it in ScanState and opens the detail
 * activity with request code 0, and onActivityResult then recounts and either refreshes the cards
 * or clears them all.
 */
package com.special.wifi.lib.antivirus.scan.network.ui;

import android.content.Intent;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.alterel.wifi.R;
import com.special.common.break_animation.ActivityLauncher;
import com.special.utils.LayoutUtils;
import com.special.utils.ScreenUtils;
import com.special.wifi.antivirus.common.ui.IconFontTextView;
import com.special.wifi.antivirus.common.ui.TypefacedTextView;
import com.special.wifi.antivirus.ui.VaultDialog;
import com.special.wifi.common.safe.bridge.KsBaseActivity;
import com.special.wifi.common.wifi.state.WifiInfo2;
import com.special.wifi.config.WifiPrefs;
import com.special.wifi.lib.antivirus.scan.animation.ViewSlider;
import com.special.wifi.lib.antivirus.scan.animation.menu.OverflowMenu;
import com.special.wifi.lib.antivirus.scan.callback.listener.SelectionListener;
import com.special.wifi.lib.antivirus.scan.network.probe.NoPasswordRisk;
import com.special.wifi.lib.antivirus.scan.network.probe.RiskCategory;
import com.special.wifi.lib.antivirus.scan.network.probe.ScanState;
import com.special.wifi.lib.antivirus.scan.network.probe.SslRisk;
import com.special.wifi.lib.antivirus.scan.network.probe.ThreatResult;
import com.special.wifi.lib.antivirus.view.DelegatingHeaderListAdapter;
import com.special.wifi.lib.antivirus.view.ScanScreenView;
import com.special.wifi.route.WifiNavigator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ScanResultPage extends BaseScanStep {
    private static final String TAG = "try";

    /**
     * Receives onFinish once every card has been removed or the stop dialog is confirmed. It is
     * null when the two-argument constructor is used, which is why the removal chain and the
     * dialog check it first.
     */
    WifiScanResultActivity.FinishCallback resultListener;


    private ImageButton menuButton;
    private ImageButton leftButton;

    private ViewStub resultStub;
    private TypefacedTextView resolveButton;
    private TypefacedTextView titleLabel;
    private TypefacedTextView threatCountView;
    private ListView threatList;
    private OverflowMenu popupMenu;
    private VaultDialog stopDialog;
    private ScanScreenView scanScreenView;
    private LinearLayout headerContainer;
    private RelativeLayout headerLayout;
    /**
     * Set by the pre-draw listener to half the gap between the collapsed header height and the
     * header container height; onScroll scales it to lift the header.
     */
    protected int headerTranslation;
    /**
     * Zero until the first pre-draw measurement; the pre-draw listener only measures while this is
     * still zero.
     */
    protected int listHeight;
    protected int containerHeight;
    /**
     * Set to 30% of the result container height on first pre-draw; onScroll divides the scroll
     * offset by it to get the fade factor.
     */
    protected int collapseHeight;
    private View headerSpacer;
    private ThreatAdapter adapter;

    /**
     * This is the same list object the adapter receives in setupThreatList, so the adapter's
     * removals during the resolve animation also empty this list and change what countThreats
     * sees.
     */
    private ArrayList<RiskCategory> cards = new ArrayList<RiskCategory>();
    private ThreatResult scanResult;
    /**
     * Records the category opened in the detail view and its risky count at the moment of the tap.
     */
    private RiskCategory selectedCard = null;
    private int selectedThreatCount = 0;
    private int screenWidth;

    /**
     * Puts categories with threats ahead of empty ones and treats every other pair as equal.
     * Because Collections.sort is stable, the SSL card stays ahead of the no-password card when
     * both are empty or both have threats.
     */
    Comparator<RiskCategory> riskComparator = new Comparator<RiskCategory>() {
        @Override
        public int compare(RiskCategory risk1, RiskCategory risk2) {
            if (risk1.isEmpty() && !risk2.isEmpty()) return 1;
            else
            if (!risk1.isEmpty() && risk2.isEmpty()) return -1;
            return 0;
        }
    };


    public ScanResultPage(FragmentActivity activity, SelectionListener listener) {
        super(activity, listener);
        // Holds the result of LayoutUtils.getScreenHeight, which bindViews compares against 480.
        screenWidth = LayoutUtils.getScreenHeight(activity);
    }

    public ScanResultPage(FragmentActivity activity, SelectionListener listener, WifiScanResultActivity.FinishCallback resultListener) {
        this(activity, listener);
        this.resultListener = resultListener;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.wifi_result_resolve_btn) {
            // Scrolls back to the top so the first card is a child of the list when ItemScroller
            // looks it up. Both buttons are then disabled so the clear sequence cannot be started
            // twice.
            threatList.setSelection(0);
            resolveButton.setEnabled(false);
            menuButton.setEnabled(false);

            removeAllThreats();

        } else if (id == R.id.wifi_title_btn_left) {
            // Reports -1 to the selection listener, then leaves through the splash screen.
            notifyListener(-1);
            exitPage();

        } else if (id == R.id.title_menu_btn) {
            popupMenu.toggle(v);

        }
    }

    /**
     * Writes each category into the shared ThreatResult and finishes that result before the
     * on-screen removal of cards begins.
     */
    private void removeAllThreats() {
        for(RiskCategory card : cards) {
            card.fillResult(scanResult);
        }

        if(scanResult != null) {
            scanResult.finish();
        }

        adapter.startRemoving();
    }

    /**
     * Bridges the adapter's removal chain to the list view. If the list was never bound, nothing
     * animates, the end listener is never called, and so the chain stops.
     */
    private final RemoveCallback removeCallback = new RemoveCallback() {
        @Override
        public void onRemoveItem(int offset, boolean scrollWithAnimation, ViewSlider.EndListener callback) {
            if(threatList != null) {
                new ItemScroller(offset, scrollWithAnimation, callback).animateToPosition();
            }
        }
    };

    public interface RemoveCallback {
        void onRemoveItem(int offset, boolean scrollWithAnimation, ViewSlider.EndListener callback);

    }

    /**
     * Turns an adapter index into a child index of the ListView by adding the header count and
     * subtracting the first visible position. Example: card 0 with one header spacer is list
     * position 1; with the list at the top (first visible 0), the child index is 1, which is the
     * first card. A negative result falls back to the child index equal to the header count.
     */
    private class ItemScroller {
        int position;
        ViewSlider.EndListener callback;
        boolean smooth;
        public ItemScroller(int offset, boolean smooth, ViewSlider.EndListener callback) {
            this.position = offset + threatList.getHeaderViewsCount();
            this.callback = callback;
            this.smooth = smooth;
        }

        public void animateToPosition() {
            final int offset = (position - threatList.getFirstVisiblePosition());
            final int offsetPosition = offset < 0 ? threatList.getHeaderViewsCount() : offset;
            ViewSlider.slideOut(threatList.getChildAt(offsetPosition), callback, smooth);
        }
    }

    /**
     * Plays the move-down animation on the whole result screen and calls the finish callback only
     * when it ends. Fill-after keeps the screen at its end position. The caller must ensure
     * resultListener is non-null, as removeNext does.
     */
    private void slideOutAndFinish() {
        Animation anim = AnimationUtils.loadAnimation(activity, R.anim.wifi_scan_intl_move_down_to_bottom);
        anim.setFillAfter(true);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                resultListener.onFinish();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        scanScreenView.startAnimation(anim);
    }

    @Override
    public void pauseScanning() {
    }

    @Override
    protected void onStart() {
        // Marks the shared scan state as having risks before the view is built.
        ScanState.getInstance().setHasRisk(true);
        resultStub = (ViewStub) activity.findViewById(R.id.viewstub_scan_result);
        // The stub is found only on the first start, because after inflate a ViewStub is replaced
        // in the hierarchy. A later onStart takes the else branch and just re-shows the view that
        // onStop hid.
        if(resultStub != null) {
            View resultView = resultStub.inflate();
            bindViews(resultView);

            setupThreatList();

        } else {
            scanScreenView.setVisibility(View.VISIBLE);
        }

    }

    @Override
    protected void onStop() {
        scanScreenView.setVisibility(View.GONE);

    }

    @Override
    public void onCancel() {
        // Reports -1 like the back button, but leaves the activity open.
        notifyListener(-1);
    }

    private void bindViews(View view) {
        scanScreenView = (ScanScreenView) view.findViewById(R.id.wifi_result_container);
        scanScreenView.computeCenter(0.0f, ScreenUtils.dpToPx(activity, 26.0f));
        scanScreenView.setVisibility(View.VISIBLE);
        leftButton = (ImageButton) view.findViewById(R.id.wifi_title_btn_left);
        titleLabel = (TypefacedTextView) view.findViewById(R.id.wifi_result_title_label);
        threatCountView = (TypefacedTextView) view.findViewById(R.id.wifi_threat_count);

        menuButton = (ImageButton) view.findViewById(R.id.title_menu_btn);
        // Re-enabled on every bind because the resolve button disables it.
        menuButton.setEnabled(true);
        menuButton.setOnClickListener(this);
        popupMenu = new OverflowMenu(activity, R.layout.wifi_scan_intl_wifi_scan_result_menu);

        popupMenu.setCallback(new OverflowMenu.ItemClickListener() {
            @Override
            public void onItemClick(int id) {
                // The item_detail menu entry opens the stop-scanning dialog.
                if (id == R.id.item_detail) {
                    showStopDialog();
                }
            }
        });

        if (screenWidth <= 480) {
            LinearLayout.LayoutParams layout1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layout1.setMargins(0, -ScreenUtils.dipToPx(activity, 15.0f), 0, 0);
            LinearLayout.LayoutParams layout2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layout2.setMargins(0, -ScreenUtils.dipToPx(activity, 10.0f), 0, 0);
        }

        headerLayout = (RelativeLayout) view.findViewById(R.id.wifi_scan_header_layout);
        headerContainer = (LinearLayout) view.findViewById(R.id.wifi_result_header_container);

        resolveButton = (TypefacedTextView) view.findViewById(R.id.wifi_result_resolve_btn);
        resolveButton.setEnabled(true);
        threatList = (ListView) view.findViewById(R.id.wifi_threat_list);

        DelegatingHeaderListAdapter.wrapListViewAdapter(threatList);

        // A transparent spacer is the first list header. The pre-draw listener sets its height so
        // the first card starts just below the expanded header, which stays visible behind it.
        headerSpacer = new View(activity);
        headerSpacer.setBackgroundColor(activity.getResources().getColor(R.color.transparent_color));
        threatList.addHeaderView(headerSpacer);

        resolveButton.setOnClickListener(this);
        leftButton.setOnClickListener(this);

        prepareStopDialog();

        // Overscroll effects are switched off only on SDK levels above 9.
        if(Build.VERSION.SDK_INT > 9) {
            threatList.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }

        // The adapter is only created here, so setupThreatList must run after bindViews.
        adapter = new ThreatAdapter();
        adapter.setRemoveCallback(removeCallback);
        threatList.setAdapter(adapter);
        // Swallow touches while the cards are being removed
        threatList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes the event once startRemoving has set scanFinished. This
                // stops scrolling and taps during removal, so the child index ItemScroller
                // computes stays valid.
                return adapter != null && adapter.scanFinished;
            }
        });

        threatList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // An empty or not-yet-laid-out list has no child, so there is no offset to read.
                if(threatList.getChildAt(0) == null) return;

                // This is how many pixels the first visible child has moved above the top. While
                // that child is the header spacer, it equals how far the page has scrolled.
                final int listScroll = -threatList.getChildAt(0).getTop();

                final int firstVisible = threatList.getFirstVisiblePosition();
                if(firstVisible == 0) {
                    titleLabel.setVisibility(View.INVISIBLE);

                    // Fades and lifts the header in proportion to scroll. Example: collapseHeight
                    // 300 and listScroll 150 give factor 0.5, alpha 0.5 and a lift of 0.75 ×
                    // headerTranslation. At 290 px alpha would be about 0.03, and the floor holds
                    // it at 0.05.
                    float factor = ((float) listScroll) / collapseHeight;
                    headerLayout.setTranslationY(-factor * headerTranslation * 1.5f);

                    float alpha = 1.0f - factor;
                    if(alpha < 0.05f) alpha = 0.05f;

                    headerLayout.setAlpha(alpha);

                } else {
                    // Once the spacer has scrolled off, the header is made fully transparent and
                    // the action-bar title shows instead.
                    titleLabel.setVisibility(View.VISIBLE);

                    headerLayout.setTranslationY(0);
                    headerLayout.setAlpha(0);
                }

            }
        });

        ViewTreeObserver vto = threatList.getViewTreeObserver();
        if (vto.isAlive()) {
            vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // Sizing example: a 1000 px container gives collapseHeight 300; a 200 px
                    // header container gives headerTranslation 50; a 100 px title bar gives a 200
                    // px spacer.
                    if(listHeight == 0) {
                        try {
                            listHeight = threatList.getHeight();
                            containerHeight = scanScreenView.getHeight();
                            collapseHeight = containerHeight * 3 / 10;

                            headerTranslation = (collapseHeight - headerContainer.getHeight()) / 2;
                            ViewGroup.LayoutParams layout = headerLayout.getLayoutParams();
                            layout.height = collapseHeight;
                            headerLayout.setLayoutParams(layout);
                            int titleHeight = scanScreenView.findViewById(R.id.title_layout).getHeight();
                            AbsListView.LayoutParams spacerLayout = (AbsListView.LayoutParams) headerSpacer.getLayoutParams();

                            spacerLayout.height = collapseHeight - titleHeight;
                            headerSpacer.setLayoutParams(spacerLayout);

                        } catch (Exception e) {
                            // Any exception is printed, and the fields keep whatever values were
                            // set before it was thrown.
                            e.printStackTrace();
                        }
                    }

                    // The listener removes itself after its first call. If the captured observer
                    // is no longer alive, a fresh one is taken from the list. Returning true lets
                    // the frame draw.
                    if (vto.isAlive()) {
                        vto.removeOnPreDrawListener(this);
                    } else {
                        ViewTreeObserver vto = threatList.getViewTreeObserver();
                        if(vto != null) {
                            vto.removeOnPreDrawListener(this);
                        }
                    }
                    return true;
                }
            });
        }

        applyRiskBackground();

        // Slides the result screen up from the bottom on first show; slideOutAndFinish plays the
        // opposite movement.
        Animation anim = AnimationUtils.loadAnimation(activity, R.anim.wifi_scan_intl_move_up_from_bottom);
        scanScreenView.startAnimation(anim);

    }

    private void setupThreatList() {
        // Without a scan result no cards are added, and the count shown is 0.
        if(scanResult != null) {
            cards.add(new SslRisk(scanResult.getSslList()));
            cards.add(new NoPasswordRisk(scanResult.getPublicList()));
            Collections.sort(cards, riskComparator);

            adapter.setThreats(cards);
            adapter.notifyDataSetChanged();
        }

        updateTitleCount(countThreats());
    }

    /**
     * Shows one card per risk category. When resolving, it removes the cards one at a time from
     * the front of the shared list, with a slide animation for each.
     */
    private class ThreatAdapter extends BaseAdapter {
        private ArrayList<RiskCategory> threats = new ArrayList<RiskCategory>();

        RemoveCallback callback;
        /**
         * Set by startRemoving and never cleared; the list's touch listener reads it to block
         * input.
         */
        public boolean scanFinished;

        public void setThreats(ArrayList<RiskCategory> threats) {
           this.threats = threats;
        }

        @Override
        public int getCount() {
            return threats.size();
        }

        @Override
        public Object getItem(int position) {
            return threats.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public boolean isEnabled(int position) {
            // Empty categories are reported as disabled, so the ListView does not treat them as
            // selectable items.
            return !threats.get(position).isEmpty();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            CardViewHolder holder;
            View view;

            // A new card layout is inflated only when there is no recycled view; its child views
            // are cached in a holder stored as the view's tag.
            if (convertView == null) {
                holder = new CardViewHolder();
                LayoutInflater inflater = activity.getLayoutInflater();
                view = inflater.inflate(R.layout.wifi_scan_intl_wifi_scan_result_card, null);
                LayoutUtils.clearAccessibilityDelegate(view);

                holder.cardView = (RelativeLayout) view.findViewById(R.id.card_view);
                holder.icon = (IconFontTextView) view.findViewById(R.id.iv_icon_text);
                holder.threatCount = (TypefacedTextView) view.findViewById(R.id.threats_count);
                holder.titleView = (TypefacedTextView) view.findViewById(R.id.title);
                holder.descriptionView = (TypefacedTextView) view.findViewById(R.id.description);
                holder.ssidList = (TextView) view.findViewById(R.id.ssid_list);
                holder.buttonBar = (LinearLayout) view.findViewById(R.id.layoutBtmBtns);

                view.setTag(holder);

            } else {
                holder = (CardViewHolder) convertView.getTag();
                view = convertView;

            }

            final RiskCategory risk = threats.get(position);
            int count = risk.countRisky();
            holder.icon.setText(risk.getIcon());
            holder.titleView.setText(risk.getTitle());
            holder.descriptionView.setText(risk.getSubtitle());
            holder.threatCount.setText(String.valueOf(count));
            // The network summary appears only when the category has at least one risky entry.
            if(count > 0) {
                holder.ssidList.setVisibility(View.VISIBLE);
                holder.ssidList.setText(risk.getSummary());

            } else {
                holder.ssidList.setVisibility(View.GONE);
            }

            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap stores the category in ScanState for the detail activity, then
                    // launches it with request code 0, which onActivityResult matches.
                    if(!risk.getThreats().isEmpty()) {
                        selectedCard = risk;
                        selectedThreatCount = risk.countRisky();
                        ScanState.getInstance().setCategory(risk);
                        Intent intent = new Intent(activity, WifiScanResultDetailActivity.class);
                        ActivityLauncher.launchForResult(activity, intent, 0);
                    }
                }
            };

            // Empty categories get the muted icon colour and a non-clickable card; categories with
            // threats get the orange colour and the click listener.
            if(risk.isEmpty()) {
                holder.cardView.setClickable(false);
                holder.icon.setBackgroundColorResource(R.color.intl_setting_small_bg);

            } else {
                holder.cardView.setOnClickListener(listener);
                holder.icon.setBackgroundColorResource(R.color.gen_riskyorange);

            }

            holder.buttonBar.setOnClickListener(listener);
            // The button bar shows only when there are more than three risky networks: a count of
            // 4 shows it, 3 hides it.
            holder.buttonBar.setVisibility(count > 3 ? View.VISIBLE : View.GONE);

            view.setVisibility(View.VISIBLE);

            return view;
        }

        public void setRemoveCallback(RemoveCallback callback) {
            this.callback = callback;
        }

        public void startRemoving() {
            scanFinished = true;
            // Nothing starts without a callback or cards, and in that case the finish callback is
            // never reached.
            if(callback != null && threats != null && threats.size() > 0) {
                removeNext();
            }
        }

        private void removeNext() {
            if(threats.size() > 0) {
                final RiskCategory risk = threats.get(0);

                // Always removes index 0. A smooth slide is requested for every card except the
                // last one, where a size of 1 gives false. When the slide ends, the card leaves
                // the list and the adapter refreshes. The next step is then posted to the list's
                // queue so it runs after the relayout.
                callback.onRemoveItem(0, threats.size() - 1 != 0, new ViewSlider.EndListener() {
                    @Override
                    public void onEnd() {
                        threats.remove(risk);
                        notifyDataSetChanged();
                        threatList.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                removeNext();
                            }
                        },0);

                    }
                });

            } else {
                // Once the list is empty, the screen slides away only if isRunning() is true and a
                // finish callback is set.
                if(isRunning()) {
                    if(resultListener != null) {
                        slideOutAndFinish();
                    }
                }
            }

        }
    }

    /**
     * Caches the child views of one card layout; getView stores it as the view's tag.
     */
    static class CardViewHolder {
        RelativeLayout cardView;
        TypefacedTextView threatCount;
        IconFontTextView icon;
        TypefacedTextView titleView;
        TextView descriptionView;
        TextView ssidList;
        LinearLayout buttonBar;
    }

    private void showStopDialog() {
        stopDialog.show();

    }

    /**
     * The message is HTML built from a string resource with the settings path inserted. Confirming
     * turns off the Wi-Fi safe-scan preference, finishes through the callback if one is set, and
     * dismisses the dialog.
     */
    private void prepareStopDialog() {
        stopDialog = new VaultDialog(activity);
        stopDialog.setTitleRes(R.string.intl_wifi_clean_riskpage_stop_dialog_title);
        stopDialog.setMessageSpanned(Html.fromHtml(activity.getString(R.string.intl_wifi_clean_riskpage_stop_dialog_text,
                buildSettingsHint())));
        stopDialog.setOkButtonRes(R.string.intl_wifi_clean_riskpage_stop_dialog_btn, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WifiPrefs.getInstance().setWifiSafeScanSwitch(false);
                if(resultListener != null) {
                    resultListener.onFinish();
                }
                stopDialog.dismiss();

            }
        }, 1);
    }

    /**
     * Builds the coloured "menu setting > safe setting title" path as HTML, used as the format
     * argument of the dialog message.
     */
    private String buildSettingsHint() {
        String hintString = "<font color=\"#267bda\">" + activity.getString(R.string.intl_menu_setting) +
                ">" + activity.getString(R.string.intl_wifi_safe_setting_title)
                + "</font>";

        return hintString;
    }

    /**
     * Opens the splash screen, then finishes this activity. Transitions are zeroed before and
     * after finish, so neither activity animates.
     */
    private void exitPage() {
        WifiNavigator.openSplashWithoutLauncher(activity);
        activity.overridePendingTransition(0, 0);
        activity.finish();
        activity.overridePendingTransition(0, 0);
    }

    /**
     * Puts the same number in both the action-bar title and the header count.
     */
    private void updateTitleCount(int threatCount) {
        titleLabel.setText(activity.getString(R.string.intl_wifi_clean_riskpage_actionbar_title, threatCount));
        threatCountView.setText(String.valueOf(threatCount));
    }

    private void applyRiskBackground() {
        // The host activity must be a KsBaseActivity, otherwise the cast below throws a
        // ClassCastException.
        scanScreenView.setBackgroundColor(activity.getResources().getColor(R.color.intl_backgroud_color_risk_grad_edge));
        ((KsBaseActivity) activity).setStatusColor(R.color.intl_backgroud_color_risk_grad_edge);
    }

    /**
     * Counts only connected networks, and only in categories that are not empty. Example: an SSL
     * category with three networks, one of them connected, and a no-password category with two
     * networks, none connected, gives 1.
     */
    private int countThreats() {
        int count = 0;
        for(RiskCategory cat : cards) {
            if(cat.isEmpty()) continue;

            for(WifiInfo2 w : cat.getThreats()) {
                if(w.isConnected()) count++;
            }
        }

        return count;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 0 is the one used when a card opens the detail activity. If no connected
        // threats remain, the whole clear-and-finish sequence runs; otherwise the counts and cards
        // are refreshed.
        if(requestCode == 0) {
            final int threatCount = countThreats();
            if(threatCount == 0) {
                removeAllThreats();

            } else {
                updateTitleCount(threatCount);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Must be set before onStart: setupThreatList reads it once, and removeAllThreats writes back
     * into it.
     */
    public void setScanResult(ThreatResult result) {
        this.scanResult = result;
    }
}
