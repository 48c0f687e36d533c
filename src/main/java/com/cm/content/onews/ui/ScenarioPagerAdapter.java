/*
 * Backs a fragment pager with one news-list page per scenario. The scenario list is built once in
 * the constructor, from tags parsed out of a stored server string, from NewsSdk, or from
 * ScenarioDefaults, and is not rebuilt afterwards. Pages are created on demand by getItem and
 * recorded in a position-keyed cache. The page at position 0 is also tracked as the current
 * fragment until it is destroyed. Returning POSITION_NONE makes every page be recreated whenever
 * the pager refreshes.
 */
package com.cm.content.onews.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.cm.content.onews.fragment.BaseNewsFragment;
import com.cm.content.onews.fragment.NewsListFragment2;
import com.cm.content.onews.icon.CategoryNames;
import com.cm.content.onews.icon.PrefsStore;
import com.cm.content.onews.logging.FeatureFlags;
import com.cm.content.onews.logging.Logger2;
import com.cm.content.onews.tag.NewsTag;
import com.special.news.config.NewsSdk;
import com.special.news.model.ONewsScenario;

import java.util.ArrayList;
import java.util.List;

public class ScenarioPagerAdapter extends FragmentStatePagerAdapter{

	private Context context;
	private BaseNewsFragment currentFragment;
	
	/**
	 * Keyed by position. destroyItem leaves entries in place, so an entry can outlive its page.
	 */
	private SparseArray<BaseNewsFragment> fragmentCache = new SparseArray<BaseNewsFragment>();
	
	/** 频道标签的配置键值 */
	String sceneKey = "";

	public ScenarioPagerAdapter(Context context,FragmentManager fm) {
		super(fm);
		this.context = context;
		loadScenarios();
	}
	/**
	 * Null until loadScenarios runs; getCount and the getters rely on the constructor having
	 * filled it.
	 */
	private List<ONewsScenario> scenarios;

	/**
	 * Server tags are used when they parse to a non-empty list. Otherwise NewsSdk's list is used,
	 * and the built-in defaults only when that is null.
	 */
	private void loadScenarios(){ 		
	    sceneKey = PrefsStore.getInstance(context).getServerScenario();
	    // The same raw string stays in sceneKey for building page titles.
	    List<NewsTag> newsTags = NewsTag.parseTags(sceneKey);
	    if(null != newsTags && !newsTags.isEmpty()){
	        buildScenarioList(newsTags);
	    }else{
	       
            scenarios = NewsSdk.instance.getScenarios();
            if(scenarios == null){
            	scenarios = ScenarioDefaults.createDefaultScenarios();
            }
	    }
	}
	
	
    private void buildScenarioList(List<NewsTag> tags) {
        // These flags let tertiaries 48 and 62 through the loop. When a flagged tertiary is absent
        // from the tags, the method adds it itself after the loop.
        boolean bAdScenarioOpen = FeatureFlags.instance.isScenario48Enabled();
        boolean isChorusAdShown = FeatureFlags.instance.isScenario62Enabled();
        boolean containAdSce = false;
        boolean containChorusAdShown = false;
        if(scenarios == null){
            scenarios = new ArrayList<ONewsScenario>();
        }
        for (int i = 0; i < tags.size(); i++) {
            NewsTag tag = tags.get(i);
            if(null == tag || TextUtils.isEmpty(tag.getValue())){
                continue;
            }
           
            String tertiary = tag.getValue();
            if(TextUtils.isEmpty(tertiary)){
                continue;
            }
            // Byte.parseByte throws NumberFormatException for a non-numeric value or one outside
            // -128 to 127, which stops the whole build.
            ONewsScenario scene = ONewsScenario.createDefault(Byte.parseByte(tertiary));
            if(scenarios == null){
                scenarios = new ArrayList<ONewsScenario>();
            }
            // With the flag on, a 48 tag only sets containAdSce; the check below still drops it,
            // and the insertion after the loop is then skipped as well.
            if(48 == scene.getTertiary()){
                if(!bAdScenarioOpen){
                    continue;
                }
                containAdSce = true;
            }
            if(62 == scene.getTertiary()){
                if(!isChorusAdShown){
                    continue;
                }
                containChorusAdShown = true;
            }
            // 5 和 48 不加入列表
            if(5 == scene.getTertiary() || 48 == scene.getTertiary()){
                continue;
            }
            scenarios.add(scene);
        }
        // Example: with three scenarios the ad goes to the end at index 3; with six it is inserted
        // at index 4 and later entries shift right.
        if(bAdScenarioOpen&&!containAdSce){
            ONewsScenario adScene = ONewsScenario.create((byte)1,(byte)1 ,(byte)48);
            if(scenarios.size()<=4){
                scenarios.add(adScene);
            }else{
                scenarios.add(4, adScene);
            }
        }
        
        // This runs after the 48 insertion, so the sizes include it. Example: with two scenarios,
        // tertiary 62 is appended at index 2; with five, it is inserted at index 1.
        if(isChorusAdShown&&!containChorusAdShown){
            ONewsScenario adScene = ONewsScenario.create((byte)1,(byte)1 ,(byte)62);
            if(scenarios.size()<=2){
                scenarios.add(adScene);
            }else{
                scenarios.add(1, adScene);
            }
        }
    }
	
	@Override
	public int getCount() {
		return scenarios.size();
	}
	
	@Override
	public CharSequence getPageTitle(int position) {
		ONewsScenario scenario = scenarios.get(position);
		// Titles depend on both the stored server string and the scenario.
		return CategoryNames.getCategoryName(sceneKey,scenario);
	}

	@Override
	public Fragment getItem(int position){
       
		return getFragment(position);
	}
	
	/**
	 * Tertiaries 48, 49 and 62, which have no page of their own here, get a NewsListFragment2 too.
	 * The cache slot is overwritten each time a position is rebuilt.
	 */
	public BaseNewsFragment getFragment(int position){
		ONewsScenario scenario = scenarios.get(position);
		BaseNewsFragment fragment = null;
		if(48 == scenario.getTertiary() || 49 == scenario.getTertiary() 
				|| 62 == scenario.getTertiary()){
			fragment = NewsListFragment2.newInstance(scenario);
		}else{
			fragment = NewsListFragment2.newInstance(scenario);
		}
		
		// currentFragment always refers to the page at position 0, whichever page is selected.
		if(position == 0){
			currentFragment = fragment;
		}
		
		// Overwrites any earlier fragment stored for this position.
		fragmentCache.put(position, fragment);
		return fragment;
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// The format call runs only when debug logging is on.
		if (Logger2.debugEnabled) {
			Logger2.logNewsPageAdapter(String.format("instantiateItem : %d,scenario : %s", position,scenarios.get(position).getHexId()));
		}
			return super.instantiateItem(container, position);
	}
	

	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		if(position == 0){
			currentFragment = null;
		}
			super.destroyItem(container, position, object);
	}
	
	public BaseNewsFragment getCachedFragment(int position){
		// Negative positions and positions never built return null.
		if(position < 0){
			return null;
		}
		return fragmentCache.get(position);
	}
	
	public ONewsScenario getScenario(int position){
		// A position at or past the end returns null instead of throwing.
		if(position >= scenarios.size()){
			return null;
		}
		
		return scenarios.get(position);
	}

	public BaseNewsFragment getCurrentFragment(){
		return currentFragment;
	}
	
	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE tells the pager that no page keeps its position, so notifyDataSetChanged
		// rebuilds every page through getItem.
		return POSITION_NONE;
	}
	


}
