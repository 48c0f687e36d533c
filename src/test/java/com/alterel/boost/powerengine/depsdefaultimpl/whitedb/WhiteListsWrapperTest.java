package com.alterel.boost.powerengine.depsdefaultimpl.whitedb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.alterel.boost.powerengine.depsdefaultimpl.deps.IWhiteConfig;
import com.cmcm.boostsdk.scan2.UserStateChecker;
import com.special.base.application.BaseApplication;
import com.special.clean.CleanTestEnv;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The process whitelist kept in the engine's database, as the boost engine reads it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class WhiteListsWrapperTest {

    private Application app;

    @Before
    public void setUp() {
        app = CleanTestEnv.setUp();
        WhiteListsWrapper.reset();
    }

    @Test
    public void userWhitelistIsStoredAndReadBackAsTheEnginesIgnoreLevel() {
        TaskWhiteListDAO dao = WhiteListsWrapper.getDAO(boostConfig());
        assertTrue(dao.insertOrUpdateMetaData("com.example.maps", "Maps",
                TaskWhiteListMetaData.MarkHelper.addToWhiteListByUser(0)));
        assertTrue(dao.insertOrUpdateMetaData("com.example.music", "Music",
                TaskWhiteListMetaData.MarkHelper.setUserChecked(0, false)));

        // a new process: the lists are read back from the database
        WhiteListsWrapper.reset();
        WhiteListsWrapperImpl again = new WhiteListsWrapperImpl(app, false, null);
        again.loadAllTaskWhiteList();
        UserStateChecker checker = new UserStateChecker();
        int maps = again.getTaskWhiteListIgnoreLevel("com.example.maps");
        assertTrue(checker.isUserWhiteList(maps));
        int music = again.getTaskWhiteListIgnoreLevel("com.example.music");
        assertTrue(checker.isUserUnchecked(music));
        assertFalse(checker.isUserWhiteList(music));
        assertEquals(0, again.getTaskWhiteListIgnoreLevel("com.example.other"));
        assertEquals(1, WhiteListsWrapper.getDAO(boostConfig()).getTaskWhiteListCount());

        // the power list is a table of its own
        WhiteListsWrapperImpl power = new WhiteListsWrapperImpl(app, true, null);
        assertEquals(0, power.getTaskWhiteListIgnoreLevel("com.example.maps"));

        assertTrue(WhiteListsWrapper.getDAO(boostConfig()).deleteTaskWhiteListItem("com.example.maps"));
        assertEquals(0, again.getTaskWhiteListIgnoreLevel("com.example.maps"));
    }

    private IWhiteConfig boostConfig() {
        return new IWhiteConfig() {
            @Override
            public Context getContext() {
                return app;
            }

            @Override
            public TYPE getType() {
                return TYPE.boost;
            }

            @Override
            public String getUriString() {
                return null;
            }
        };
    }
}
