package com.alterel.boost.powerengine.depsdefaultimpl.whitedb;

import com.alterel.boost.powerengine.depsdefaultimpl.deps.IWhiteConfig;

import java.util.EnumMap;
import java.util.Map;

/**
 * One whitelist DAO per kind (boost: table task_white_list, power: power_white_list), made on
 * first use with the config's context and uri.
 */
public final class WhiteListsWrapper {
    public static final String TABLE_BOOST = "task_white_list";
    public static final String TABLE_POWER = "power_white_list";

    private static final Map<IWhiteConfig.TYPE, TaskWhiteListDAO> sDaos =
            new EnumMap<IWhiteConfig.TYPE, TaskWhiteListDAO>(IWhiteConfig.TYPE.class);

    private WhiteListsWrapper() {
    }

    public static synchronized TaskWhiteListDAO getDAO(IWhiteConfig config) {
        IWhiteConfig.TYPE type = config.getType() == null ? IWhiteConfig.TYPE.boost : config.getType();
        TaskWhiteListDAO dao = sDaos.get(type);
        if (dao == null) {
            String table = type == IWhiteConfig.TYPE.power ? TABLE_POWER : TABLE_BOOST;
            dao = new TaskWhiteListDAO(table, config.getContext());
            dao.setUriString(config.getUriString());
            sDaos.put(type, dao);
        }
        return dao;
    }

    public static void loadAllTaskWhiteList(IWhiteConfig config) {
        getDAO(config).loadAllTaskWhiteList();
    }

    public static void setAsyncTaskWhiteListDb(boolean async, IWhiteConfig config) {
        getDAO(config).setAsyncTaskWhiteListDb(async);
    }

    /** the package's mark (0 when it is not in the list) */
    public static int getTaskWhiteListIgnoreLevel(String pkgName, IWhiteConfig config) {
        if (pkgName == null) {
            return 0;
        }
        return getDAO(config).queryMarkByName(pkgName);
    }

    /** forgets the DAOs (a new application context) */
    public static synchronized void reset() {
        sDaos.clear();
    }
}
