/*
 * Forwards this fragment's onResume and onDestroy to the ViewShowCallback given to
 * setViewLifecycle, as onShow and onDestroy; after clearViewLifecycle those events reach no one.
 */
package com.cmcm.ad.ui.gtdlifecycle;

import android.app.Fragment;

import com.cmcm.ad.ui.view.listener.ViewShowCallback;

public class AdLifeCycleFragment extends Fragment{
	
	public ViewShowCallback viewLifecycle;
	
	@Override
	public void onResume() {
		super.onResume();
		if(viewLifecycle != null ){
			viewLifecycle.onShow();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if(viewLifecycle != null){
			viewLifecycle.onDestroy();
		}
	}
	
	public void setViewLifecycle(ViewShowCallback viewLifecycle){
		this.viewLifecycle = viewLifecycle;
	}
	
	public void clearViewLifecycle(){
		this.viewLifecycle = null;
	}

}
