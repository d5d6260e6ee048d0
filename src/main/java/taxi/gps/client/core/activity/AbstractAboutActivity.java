/*
 * Fills three text views of the about layout: the package's version name, the subclass's git sha,
 * and an asset file read whole into a string. A failure in either lookup leaves that text empty
 * instead of ending the screen, and the up arrow acts as back.
 */
package taxi.gps.client.core.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;

import taxi.gps.client.core.R;
import taxi.gps.client.core.api2.HttpRequest;

/**
 * Shows the version, the build's git sha and the list of done tasks shipped as an asset.
 */
public abstract class AbstractAboutActivity extends BaseFragmentActivity {

    protected abstract String getGitSha();

    /**
     * The asset file holding the done tasks.
     */
    protected abstract String getTaskDoneFilename();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        initActionbar(getString(R.string.about), true);
        String version;
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package name leaves the version blank, so the label still shows, with an
            // empty value.
            version = "";
        }
        ((TextView) findViewById(R.id.about_version)).setText(getString(R.string.about_version, version));
        ((TextView) findViewById(R.id.about_sha)).setText(getString(R.string.about_sha, getGitSha()));
        String tasks;
        try {
            final InputStream in = getAssets().open(getTaskDoneFilename());
            // The inner try closes the stream even when reading fails; an IOException from open,
            // read or close leaves the task list empty.
            try {
                tasks = HttpRequest.readInputStreamAsString(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            tasks = "";
        }
        ((TextView) findViewById(R.id.about_tasks_done)).setText(tasks);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow that initActionbar enables behaves like the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
