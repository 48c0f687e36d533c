/*
 * Gathers junk-cleaning results into four groups, each with a header CacheItem in items and a
 * child list in groups at the same index. refresh, which the constructor runs, loads the installed
 * packages and rebuilds the headers and empty lists, adding a system-cache child to group 0 below
 * Android 6.0. Callers then feed sizes through estimateCache, which routes them via compressCache
 * to mergeApp or addSystemCache, and refreshItemSize turns selected child sizes into header bytes.
 * childNotified, changeChild and refreshStates keep header and child selection in step, with
 * selectionStates[0] meaning all selected, [1] none and [2] partial.
 */
package com.special.clean.bean;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;

import com.special.base.application.BaseApplication;
import com.special.clean.CleanConstants;
import com.special.clean.R;

import java.util.ArrayList;
import java.util.List;

public class CacheScanner {

    /**
     * findAppIcon searches this list, so it must be loaded by refresh before any estimateCache
     * call.
     */
    private List<PackageInfo> ls = null;
    /**
     * A running total fed only by addTotal and reset to 0 by refresh; it is separate from the
     * header bytes.
     */
    private long totalbytes = 0;
    private List<String> labels = new ArrayList<>();
    private List<String> paths = new ArrayList<>();
    private PackageManager pm;

    /**
     * The length 4 fixes the group count that buildItems, sumOfChildren, countAllSize and
     * refreshAllItemSize loop over.
     */
    private CacheItem[] items = new CacheItem[4];
    /**
     * Index-aligned with items; mergeApp indexes it directly by type, so type must be 0 to 3.
     */
    private List<List<CacheItem>> groups = new ArrayList<List<CacheItem>>();


    /**
     * Clearing first matters because buildItems appends to groups, so a second refresh would
     * otherwise leave eight lists with stale children in the first four.
     */
    public void refresh() {
        totalbytes = 0;
        groups.clear();
        labels.clear();
        paths.clear();
        ls = queryPackages();
        // 刷新系统缓存item内容
        buildItems();
    }

    public List<String> getLabels() {
        return labels;
    }

    public long getTotalbytes() {
        return totalbytes;
    }

    public List<String> getPaths() {
        return paths;
    }

    public long addTotal(long bytes) {
        // Adds to the running total and returns the new value, e.g. a total of 100 followed by
        // addTotal(50) returns 150.
        return totalbytes += bytes;
    }

    public long sumOfChildren() {
        // Sums the headers' bytes, so the result reflects the children only after refreshItemSize
        // or refreshAllItemSize has run.
        long childDirSumBytes = 0;
        for (int i = 0; i < items.length; i++) {
            childDirSumBytes += items[i].getBytes();
        }
        return childDirSumBytes;
    }

    public long countAllSize() {
        long resultSize = 0;
        for (int i = 0; i < items.length; i++) {
            resultSize = resultSize + items[i].getBytes();
        }
        return resultSize;
    }

    public CacheScanner() {
        refresh();
    }

    public CacheItem[] getItems() {
        return items;
    }

    public List<List<CacheItem>> getGroups() {
        return groups;
    }

    private void buildItems() {

        for (int i = 0; i < items.length; i++) {
            // Each header takes its key from junk_group_Style at the same index, so that array
            // needs at least four entries.
            items[i] = new CacheItem.Builder()
                    .setKey(CleanConstants.junk_group_Style[i])
                    .build();
            groups.add(new ArrayList<>());
        }

        // 低于 Android 6.0 的手机放入系统缓存
        if (isBelowM() == true) {
            // Placed at index 0 of group 0, the slot that addSystemCache updates and mergeApp
            // skips.
            CacheItem systemCacheCacheItem = new CacheItem.Builder()
                    .setName("系统缓存")
                    .setPath(CleanConstants.labels[0])
                    .setIcon(BaseApplication.getInstance().getResources().getDrawable(R.drawable.clean_img_cleaning_folder))
                    .build();
            groups.get(0).add(systemCacheCacheItem);
        }
    }

