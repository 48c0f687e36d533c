/*
 * Shows an overlay holding a vertical list of classify menu entries. Each constructor inflates the
 * layout into this view and attaches a ClassifyAdapter built with a selected menu index. The
 * code-only constructor takes that index and sets a background colour; the XML constructors use
 * index 1 and set no background.
 */
package com.special.picturerecovery.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.special.picturerecovery.R;
import com.special.picturerecovery.adapter.ClassifyAdapter;

public class PicRecoveryClassifyView extends LinearLayout {
    private Context context;
    private View rootView;
    private RecyclerView recyclerView;
    public ClassifyAdapter adapter;

    public PicRecoveryClassifyView(Context context, int selectedMenu) {
        super(context);
        this.context = context;
        setBackgroundColor(Color.parseColor("#33000000"));
        initViews(selectedMenu);
    }

    public PicRecoveryClassifyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews(1);
    }

    public PicRecoveryClassifyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews(1);
    }

    /**
     * inflate with attachToRoot true returns the root, so rootView is this view itself, and the
     * listener covers the whole overlay rather than one child.
     */
    public void setClassifyViewDismiss(OnClickListener l){
        rootView.setOnClickListener(l);
    }

    private void initViews(int selectedMenu) {
        rootView = LayoutInflater.from(context).inflate(R.layout.pic_recovery_classify_layout, this, true);
        recyclerView = findViewById(R.id.rcv_classify);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        adapter = new ClassifyAdapter(context,selectedMenu);
        recyclerView.setAdapter(adapter);

    }

}
