/*
 * Dispatches system broadcasts to in-process receivers. registerReceiver records each receiver's
 * IntentFilter and merges its actions into three shared filters on one internal receiver, which is
 * registered with the application context. When the system delivers an intent, matchAndEnqueue
 * tests it against every filter registered for its action and queues the receivers that match. It
 * then posts a message so deliverPendingBroadcasts calls their onReceive on the main looper.
 * receiverFilters is the single lock for both maps and the queue, while sendBroadcast bypasses all
 * of this and goes straight to Context.sendBroadcast.
 */
package com.cmcm.ad.download.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.cmcm.ad.logging.core.AdLogger;
import com.special.base.receiver.CMBaseReceiver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public class CmBroadcastManager {
	private static final Object lock = new Object();
	private static CmBroadcastManager instance;

    private final Context context;

    /**
     * Single receiver registered with the system for all merged filters; after the base handling,
     * onPreReceive hands every intent to matchAndEnqueue.
     */
    private CMBaseReceiver internalReceiver = new CMBaseReceiver(){
        @Override
        public void onPreReceive(Context context, Intent intent) {
            super.onPreReceive(context, intent);
            matchAndEnqueue(intent);
        }
    };

    /**
     * Actions are split by kind because a filter with a data scheme only matches intents whose
     * data has that scheme, and a filter without one only matches intents with no data; package
     * broadcasts carry package: URIs and media broadcasts carry file: URIs.
     */
    private IntentFilter systemFilter  = new IntentFilter();
    private IntentFilter packageFilter = new IntentFilter();
    private IntentFilter mediaFilter   = new IntentFilter();
    private boolean registered = false;

    /**
     * Per-receiver list of registered filters, and also the monitor that guards actionToFilters
     * and pendingBroadcasts.
     */
    private final HashMap<BroadcastReceiver, ArrayList<IntentFilter>> receiverFilters;
    /**
     * Maps an action to every filter/receiver pair that lists it, so a filter with three actions
     * appears in three lists as the same ReceiverFilter object.
     */
    private final HashMap<String, ArrayList<ReceiverFilter>> actionToFilters;
    private final ArrayList<PendingBroadcast> pendingBroadcasts;

    private final Handler handler;
    private static final int MSG_EXEC_PENDING_BROADCASTS = 1;

	private CmBroadcastManager(Context context) {
		this.receiverFilters = new HashMap<>();
		this.actionToFilters = new HashMap<>();
		this.pendingBroadcasts = new ArrayList<>();
		
		this.context = context;
		
		// Bound to the main looper, so queued broadcasts are delivered on the main thread whatever
		// thread matchAndEnqueue ran on.
		handler = new Handler(context.getMainLooper()){
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_EXEC_PENDING_BROADCASTS:
                        deliverPendingBroadcasts();
                        break;
                    default:
                        super.handleMessage(msg);
                }
            }
        };
        
        // Maximum priority asks the system to deliver to this receiver before lower-priority
        // receivers of ordered broadcasts.
        systemFilter.setPriority(Integer.MAX_VALUE);
        packageFilter.setPriority(Integer.MAX_VALUE);
        packageFilter.addDataScheme("package");
        mediaFilter.setPriority(Integer.MAX_VALUE);
        mediaFilter.addDataScheme("file");
	}
	
	public static CmBroadcastManager getInstance(Context context) {
		synchronized(lock) {
			if (instance == null) {
                // Keeps the application context so the singleton never holds an Activity; later
                // calls ignore their context argument.
                instance = new CmBroadcastManager(context.getApplicationContext());
            }
			return instance;
		}
	}
	
	public void registerReceiver(CMBaseReceiver receiver, IntentFilter intentFilter) {
		registerReceiverInternal(receiver, intentFilter, true);
	}

    /**
     * Only action names reach the system registration; the categories, types and data of the
     * caller's filter are checked later in matchAndEnqueue. For example, a filter with
     * PACKAGE_ADDED and SCREEN_ON puts PACKAGE_ADDED into packageFilter and SCREEN_ON into
     * systemFilter, then re-registers; registering a second filter with the same actions adds
     * nothing, so no re-registration happens.
     */
    private void registerReceiverInternal(CMBaseReceiver receiver, IntentFilter intentFilter, boolean needToRegister) {
    	synchronized(receiverFilters){
            boolean neededRegistered = false;
            ReceiverFilter rf = new ReceiverFilter(intentFilter, receiver);
            ArrayList<IntentFilter> filters = receiverFilters.get(receiver);
            if (filters == null) {
                filters = new ArrayList<>(1);
                receiverFilters.put(receiver, filters);
            }
            filters.add(intentFilter);
            for (int i = 0; i < intentFilter.countActions(); i++) {
                String action = intentFilter.getAction(i);
                ArrayList<ReceiverFilter> alf = actionToFilters.get(action);
                if (alf == null) {
                    alf = new ArrayList<>(1);
                    actionToFilters.put(action, alf);
                }
                alf.add(rf);
                // An action already present in any of the three filters is not added again.
                if (needToRegister && !systemFilter.hasAction(action) && !packageFilter.hasAction(action) && !mediaFilter.hasAction(action)) {
                    if(isPackageAction(action)){
                        packageFilter.addAction(action);
                    } else if(isMediaAction(action)){
                        mediaFilter.addAction(action);
                    } else {
                        systemFilter.addAction(action);
                    }
                    neededRegistered = true;
                }
            }
            if(needToRegister && neededRegistered){
                registerSystemReceivers();
            }
    	}
    }
    
    /**
     * Unregisters first when already registered so the updated filters replace the old
     * registration; each register call catches its own exception, so one failing filter does not
     * stop the other two.
     */
    private void registerSystemReceivers(){
    	if(registered){
    		try {
				context.unregisterReceiver(internalReceiver);
			} catch (Exception e) {
			}
    	}
        try {
        	context.registerReceiver(internalReceiver, systemFilter);
        } catch (Exception ignore){}
        try {
        	context.registerReceiver(internalReceiver, mediaFilter);
        } catch(Exception ignore){}
        try {
        	context.registerReceiver(internalReceiver, packageFilter);
        } catch(Exception ignore){}
        registered = true;
    }

    private static boolean isPackageAction(String action){
        return action.startsWith("android.intent.action.PACKAGE_");
    }

    private static boolean isMediaAction(String action){
        return action.startsWith("android.intent.action.MEDIA_");
    }

    public void sendBroadcast(Intent intent){
    	context.sendBroadcast(intent);
    }
    
    /**
     * Returns true only when at least one filter matched and a PendingBroadcast was queued; an
     * action with no registered filters, including a null action, returns false.
     */
    public boolean matchAndEnqueue(Intent intent) {
    	synchronized (receiverFilters) {
    		final String action   = intent.getAction();
    		final String type     = intent.resolveTypeIfNeeded(context.getContentResolver());
    		final Uri data        = intent.getData();
    		final String scheme   = intent.getScheme();
    		final Set<String> cat = intent.getCategories();

                String reason = "LocalBroadcastManager";

    		AdLogger.logWarnTagged(CmBroadcastManager.class.getSimpleName(), "Resolving type " + type + " scheme " + scheme
    		        + " of intent " + intent);

    		ArrayList<ReceiverFilter> entries = actionToFilters.get(intent.getAction());
    		if (entries != null) {
    		    AdLogger.logWarnTagged(CmBroadcastManager.class.getSimpleName(), "Action list: " + entries);

    			ArrayList<ReceiverFilter> receivers = null;
    			for (int i=0; i<entries.size(); i++) {
    				ReceiverFilter rf = entries.get(i);
	    			AdLogger.logWarnTagged(CmBroadcastManager.class.getSimpleName(), "Matching against filter " + rf.filter);

	    			// The matched flag keeps a ReceiverFilter from being added twice when it sits
	    			// more than once in the action's list; the flags are cleared right after the
	    			// loop.
	    			if(rf.matched){
	    			    AdLogger.logWarnTagged(CmBroadcastManager.class.getSimpleName(), "  Filter's target already added");
	    			}else{
		    			// A negative result is one of IntentFilter's NO_MATCH codes, which the
		    			// else branch names in the log.
		    			int match = rf.filter.match(action, type, scheme, data, cat, reason);
		    			if (match >= 0) {
		    			    AdLogger.logWarnTagged(CmBroadcastManager.class.getSimpleName(), "  Filter matched!  match=0x" +
		    			                Integer.toHexString(match));
		    				if (receivers == null) {
		    					receivers = new ArrayList<ReceiverFilter>();
		    				}
		    				receivers.add(rf);
		    				rf.matched = true;
		    			} else {
		    			    AdLogger.logWarnTagged(CmBroadcastManager.class.getSimpleName(), "  Filter did not match: " +
		    			                (match == IntentFilter.NO_MATCH_ACTION ? "action" :
		    			                        match == IntentFilter.NO_MATCH_CATEGORY ? "category" :
		    			                                match == IntentFilter.NO_MATCH_DATA ? "data" :
		    			                                        match == IntentFilter.NO_MATCH_TYPE ? "type" : "unknown reason"));
		    			}
	    			}
    			}
	
    			if (receivers != null) {
    				for (int i=0; i<receivers.size(); i++) {
    					receivers.get(i).matched = false;
    				}
    				pendingBroadcasts.add(new PendingBroadcast(intent, receivers));
    				// Only one message is posted while one is pending, so several intents queued
    				// before it runs are delivered in a single pass.
    				if (!handler.hasMessages(MSG_EXEC_PENDING_BROADCASTS)) {
    					handler.sendEmptyMessage(MSG_EXEC_PENDING_BROADCASTS);
    				}
    				return true;
    			}
    		}
    		return false;
		}
    }
    
    /**
     * Loops until the queue is empty. Each round copies and clears the queue under the lock, then
     * calls onReceive outside it, so intents enqueued during delivery are picked up in the next
     * round.
     */
    private void deliverPendingBroadcasts() {
    	while(true){
    		PendingBroadcast[] brocasts;
    		synchronized (receiverFilters) {
    			int N = pendingBroadcasts.size();
    			if (N <= 0) {
    				return;
    			}
    			brocasts = new PendingBroadcast[N];
    			pendingBroadcasts.toArray(brocasts);
    			pendingBroadcasts.clear();
    		}

    		for (int i=0; i<brocasts.length; i++) {
    			PendingBroadcast br = brocasts[i];
    			for(int j=0; j<br.filters.size(); ++j){
    				br.filters.get(j).receiver.onReceive(context, br.intent);
    			}
    		}
    	}
    }
    
	private static class PendingBroadcast {
        final Intent intent;
        final ArrayList<ReceiverFilter> filters;

        PendingBroadcast(Intent intent, ArrayList<ReceiverFilter> filters) {
            this.intent = intent;
            this.filters = filters;
        }
    }

	/**
	 * matched is scratch state read and written only inside matchAndEnqueue while the lock is
	 * held.
	 */
	private static class ReceiverFilter {
		final IntentFilter filter;
		final BroadcastReceiver receiver;
		boolean matched;

		ReceiverFilter(IntentFilter _filter, BroadcastReceiver _receiver) {
			filter = _filter;
			receiver = _receiver;
		}

		@Override
		public String toString() {
			return new StringBuilder(128).append("Receiver{").append(receiver)
					.append(" filter=").append(filter).append("}")
					.toString();
		}
	}
}
