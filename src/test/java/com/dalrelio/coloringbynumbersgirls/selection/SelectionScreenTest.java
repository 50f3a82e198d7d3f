/*
 * Exercises the picture selection screen on a freshly started app: paging with arrows and dots,
 * the page count the picture list gives, when the rate dialog appears, opening a picture from a
 * thumbnail, saved miniatures replacing thumbnails, the rate, mail and share intents, and the
 * promo list. Before each test the AppRate singleton is reset and the launcher is started, so the
 * picture list is loaded. page and thumbnail find a page by its PageFragment's "page" argument and
 * read the bitmap in one ImageView slot of it.
 */
package com.dalrelio.coloringbynumbersgirls.selection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.braveren.coloringlib.ImageSaver;
import com.braveren.coloringlib.model.ImageModel;
import com.dalrelio.coloringbynumbersgirls.ColoringActivity;
import com.dalrelio.coloringbynumbersgirls.MyApplication;
import com.dalrelio.coloringbynumbersgirls.R;
import com.dalrelio.coloringbynumbersgirls.Screens;
import com.example.promo.model.ItemModel;
import com.google.android.material.tabs.TabLayout;

import hotchemi.android.rate.AppRate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

import static com.dalrelio.coloringbynumbersgirls.Screens.*;

@RunWith(RobolectricTestRunner.class)
public class SelectionScreenTest {

    @Before
    public void startApp() throws Exception {
        // AppRate keeps the first context it is given for the whole JVM; each test is a new app.
        Field singleton = AppRate.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        // Setting the static field to null drops the kept instance before the app is started
        // again.
        singleton.set(null, null);
        Screens.startApp();
    }

