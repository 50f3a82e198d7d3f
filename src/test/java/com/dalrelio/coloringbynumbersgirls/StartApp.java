/*
 * Resolves the launcher activity through the package manager and builds it with that launch
 * intent. It then walks the content view depth-first, printing one line per visible view.
 */
package com.dalrelio.coloringbynumbersgirls;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as Android would, with Robolectric as the host: MyApplication, then the launcher
 * activity of the manifest, and prints what its screen shows. Not a test: run it with
 * mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launch intent names the activity only as a string, so the class is loaded with
        // Class.forName and narrowed to Activity; a class that is not an Activity throws
        // ClassCastException.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        System.out.println(app.getString(R.string.app_name) + ": " + launcher.getSimpleName() + " shows");
        print(activity.getWindow().getDecorView().findViewById(android.R.id.content), "  ");
    }

    private static void print(View view, String indent) {
        // An invisible or gone view returns here, so its whole subtree is left out, not only the
        // view itself.
        if (view.getVisibility() != View.VISIBLE) return;
        // Each line gives the class name, then #entry when the view has an id, then the quoted
        // text for a TextView, then (clickable) when a click listener is set; each level down adds
        // two spaces of indent.
        String id = view.getId() == View.NO_ID ? "" : " #" + view.getResources().getResourceEntryName(view.getId());
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        String onClick = view.hasOnClickListeners() ? " (clickable)" : "";
        System.out.println(indent + view.getClass().getSimpleName() + id + text + onClick);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
    }
}