    /*=========================查看是否小于M的方法============================*/
    public boolean isBelowM() {
        // M is API level 23, so this is true only on releases before Android 6.0.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M;
    }


    /**
     * 统计按照小组统计 ArrayList<ArrayList<CacheItem>> groups;
     *
     * @param i 小组的索引
     * @return 小组内已选中项的大小之和
     */
    private long sumOfChild(int i) {
        // Only children whose category equals selectionStates[0] are counted, and an index past
        // the end of groups yields 0.
        long childDirSumBytes = 0;
        if (groups != null && groups.size() > i) {
            for (CacheItem item : groups.get(i)) {
                String flag = item.getCategory();
                if (null != flag && flag.equals(CleanConstants.selectionStates[0])) {
                    childDirSumBytes += item.getSize();
                }

            }
        }

        return childDirSumBytes;
    }

    public void refreshAllItemSize() {
        for (int i = 0; i < items.length; i++) {
            refreshItemSize(i);
        }

    }

    /**
     * 单独刷新item
     *
     * @param i
     */
    public void refreshItemSize(int i) {
        // 统计当前组内文件大小
        long currentChildDirSumBytes = sumOfChild(i);
        items[i].setBytes(currentChildDirSumBytes);
    }


    /**
     * 归类添加缓存，estimateCache(应用名,缓存,缓存类型,选中状态)
     *
     * @param cachetype
     */
    public void estimateCache(String target, long cache, int cachetype, String category) {

        // Empty names and zero sizes are dropped, and so is any cachetype outside 0 to 4.
        if (TextUtils.isEmpty(target) || cache == 0) {

        } else {
            switch (cachetype) {
                case 0:
                    compressCache(target, cache, 0, 0, category);
                    break;
                case 1:
                    // 卸载残留
                    compressCache(target, cache, 1, 1, category);
                    break;
                case 2:
                    // 空广告残留
                    compressCache(target, cache, 2, 2, category);
                    break;
                case 3:
                    // 安装包
                    compressCache(target, cache, 3, 3, category);
                    break;
                case 4:
                    // 添加系统缓存
                    compressCache(target, cache, 4, 0, category);
                    break;
            }

        }


    }

    /**
     * 归类整合缓存
     *
     * @param target
     * @param cache
     * @param cachetypename
     * @param type
     */
    public void compressCache(String target, long cache, int cachetypename, int type, String category) {

        Drawable icon = null;

        // The icon is matched by app label; when no installed app has that label, the folder
        // drawable is used, so mergeApp never gets a null icon from here.
        icon = findAppIcon(target);

        if (null == icon) {
            icon = BaseApplication.getInstance().getResources().getDrawable(R.drawable.clean_img_cleaning_folder);
        }

        switch (cachetypename) {

            case 0:
            case 3:
                // 合并
                mergeApp(target, cache, icon, type, category);
                break;

            case 4:
                addSystemCache(cache);

                break;

            case 1:
            case 2:
                mergeApp(target, cache, icon, type, category);

                break;

            default:
                mergeApp(target, cache, icon, type, category);
                break;
        }
    }

    /**
     * 合并 TAG
     *
     * @param name  应用名称
     * @param size  缓存大小
     * @param group cacheItem 下标
     */
    private void mergeApp(String name, long size, Drawable icon,
                          int group, String category) {

        // An empty category also stops the merge, even though it is stored only as the new item's
        // group.
        if (icon == null || TextUtils.isEmpty(name) || size == 0 || TextUtils.isEmpty(category)) {
            return;
        } else {
            List<CacheItem> list = groups.get(group);

            // 低于 Android 6.0 时第 0 组的下标 0 为系统缓存
            int startIndex = isBelowM() && group == 0 ? 1 : 0;
            for (int i = startIndex; i < list.size(); i++) {
                if (list.get(i).getName().equals(name)) {
                    //相同的字段 缓存大小 累积
                    size += list.get(i).getSize();
                    list.get(i).setSize(size);
                    return;
                }
            }

            // The caller's category goes into the group field, while the item's category keeps the
            // builder default selectionStates[0], so sumOfChild counts it as selected.
            CacheItem item = new CacheItem.Builder()
                    .setName(name)
                    .setIcon(icon)
                    .setSize(size)
                    .setPath(CleanConstants.labels[0])
                    .setGroup(category)
                    .build();
            list.add(item);

        }

    }

