/*
 * Swaps a ListView's header-and-footer adapter for a copy that forwards every call to the original
 * adapter and answers with a fixed fallback value when the forwarded call throws.
 * wrapListViewAdapter runs only on API 16 and 17 and passes the list's current adapter to
 * wrapAdapter. wrapAdapter reads the original's private header list, footer list and inner adapter
 * by reflection, builds the copy from them and sets the original as its delegate. setListViewField
 * then writes the copy into AbsListView's private mAdapter field, so the list calls the copy from
 * then on while the original still holds the data and the observers.
 */
package com.special.wifi.lib.antivirus.view;

import android.database.DataSetObserver;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Filter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class DelegatingHeaderListAdapter extends HeaderViewListAdapter {
    /**
     * The original adapter that receives every call. It is null until setDelegate runs; until then
     * the try-wrapped methods fall back through the caught NullPointerException and the other
     * methods return early.
     */
    private HeaderViewListAdapter delegate;

    public DelegatingHeaderListAdapter(ArrayList<ListView.FixedViewInfo> headerViewInfos, ArrayList<ListView.FixedViewInfo> footerViewInfos, ListAdapter adapter) {
        super(headerViewInfos, footerViewInfos, adapter);
    }

    public void setDelegate(HeaderViewListAdapter delegate) {
        this.delegate = delegate;
    }

    /**
     * Writes a private field declared on AbsListView itself, so the name must match a field of
     * that class and not of ListView. Any lookup or access failure is printed and ignored, which
     * leaves the list with its old adapter.
     */
    private static void setListViewField(Object listView, String fieldName, Object value) {
        try {
            Class<?> listViewClz = AbsListView.class;
            Field f = listViewClz.getDeclaredField(fieldName);
            f.setAccessible(true);
            f.set(listView, value);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads a private field declared on the adapter's runtime class; getDeclaredField does not
     * find fields inherited from a superclass, and every failure is printed and turned into null.
     */
    private static Object getAdapterField(HeaderViewListAdapter adapter, String fieldName) {
        try {
            Class<?> adapterClz = adapter.getClass();
            Field f = adapterClz.getDeclaredField(fieldName);
            f.setAccessible(true);
            return f.get(adapter);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
            return null;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * On API 16 and 17, replaces the list view's header adapter with a copy that delegates to
     * the original one and swallows any exception it throws.
     */
    public static void wrapListViewAdapter(ListView listView) {
        ListAdapter adapter;
        if (listView == null) {
            return;
        }
        // The adapter is fetched only after the API check passes; a list with no adapter is left
        // untouched.
        if ((Build.VERSION.SDK_INT != 16 && Build.VERSION.SDK_INT != 17) || (adapter = listView.getAdapter()) == null) {
            return;
        }
        // A plain adapter is kept as is; only a list whose adapter is a HeaderViewListAdapter gets
        // the copy.
        if (adapter instanceof HeaderViewListAdapter) {
            HeaderViewListAdapter headerViewListAdapter = wrapAdapter((HeaderViewListAdapter) adapter);
            setListViewField(listView, "mAdapter", headerViewListAdapter);
        }
    }

    public static HeaderViewListAdapter wrapAdapter(HeaderViewListAdapter adapter) {
        // The raw ArrayList casts accept whatever the fields hold; a field that could not be read
        // arrives here as null and is passed straight to the superclass constructor.
        ArrayList<ListView.FixedViewInfo> mHeaderViewInfos = (ArrayList) getAdapterField(adapter, "mHeaderViewInfos");
        ArrayList<ListView.FixedViewInfo> mFooterViewInfos = (ArrayList) getAdapterField(adapter, "mFooterViewInfos");
        ListAdapter mAdapter = (ListAdapter) getAdapterField(adapter, "mAdapter");
        DelegatingHeaderListAdapter headerViewListAdapter = new DelegatingHeaderListAdapter(mHeaderViewInfos, mFooterViewInfos, mAdapter);
        // Must follow construction, because without the delegate every forwarding method below
        // would take its fallback path.
        headerViewListAdapter.setDelegate(adapter);
        return headerViewListAdapter;
    }

    /**
     * Each forwarding method from here on calls the delegate and, on any exception, returns a
     * neutral answer such as a zero count, no item, or disabled, so the list treats the failed
     * call as empty data instead of crashing.
     */
    @Override // android.widget.HeaderViewListAdapter
    public int getHeadersCount() {
        try {
            return this.delegate.getHeadersCount();
        } catch (Exception e) {
            return 0;
        }
    }

    @Override // android.widget.HeaderViewListAdapter
    public int getFootersCount() {
        try {
            return this.delegate.getFootersCount();
        } catch (Exception e) {
            return 0;
        }
    }

    @Override // android.widget.HeaderViewListAdapter
    public boolean isEmpty() {
        try {
            // An exception reports the adapter as empty, matching the zero count that getCount
            // returns on failure.
            return this.delegate.isEmpty();
        } catch (Exception e) {
            return true;
        }
    }

    @Override // android.widget.HeaderViewListAdapter
    public boolean removeHeader(View v) {
        try {
            return this.delegate.removeHeader(v);
        } catch (Exception e) {
            return false;
        }
    }

    @Override // android.widget.HeaderViewListAdapter
    public boolean removeFooter(View v) {
        try {
            return this.delegate.removeFooter(v);
        } catch (Exception e) {
            return false;
        }
    }

    @Override // android.widget.HeaderViewListAdapter, android.widget.WrapperListAdapter
    public int getCount() {
        try {
            return this.delegate.getCount();
        } catch (Exception e) {
            return 0;
        }
    }

    @Override // android.widget.HeaderViewListAdapter, android.widget.WrapperListAdapter
    public boolean areAllItemsEnabled() {
        try {
            return this.delegate.areAllItemsEnabled();
        } catch (Exception e) {
            return false;
        }
    }

    @Override // android.widget.HeaderViewListAdapter, android.widget.WrapperListAdapter
    public boolean isEnabled(int position) {
        try {
            return this.delegate.isEnabled(position);
        } catch (Exception e) {
            return false;
        }
    }

    @Override // android.widget.HeaderViewListAdapter, android.widget.WrapperListAdapter
    public Object getItem(int position) {
        try {
            return this.delegate.getItem(position);
        } catch (Exception e) {
            return null;
        }
    }

    @Override // android.widget.HeaderViewListAdapter, android.widget.WrapperListAdapter, android.widget.Adapter
    public long getItemId(int position) {
        try {
            return this.delegate.getItemId(position);
        } catch (Exception e) {
            // A failed id lookup returns -1, the same value as AdapterView.INVALID_ROW_ID.
            return -1L;
        }
    }

    @Override // android.widget.HeaderViewListAdapter, android.widget.WrapperListAdapter
    public boolean hasStableIds() {
        try {
            return this.delegate.hasStableIds();
        } catch (Exception e) {
            return false;
        }
    }

    @Override // android.widget.HeaderViewListAdapter, android.widget.WrapperListAdapter
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            return this.delegate.getView(position, convertView, parent);
        } catch (Exception e) {
            // A failed view build hands null to the list instead of the exception.
            return null;
        }
    }

    @Override // android.widget.HeaderViewListAdapter, android.widget.WrapperListAdapter
    public int getItemViewType(int position) {
        try {
            return this.delegate.getItemViewType(position);
        } catch (Exception e) {
            return 0;
        }
    }

    @Override // android.widget.HeaderViewListAdapter, android.widget.WrapperListAdapter
    public int getViewTypeCount() {
        try {
            return this.delegate.getViewTypeCount();
        } catch (Exception e) {
            return 0;
        }
    }

    @Override // android.widget.HeaderViewListAdapter, android.widget.WrapperListAdapter
    public void registerDataSetObserver(DataSetObserver observer) {
        // This method and the three after it check for null instead of catching exceptions, so an
        // exception thrown by the delegate itself still reaches the caller.
        HeaderViewListAdapter headerViewListAdapter = this.delegate;
        if (headerViewListAdapter == null) {
            return;
        }
        // Observers are registered on the original, so changes to its data notify the list even
        // though the list now holds the copy.
        headerViewListAdapter.registerDataSetObserver(observer);
    }

    @Override // android.widget.HeaderViewListAdapter, android.widget.WrapperListAdapter
    public void unregisterDataSetObserver(DataSetObserver observer) {
        HeaderViewListAdapter headerViewListAdapter = this.delegate;
        if (headerViewListAdapter == null) {
            return;
        }
        headerViewListAdapter.unregisterDataSetObserver(observer);
    }

    @Override // android.widget.HeaderViewListAdapter, android.widget.WrapperListAdapter, android.widget.Filterable
    public Filter getFilter() {
        HeaderViewListAdapter headerViewListAdapter = this.delegate;
        if (headerViewListAdapter == null) {
            return null;
        }
        return headerViewListAdapter.getFilter();
    }

    @Override // android.widget.HeaderViewListAdapter, android.widget.WrapperListAdapter
    public ListAdapter getWrappedAdapter() {
        HeaderViewListAdapter headerViewListAdapter = this.delegate;
        if (headerViewListAdapter == null) {
            return null;
        }
        // Returns the original's inner adapter, which is the same object the copy was built from
        // when the reflective read succeeded.
        return headerViewListAdapter.getWrappedAdapter();
    }
}
