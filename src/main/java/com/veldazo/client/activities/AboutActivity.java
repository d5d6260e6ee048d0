/*
 * Fills the shared about screen's hooks: it redirects to the login screen and reports the commit
 * hash and done-tasks file name from BuildConfig.
 */
package com.veldazo.client.activities;

import com.veldazo.client.BuildConfig;

import taxi.gps.client.core.activity.AbstractAboutActivity;

public class AboutActivity extends AbstractAboutActivity {
    @Override
    protected Class<LoginActivity> getRedirectActivity() {
        return LoginActivity.class;
    }

    @Override
    protected String getGitSha() {
        return BuildConfig.GIT_SHA;
    }

    @Override
    protected String getTaskDoneFilename() {
        return BuildConfig.FILENAME_TASKS_DONE;
    }
}
