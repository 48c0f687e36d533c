/*
 * Lazily created singleton whose report call builds a PageActiveEvent with page id, origin and
 * network type and sends it at once.
 */
package com.special.base.report;

import com.special.utils.LazyValue;

public class PageReporter {
    private static final LazyValue<PageReporter> holder = new LazyValue() {
        @Override
        protected Object create() {
            return newInstance();
        }

        protected PageReporter newInstance() {
            return new PageReporter();
        }
    };

    private PageReporter() {
    }

    public static PageReporter getInstance() {
        return holder.get();
    }

    public void report(int pageId, int pageFrom) {
        new PageActiveEvent().setPageFrom(pageFrom).setPageId(pageId).setNetwork().report();
    }
}