    private void addSystemCache(long bytes) {

        // From Android 6.0 on, system cache sizes are discarded here.
        if (bytes == 0 || isBelowM() == false) {
            // 6.0 及以上不添加系统缓存
            return;
        }

        // Depends on buildItems having placed the system-cache entry at index 0 of group 0; if
        // that list is empty, the bytes are dropped.
        if (groups != null && groups.size() > 0 && groups.get(0).size() > 0) {
            // 获取 0下标系统缓存 setSize 原先大小更新值 累加
            long oldSize = groups.get(0).get(0).getSize();
            bytes += oldSize;
            groups.get(0).get(0).setSize(bytes);

        }
    }

    /**
     * 根据应用名称从已安装应用列表查找图标
     *
     * @param name
     * @return
     */
    private Drawable findAppIcon(String name) {
        Drawable icon = null;
        // Loads each package's label until one equals the name, so each call costs time in
        // proportion to the number of installed packages.
        for (int j = 0; j < ls.size(); j++) {
            String tempName = ls.get(j).applicationInfo.loadLabel(pm)
                    .toString();
            if (tempName.equals(name)) {
                icon = ls.get(j).applicationInfo.loadIcon(pm);
                break;
            }
        }
        return icon;
    }


    // 查询当前手机所有安装的应用
    private List<PackageInfo> queryPackages() {
        List<PackageInfo> ls = new ArrayList<PackageInfo>();
        pm = BaseApplication.getInstance().getPackageManager();

        // A missing PackageManager or any exception leaves an empty list, so icon lookups fall
        // back to the folder drawable.
        if (pm != null) {
            try {
                ls = pm.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
            } catch (final Exception e) {

            }
        }

        return ls;
    }


    public void childNotified(int group, String classify) {
        // classify is the header's state before the change, and every child in the group is set to
        // the opposite state.
        for (int i = 0; i < groups.get(group).size(); i++) {
            // 更新子项
            changeChild(classify, group, i);
        }
        String classifystate = "";
        // All-selected becomes none with the header bytes zeroed; any other state, partial
        // included, becomes all-selected and the bytes are recomputed from the children.
        if (classify.equals(CleanConstants.selectionStates[0])) {
            classifystate = CleanConstants.selectionStates[1];
            items[group].setBytes(0);

        } else {
            classifystate = CleanConstants.selectionStates[0];
            refreshItemSize(group);
        }
        getItems()[group].setCategory(classifystate);
    }


    public void changeChild(String classify, int group, int position) {
        // The new state depends only on classify, not on the child's own category, so the whole
        // group ends up the same.
        if (classify.equals(CleanConstants.selectionStates[0])) {
            getGroups().get(group).get(position).setCategory(CleanConstants.selectionStates[1]);
        } else {
            getGroups().get(group).get(position).setCategory(CleanConstants.selectionStates[0]);
        }

    }


    // 更新父项
    public void refreshStates(int group) {
        // 重置默认状态
        items[group].setCategory(CleanConstants.selectionStates[1]);
        // Counts selected children; any selected child first marks the header partial with [2].
        int flag = 0;

        for (int i = 0; i < groups.get(group).size(); i++) {
            // 统计处于选中状态的子选项
            if (groups.get(group).get(i).getCategory().equals(CleanConstants.selectionStates[0])) {
                items[group].setCategory(CleanConstants.selectionStates[2]);
                flag++;

            }
        }

        // With 3 children, 1 selected leaves [2], 3 selected gives [0], and none leaves [1]; an
        // empty group also gets [0] because 0 equals its size.
        if (flag == groups.get(group).size()) {
            items[group].setCategory(CleanConstants.selectionStates[0]);
        }
    }

}
