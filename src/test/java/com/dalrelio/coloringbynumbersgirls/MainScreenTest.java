/*
 * Starts the app through Screens.startApp and checks the launcher screen: the loaded sounds, the
 * animated play button, the clickable privacy link, the ads log and the loaded picture list. A
 * second test presses play and then the bird, and checks the sounds played and the screen started
 * next.
 */
package com.dalrelio.coloringbynumbersgirls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.widget.TextView;

import com.braveren.coloringlib.utils.Sound;
import com.dalrelio.coloringbynumbersgirls.selection.SelectionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Test
    public void startShowsMainScreenWithSoundsAdsAndPictures() throws Exception {
        MainActivity main = Screens.startApp();

        assertEquals(4, Sound.getMap().size());
        assertNotNull(main.findViewById(R.id.playGame).getAnimation());
        TextView link = main.findViewById(R.id.privacyPolicyLink);
        assertTrue(link.getMovementMethod() instanceof LinkMovementMethod);
        // The link text must be a Spanned that holds at least one URLSpan; urls[0] throws if none
        // is found.
        URLSpan[] urls = ((Spanned) link.getText()).getSpans(0, link.length(), URLSpan.class);
        assertTrue(urls[0].getURL().startsWith("https://example.com/"));
        assertTrue(Screens.logged("Ads", "initialized"));
        // There are 24 pictures, indexed 0 to 23, so the last one, index 23, maps to
        // zones_pic_23.xml.
        assertEquals(24, MyApplication.getInstance().getImageModels().size());
        assertEquals("zones_pic_23.xml", MyApplication.getInstance().getImageModels().get(23).getZoneName());
    }

    @Test
    public void playOpensSelectionAndBirdTweets() throws Exception {
        MainActivity main = Screens.startApp();

        main.findViewById(R.id.playGame).performClick();
        assertTrue(Screens.played(R.raw.click));
        // The shadow only records the next started activity and does not move to it, so the test
        // stays on the launcher and can still click the bird.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SelectionActivity.class.getName(), next.getComponent().getClassName());

        main.findViewById(R.id.bird).performClick();
        assertTrue(Screens.played(R.raw.tweet));
    }
}
