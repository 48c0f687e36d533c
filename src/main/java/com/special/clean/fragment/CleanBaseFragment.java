/*
 * Base fragment that inflates its layout once and keeps it in rootView, so later onCreateView
 * calls only detach and return the cached view. On first inflation it runs initViews,
 * initListeners and loadData in that order, and subclasses override those hooks. It fires
 * onVisible and onInvisible only while the fragment is both resumed and marked user-visible. It
 * saves the hidden state and reapplies it with a transaction when it is recreated, and it keeps
 * the attached Activity for subclasses.
 */
package com.special.clean.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.special.utils.Logger;

public abstract class CleanBaseFragment extends Fragment {

    /**
     * Survives view destruction, so one fragment instance inflates its layout at most once.
     */
    protected View rootView;
    private static final String TAG = "do";
    /**
     * resumed and userVisible are both needed, and whichever is set second triggers onVisible.
     */
    private boolean resumed = false;
    private boolean userVisible = false;
    private static final String KEY_FRAGMENT_HIDDEN_STATE = "KEY_FRAGMENT_HIDDEN_STATE";
    /**
     * Set in onAttach by casting the Context, so the host must be an Activity or that cast throws.
     */
    protected Activity hostActivity;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            readArguments(args);
        } else {
            Logger.debugWithTag(TAG, TAG + " get arguments is null ");
        }
        // Runs after readArguments, so subclasses have their arguments before a hide or show
        // transaction is queued.
        restoreFragmentVisibility(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Because of the reuse branch, initViews, initListeners and loadData run once per
        // instance, not once per view recreation.
        if (rootView != null) {
            //已创建过 rootView，只需从原父布局移除，不再重新初始化
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        } else {
            // attachToRoot is false because the fragment manager adds the returned view to the
            // container itself.
            rootView = inflater.inflate(getLayoutId(), container, false);
            initViews();
            initListeners();
            loadData();
        }
        return rootView;
    }


    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Read back by restoreFragmentVisibility during the next onCreate.
        bundle.putBoolean(KEY_FRAGMENT_HIDDEN_STATE, isHidden());
    }


    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        // onVisible fires only when both resumed and userVisible are true. setUserVisibleHint handles the case
        // where visibility is set after this point.
        if (this.userVisible) {
            onVisible();
        }
    }


    @Override
    public void onPause() {
        // The flag is cleared before onInvisible runs, so a setUserVisibleHint call made from that
        // callback cannot fire onVisible again.
        resumed = false;
        if (this.userVisible) {
            onInvisible();
        }
        super.onPause();
    }

    /**
     * 记录可见状态，已处于前台时回调 onVisible / onInvisible
     */
    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        this.userVisible = visible;
        // Before onResume, the hint is only stored, and onResume delivers it later.
        if (resumed) {
            if (visible) {
                onVisible();
            } else {
                onInvisible();
            }
        }
    }

    /**
     * 可见时的回调
     */
    protected void onVisible() {
    }

    /**
     * 补充onVisible的不可见情况
     */
    protected void onInvisible() {
    }

    /**
     * Layout resource inflated once by onCreateView.
     */
    public abstract int getLayoutId();

    /**
     * 初始化成员 View 对象
     */
    protected void initViews() {
    }

    /**
     * 初始化数据
     */
    protected void loadData() {
    }

    /**
     * 初始化成员 View 的事件回调函数
     */
    protected void initListeners() {
    }

    /**
     * 给外部使用的Reload接口
     */
    public void onReload() {
    }

    protected void readArguments(Bundle args) {
    }

    /**
     * Runs only after a recreation, and it uses getFragmentManager to queue and commit a
     * transaction that hides or shows this fragment.
     */
    protected void restoreFragmentVisibility(Bundle saveInstanceState) {
        if (saveInstanceState != null) {
            boolean isHidden = saveInstanceState.getBoolean(KEY_FRAGMENT_HIDDEN_STATE);
            // This runs only when there is saved state. A missing key reads as false and takes the
            // show branch.
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            if (isHidden) {
                ft.hide(this);
            } else {
                ft.show(this);
            }
            ft.commit();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        hostActivity = (Activity) context;

    }

    public Activity getHostActivity() {
        return hostActivity;
    }
}
