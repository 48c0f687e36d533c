/*
 * Holds public tuning fields for a scan on top of ScanControl, read directly by ScanTask
 * subclasses such as PriorityTaskListener; it has no methods of its own.
 */
package com.cmcm.boostsdk.app.timing;

import com.cmcm.boostsdk.scan.model.ScanFlags;
import com.cmcm.boostsdk.scan.engine.ScanControl;
import com.cmcm.boostsdk.scan.engine.ScanTask;

public class DefaultTimingConfig extends ScanControl {
        /**
         * PriorityTaskListener.getType returns this value as the task type; it defaults to the
         * cache category.
         */
        public int     priority          = ScanFlags.FLAG_CACHE;
        
        public int     mode              = 1;
        public int     retryCount        = 0;
        public boolean enabledFlag       = false;
        
        public boolean autoStart         = true;
        public boolean keepAlive         = true;
        public boolean skipIdle          = false;
        public boolean notifyOnFinish    = true;
        public boolean notifyOnProgress  = true;  
        
        public boolean cancelable        = false;
        public boolean restartOnFailure  = false;
        
        /**
         * Starts at 0, as do retryCount and reportType.
         */
        public int     timeout           = 0;

        /**
         * The cloud query type; the engine reads it as getCloudQueryType.
         */
        public int     reportType        = 0;
        public boolean cloudEnabled      = false;
        public boolean cloudAllowed      = false;
        public boolean lazyLoad          = false;
        /**
         * Whether the finished scan fills in every item's title.
         */
        public boolean checkAll          = true;
        
        /**
         * No listener is set by default, so users of this field must allow for null.
         */
        public ScanTask. TaskListener listener = null;

    }
