/*
 * Carousel ad view that turns the ad's extra JSON into pages of a cycling pager. onAdBound sets up
 * the indicators and cycle mode, hooks the download button and calls refreshPages. refreshPages
 * parses the "mpa" array into WidgetInfo pages and hands them to the pager with the page click
 * listener. Clicking a page copies its URL into the ad data and reports which page it was.
 * ResultRotationReport gets a fixed action code at each of these steps.
 */
package com.cmcm.ad.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.cmcm.ad.R;
import com.cmcm.ad.data.report.brand.ResultRotationReport;
import com.cmcm.ad.interfaces.AdItem;
import com.cmcm.ad.ui.view.base.BaseCmAdView;
import com.cmcm.ad.ui.view.widget.CycleViewPager;
import com.cmcm.ad.ui.view.widget.WidgetInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PollingPicksAdView extends BaseCmAdView {
    private CycleViewPager pager;
    /**
     * Stores the page label, which is the pkg_url from the JSON, as the ad's package URL; pages
     * without one are ignored. In cycle mode positions arrive shifted by one, so raw position 1
     * becomes 0 and reports 10, 2 reports 11 and 3 reports 12. Other positions report nothing.
     */
    private CycleViewPager.OnItemClickListener pageClickListener = new CycleViewPager.OnItemClickListener() {
        
        @Override
        public void onItemClick(WidgetInfo widgetInfo, int position, View view) {
            String url = widgetInfo.getLabel();
            
            if(TextUtils.isEmpty(url)){
                return;
            }
            adData.setPkgUrl(url);
            if(pager.isCycle())
                position -=1; //循环体位移
            switch (position) {
            case 0:
                ResultRotationReport.reportAction(10);
                break;
            case 1:
                ResultRotationReport.reportAction(11);
                break;
            case 2:
                ResultRotationReport.reportAction(12);
                break;
            default:
                break;
            }
            
        }
    };

    public PollingPicksAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public PollingPicksAdView(Context context) {
        super(context);
    }

    @Override
    public int getChildLayout() {
        return R.layout.adsdk_layout_polling_ad_view;
    }

    @Override
    public void bindViews(View view) {
        super.bindViews(view);
        pager = (CycleViewPager)findViewById(R.id.polling_view_pager);
    }

    @Override
    public void onAdBound(AdItem adItem) {
        super.onAdBound(adItem);
        //设置指示器
        pager.setIndicatorResources(R.drawable.adsdk_ad_module_select,R.drawable.adsdk_ad_module_unselect);
        pager.setWheel(false);			//暂不使用此功能
        pager.setCycle(true);			//循环模式策略
        // Set after super.onAdBound, so it replaces any click listener the base put on this
        // button, and clicks now only report action 6.
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ResultRotationReport.reportAction(6);
            }
        });
        refreshPages();
        ResultRotationReport.reportAction(4);	//主流程统计2
    }
    public void refreshPages(){
        if(pager!=null){
            pager.setAds(parseAdList(adData.getExtraJson()), pageClickListener );
        }
    }
    
    /**
     * Returns null for a null or empty string, and otherwise a list that is empty when the JSON
     * does not parse or has no "mpa" array. Fields map as ac to rank, mpa_id to count, pic_url to
     * subtitle, pkg_url to label and title to title. Absent or null keys keep the WidgetInfo
     * default. Action 3 is reported only for a non-empty array.
     */
    private List<WidgetInfo> parseAdList(String mpa){
        if(TextUtils.isEmpty(mpa)) return null;
        List<WidgetInfo> list = new ArrayList<WidgetInfo>();
        try {
            JSONObject object = new JSONObject(mpa);
            if(!object.isNull("mpa")){
                JSONArray array = object.optJSONArray("mpa");
                if(array!=null && array.length()>0){
                    int len = array.length();
                    JSONObject item;
                    for(int i=0;i<len;i++){
                        item = array.optJSONObject(i);
                        if(item!=null){
                            WidgetInfo info = new WidgetInfo();
                            if(!item.isNull("ac")) info.setRank(item.optInt("ac", 0));
                            if(!item.isNull("mpa_id")) info.setCount(item.optInt("mpa_id", 0));
                            if(!item.isNull("pic_url")) info.setSubtitle(item.optString("pic_url", ""));
                            if(!item.isNull("pkg_url")) info.setLabel(item.optString("pkg_url",""));
                            if(!item.isNull("title")) info.setTitle(item.optString("title", ""));
                            
                            list.add(info);
                        }
                    }
                    ResultRotationReport.reportAction(3);//主流程统计1
                }
            }
            
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        return list;
    }

}