    /**
     * Only pages with a fragment in the manager are found; asking for any other page fails with an
     * AssertionError rather than returning null.
     */
    private static ViewGroup page(SelectionActivity activity, int i) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments())
            if (fragment instanceof SelectionPagerAdapter.PageFragment && fragment.getArguments().getInt("page") == i)
                return (ViewGroup) fragment.getView();
        throw new AssertionError("page " + i + " not shown");
    }

    private static Bitmap thumbnail(SelectionActivity activity, int page, int slot) {
        BitmapDrawable drawable = (BitmapDrawable) ((ImageView) page(activity, page).getChildAt(slot)).getDrawable();
        // Null when the slot holds no drawable; a drawable that is not a bitmap fails the cast.
        return drawable == null ? null : drawable.getBitmap();
    }

    @Test
    public void pagesDotsArrowsAndBanner() throws Exception {
        SelectionActivity activity = Robolectric.setupActivity(SelectionActivity.class);
        idleFor(100);
        ViewPager pager = activity.findViewById(R.id.pager);
        View prev = activity.findViewById(R.id.page_prev), next = activity.findViewById(R.id.page_next);

        // PAGES_N is static and is set when a SelectionActivity is created, so it holds the value
        // from the last one built.
        assertEquals(6, SelectionActivity.PAGES_N);
        assertEquals(6, ((TabLayout) activity.findViewById(R.id.tabDots)).getTabCount());
        // Slot 3 on page 0 holds a thumbnail 200 px wide; the saved-miniature test below tells a
        // miniature apart by its 100 px width.
        assertEquals(200, thumbnail(activity, 0, 3).getWidth());
        assertEquals(View.INVISIBLE, prev.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adView).getVisibility());
        assertTrue(logged("Ads", "banner loaded"));

        // On the first page the previous arrow is invisible but is called directly here, and the
        // pager stays at 0.
        activity.onPrevPageClick(prev);
        assertEquals(0, pager.getCurrentItem());
        // Five presses of next step through pages 1 to 5, each followed by 500 ms of looper time;
        // the dot and the previous arrow follow every step.
        for (int i = 1; i <= 5; i++) {
            next.performClick();
            idleFor(500);
            assertEquals(i, pager.getCurrentItem());
            assertEquals(i, ((TabLayout) activity.findViewById(R.id.tabDots)).getSelectedTabPosition());
            assertEquals(View.VISIBLE, prev.getVisibility());
        }
        // On page 5, the last of six, next hides, and a further press leaves the pager on 5.
        assertEquals(View.INVISIBLE, next.getVisibility());
        // The last page holds the last four pictures, 20 to 23.
        assertEquals(200, thumbnail(activity, 5, 3).getWidth());
        next.performClick();
        idleFor(500);
        assertEquals(5, pager.getCurrentItem());
        prev.performClick();
        idleFor(500);
        assertEquals(4, pager.getCurrentItem());
        assertEquals(View.VISIBLE, next.getVisibility());
        // A tap on a page dot turns to that page.
        ((TabLayout) activity.findViewById(R.id.tabDots)).getTabAt(1).view.performClick();
        idleFor(500);
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void pageCountFollowsThePictureCount() {
        ArrayList<ImageModel> models = MyApplication.getInstance().getImageModels();
        // 23 pictures still give six pages: with four per page, 23 / 4 rounds up to 6, as 24 did.
        MyApplication.getInstance().setImageModels(new ArrayList<>(models.subList(0, 23)));
        Robolectric.setupActivity(SelectionActivity.class);
        assertEquals(6, SelectionActivity.PAGES_N);

        // A null list gives zero pages rather than a failure.
        MyApplication.getInstance().setImageModels(null);
        Robolectric.setupActivity(SelectionActivity.class);
        assertEquals(0, SelectionActivity.PAGES_N);
    }

    @Test
    public void rateMeComesAfterThreeDaysAndThreeLaunches() {
        Robolectric.setupActivity(SelectionActivity.class);
        assertNull(ShadowDialog.getLatestDialog());
        // Three days later, on the second launch: not yet.
        MyApplication app = MyApplication.getInstance();
        // Moving AppRate's stored install date back three days and one second meets the day
        // condition, so the launch count decides.
        app.getSharedPreferences("android_rate_pref_file", Context.MODE_PRIVATE).edit()
                .putLong("android_rate_install_date", System.currentTimeMillis() - 3 * 24 * 3600 * 1000L - 1000).commit();
        Robolectric.setupActivity(SelectionActivity.class);
        assertNull(ShadowDialog.getLatestDialog());

        // This is the third screen start since the reset, and the dialog now shows.
        Robolectric.setupActivity(SelectionActivity.class);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void pickingAThumbnailOpensThatPicture() throws Exception {
        SelectionActivity activity = Robolectric.setupActivity(SelectionActivity.class);
        activity.findViewById(R.id.page_next).performClick();
        idleFor(500);

        // With four pictures per page, page 1 slot 1 is picture 1 * 4 + 1 = 5, which the
        // assertSame below checks.
        page(activity, 1).getChildAt(1).performClick();

        assertTrue(played(R.raw.click));
        assertEquals(ColoringActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertSame(MyApplication.getInstance().getImageModels().get(5), MyApplication.getInstance().getImageModel());
    }

    @Test
    public void savedMiniatureShowsWhenTheScreenIsShownAgain() throws Exception {
        ActivityController<SelectionActivity> controller = Robolectric.buildActivity(SelectionActivity.class).setup();
        idleFor(100);
        assertEquals(200, thumbnail(controller.get(), 0, 2).getWidth());

        // What ColoringLib.saveMiniBitmap leaves when picture 2 is left.
        new ImageSaver(controller.get()).setDirectoryName("bitmaps").setFileName("pic_2m.png")
                .savePNG(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        // Pause, stop, restart, start and resume reload the thumbnails without building a new
        // activity; only slot 2 changes, while slot 1 stays at 200.
        controller.pause().stop().restart().start().resume();
        idleFor(100);

        assertEquals(100, thumbnail(controller.get(), 0, 2).getWidth());
        assertEquals(200, thumbnail(controller.get(), 0, 1).getWidth());
    }

    @Test
    public void rateLeadsToStoreOrMailAndShareSendsTheStoreLink() {
        SelectionActivity activity = Robolectric.setupActivity(SelectionActivity.class);

        // YES on the first dialog leads to a second dialog whose YES opens the store page; NO on
        // the first leads to a chooser wrapping a mailto SENDTO intent, which is read back from
        // EXTRA_INTENT.
        activity.onRateClick(null);
        pressDialog(YES);
        pressDialog(YES);
        assertEquals("market://details?id=com.dalrelio.coloringbynumbersgirls", shadowOf(activity).getNextStartedActivity().getDataString());

        activity.onRateClick(null);
        pressDialog(NO);
        pressDialog(YES);
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertTrue(mail.getDataString().startsWith("mailto:" + activity.getString(R.string.mail_email) + "?subject="));

        // Share also goes through a chooser; its inner intent carries the subject, and a body
        // followed by the store URL prefix and the package name.
        activity.onShareClick(null);
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(activity.getString(R.string.share_subject), share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(activity.getString(R.string.share_body) + " " + activity.getString(R.string.market_url_details_prefix)
                + "com.dalrelio.coloringbynumbersgirls", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void promoAppsShowAndOpenTheirStorePage() throws Exception {
        SelectionActivity activity = Robolectric.setupActivity(SelectionActivity.class);
        RecyclerView promo = activity.findViewById(R.id.promoList);
        idleFor(100);
        // Three promo items are laid out after 100 ms; the test polls until item 1's icon has a
        // drawable before clicking it.
        assertEquals(3, promo.getChildCount());
        ImageView icon = promo.getChildAt(1).findViewById(R.id.promo_item);
        idleUntil(() -> icon.getDrawable() != null);

        icon.performClick();

        assertEquals("market://details?id=com.example.promo.princess", shadowOf(activity).getNextStartedActivity().getDataString());

        // With no store app, the store page opens in the browser.
        shadowOf(activity.getApplication()).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.market_url_details_prefix) + "com.example.promo.princess"));
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(web, new ResolveInfo());
        icon.performClick();
        assertEquals(web.getDataString(), shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void promoLayoutDependsOnTheListSize() {
        SelectionActivity activity = Robolectric.setupActivity(SelectionActivity.class);
        // The same item is repeated, because only the list length and position matter to the
        // layout.
        ItemModel app = new ItemModel("app", "promo_0.png");
        FrameLayout parent = new FrameLayout(activity);

        PromoAdapter three = new PromoAdapter(new ArrayList<>(Arrays.asList(app, app, app)), "", activity);
        PromoAdapter five = new PromoAdapter(new ArrayList<>(Arrays.asList(app, app, app, app, app)), "", activity);

        // Icon width is chosen by list length and position: position 2 is 56 with three items and
        // 72 with five, and position 3 is 40. The last assert shows that three items already use
        // more than one view type.
        assertEquals(56, iconSize(three, parent, 2));
        assertEquals(72, iconSize(five, parent, 2));
        assertEquals(40, iconSize(five, parent, 3));
        assertFalse(three.getItemViewType(0) == three.getItemViewType(1));
    }

    private static int iconSize(PromoAdapter adapter, ViewGroup parent, int position) {
        // Creates a holder for the view type at this position and reads the icon's layout width
        // before any bind, so the width is the one set at creation.
        return adapter.onCreateViewHolder(parent, adapter.getItemViewType(position)).imageViewHolder.getLayoutParams().width;
    }
}
