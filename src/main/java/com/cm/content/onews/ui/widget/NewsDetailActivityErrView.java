/*
 * Provides an error overlay for a news detail page. It has two independent panels: a no-network
 * panel that switches between a spinning loading state and a retry state, and a content-id error
 * panel with a back button. The caller toggles each panel with the display setters and attaches
 * click handling through the listener setters.
 */
package com.cm.content.onews.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.cm.content.onews.fragment.CmMareriaProgressBar;
import com.cm.content.onews.ui.wave.NewsItemRootLayout;
import com.special.news.R;

public class NewsDetailActivityErrView
  extends RelativeLayout
{
  private ImageView noNetIcon;
  private RelativeLayout noNetRoot;
  private LinearLayout noNetLayout;
  private LinearLayout loadingLayout;
  private CmMareriaProgressBar progressBar;
  private RelativeLayout contentIdErrLayout;
  private NewsItemRootLayout refreshButton;
  private NewsItemRootLayout backButton;
  
  
  /**
   * Inflates with attachToRoot true, so the layout's children become children of this view and the
   * findViewById calls below can find them.
   */
  public NewsDetailActivityErrView(Context context, AttributeSet attrs) {
    super(context, attrs);
    LayoutInflater inflater = LayoutInflater.from(context);
    inflater.inflate(R.layout.news_onews__detail_page_err_layout, this, true);
    
    noNetRoot       = (RelativeLayout)findViewById(R.id.rl_no_net_root);
    loadingLayout   = (LinearLayout)findViewById(R.id.ll_loading);
    noNetLayout     = (LinearLayout)findViewById(R.id.ll_no_net);
    noNetIcon       = (ImageView)findViewById(R.id.iv_no_net);  
    progressBar     = (CmMareriaProgressBar)findViewById(R.id.progress);
    
    contentIdErrLayout = (RelativeLayout)findViewById(R.id.rl_contentid_error);
    refreshButton      = (NewsItemRootLayout)findViewById(R.id.news_button_refresh);
    backButton         = (NewsItemRootLayout)findViewById(R.id.news_button_back);
  }
  
  /**
   * A null listener is ignored, so these setters cannot clear a listener that is already attached.
   */
  public void setNewsRefreshBtnListener(OnClickListener l) {
    if (l != null) {
      refreshButton.setOnClickListener(l);
    }
  }
  public void setContentIdErrBackBtnListener(OnClickListener l) {
    if (l != null) {
      backButton.setOnClickListener(l);
    }
  }
  
  /**
   * GONE removes the panel from layout entirely instead of only hiding it.
   */
  public void  setNoNetLayoutDisplay(boolean display) {
    noNetRoot.setVisibility(display?VISIBLE:GONE);
  }  
  
  public void setContentIdErrLayoutDisplay(boolean display) {
    contentIdErrLayout.setVisibility(display?VISIBLE:GONE);
  }
  
  
  /**
   * Forces the no-network root visible and swaps its message for the spinner. The button gets its
   * disabled-look drawable while loading.
   */
  public void showLoadingState(){
    refreshButton.setBackgroundResource(R.drawable.news_onews_sdk_btn_try_disable);
    
    noNetRoot.setVisibility(VISIBLE); 
    
    // INVISIBLE keeps the message's layout space while it is hidden, whereas the icon is removed
    // fully with GONE.
    noNetLayout.setVisibility(View.INVISIBLE);
    noNetIcon.setVisibility(View.GONE);
     
    loadingLayout.setVisibility(View.VISIBLE);
    progressBar.startSpinning();
   
   }
   
    /**
     * Reverses showLoadingState for the message, icon, spinner and button drawable. It leaves the
     * root's visibility as it was.
     */
    public void showRetryState(){
    noNetLayout.setVisibility(View.VISIBLE);
    noNetIcon.setVisibility(View.VISIBLE);
        
    progressBar.stopSpinning();
    loadingLayout.setVisibility(View.GONE);
    
    refreshButton.setBackgroundResource(R.drawable.news_onews_sdk_btn_try);   
   }    
  
}
