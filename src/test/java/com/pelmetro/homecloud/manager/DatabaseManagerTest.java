package com.pelmetro.homecloud.manager;

import static org.junit.Assert.assertEquals;

import com.pelmetro.homecloud.SolviVoApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;

/**
 * HC's local database on a fresh install (solvivo_home.db, created by database_zxb.DatabaseHelper):
 * the managers that write to it find their tables.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SolviVoApplication.class)
public class DatabaseManagerTest {

    @Test
    public void aFreshInstallKeepsTheSelectTimeAndTheToolsTime() throws Exception {
        SolviVoApplication app = SolviVoApplication.getSelf();
        SelectTimeDbManager times = new SelectTimeDbManager(app);
        times.updateTime("2026-12-14 09:00:00");
        assertEquals("2026-12-14 09:00:00", times.getTime());

        ToolsDatabaseManager tools = new ToolsDatabaseManager(app, ToolsDatabaseManager.Sex);
        tools.UpdateTimeTable("2026-12-14 09:30:00");
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2026-12-14 09:30:00"), tools.FindTime());
    }
}
