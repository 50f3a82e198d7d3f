/*
 * Picture selection screen: a pager of picture pages, a banner ad, a row of promoted apps, and
 * buttons to rate, share or send mail. onCreate sizes the pager from the application's picture
 * list and sets up the ads, the promo row and the rating prompt. onStart rebuilds the arrows, the
 * pager and the page dots, and restores the last page from savedPosition. Choosing a picture
 * stores it in MyApplication and then starts ColoringActivity. The arrow buttons move the pager
 * only within 0 to PAGES_N - 1.
 */
package com.dalrelio.coloringbynumbersgirls.selection;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.tabs.TabLayout;
import com.example.promo.model.ItemModel;
import com.braveren.coloringlib.model.ImageModel;
import com.braveren.coloringlib.utils.Sound;
import com.dalrelio.coloringbynumbersgirls.ColoringActivity;
import com.dalrelio.coloringbynumbersgirls.MyApplication;
import com.dalrelio.coloringbynumbersgirls.R;

import hotchemi.android.rate.AppRate;

import java.util.ArrayList;

public class SelectionActivity extends FragmentActivity implements SelectionImageListener {

    /**
     * Static, so the value is shared across instances. updatePagesN overwrites it, and the arrow
     * logic uses it as the last-page bound.
     */
    public static int PAGES_N = 8;

    /**
     * Thresholds given to AppRate: days since install and number of launches before its rate
     * prompt may appear.
     */
    static final int RATE_ME_DAYS = 3;
    static final int RATE_ME_LAUNCHES = 3;

    private ViewPager pager;
    /**
     * The page the pager opens on when onStart rebuilds it. It is updated on each page selection,
     * so coming back from coloring keeps the same page.
     */
    private int savedPosition = 0;

    private ImageView leftArrow;
    private ImageView rightArrow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selection);

        // volume keys control the music stream
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Runs only in onCreate, so a picture list stored later changes the page count only after
        // the activity is created again.
        updatePagesN();

        initAds();

        initPromo();

        initRateMe();

        // Runs after initRateMe, so the thresholds are set before the conditions are checked.
        showRateMe();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // These run on every start, so the pager and dots are rebuilt each time the screen becomes
        // visible again.
        initButtonArrow();

        initPager();

        initTabDotLayout();
    }

    private void initAds() {

        // The banner is made visible and loaded only when showAds is true.
        if (MyApplication.getInstance().getShowAds()) {
            AdView mAdView = findViewById(R.id.adView);
            mAdView.setVisibility(View.VISIBLE);

            AdRequest adRequest = MyApplication.getInstance().getAdRequest();

            mAdView.loadAd(adRequest);
        }
    }

    private void initPromo() {
        // The two arrays are paired by index; icons must have at least as many entries as apps.
        String[] apps = getResources().getStringArray(R.array.promo_apps);
        String[] icons = getResources().getStringArray(R.array.promo_icons);
        ArrayList<ItemModel> promoApps = new ArrayList<>();
        for (int i = 0; i < apps.length; i++)
            promoApps.add(new ItemModel(apps[i], icons[i]));

        RecyclerView promoList = findViewById(R.id.promoList);
        promoList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        promoList.setAdapter(new PromoAdapter(promoApps, getString(R.string.promo_url), this));
    }

    private void initRateMe() {
        // init RateMe
        AppRate.with(this)
                .setInstallDays(RATE_ME_DAYS)
                .setLaunchTimes(RATE_ME_LAUNCHES)
                .monitor();
    }

    private void showRateMe() {
        AppRate.showRateDialogIfMeetsConditions(this);
    }

    private void updatePagesN() {
        // Four pictures per page, rounded up: 24 pictures give 6 pages, 23 give 6 and 25 give 7.
        // With no list loaded, there are 0 pages.
        if (MyApplication.getInstance().getImageModels() != null)
            PAGES_N = (MyApplication.getInstance().getImageModels().size() + SelectionPagerAdapter.PICTURES_PER_PAGE - 1) / SelectionPagerAdapter.PICTURES_PER_PAGE;
        else
            PAGES_N = 0;
    }

    private void initButtonArrow() {
        leftArrow = findViewById(R.id.page_prev);
        rightArrow = findViewById(R.id.page_next);
    }

    private void initPager() {
        pager = findViewById(R.id.pager);
        SelectionPagerAdapter pagerAdapter = new SelectionPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(pagerAdapter);

        // Restores the last page viewed; on the first start this is page 0.
        pager.setCurrentItem(savedPosition);

        // The listener of the last onStart goes, so only one follows the pages.
        pager.clearOnPageChangeListeners();
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {

                savedPosition = position;

                // The left arrow hides on the first page and the right arrow on the last. For
                // example, with PAGES_N = 6 the right arrow hides at position 5.
                if (position == 0)
                    leftArrow.setVisibility(View.INVISIBLE);
                else
                    leftArrow.setVisibility(View.VISIBLE);

                if (position == PAGES_N - 1)
                    rightArrow.setVisibility(View.INVISIBLE);
                else
                    rightArrow.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    public void initTabDotLayout() {
        TabLayout tabDots = findViewById(R.id.tabDots);
        // Must run after initPager so that pager is set. The true argument makes the dots refresh
        // when the adapter's data changes.
        tabDots.setupWithViewPager(pager, true);
    }

    private void showMail() {
        // Subject and body are URI-encoded so that spaces and symbols survive in the mailto query.
        // The address is inserted as it stands.
        Uri emailUri = Uri.parse("mailto:" + getString(R.string.mail_email) + "?subject=" + Uri.encode(getString(R.string.mail_subject)) + "&body=" + Uri.encode(getString(R.string.mail_body)));
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(emailUri);
        startActivity(Intent.createChooser(intent, "Send email"));
    }

    private void showMarket(String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Tries the market scheme first; the catch below builds the web link from the same package
        // name.
        intent.setData(Uri.parse("market://details?id=" + packageName));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // No store app: the store page opens in the browser instead.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.market_url_details_prefix) + packageName)));
        }
    }

    public void onPrevPageClick(View view) {
        Sound.playSound(Sound.SoundType.CLICK);

        int currentPage = pager.getCurrentItem();
        // The bound check keeps the pager in range, but a tap on the first page still plays the
        // click sound.
        if (currentPage > 0) {
            pager.setCurrentItem(currentPage - 1, true);
        }
    }

    public void onNextPageClick(View view) {
        Sound.playSound(Sound.SoundType.CLICK);

        int currentPage = pager.getCurrentItem();
        // The upper bound is PAGES_N - 1, so with 6 pages, taps stop moving the pager at position
        // 5.
        if (currentPage < PAGES_N - 1) {
            pager.setCurrentItem(currentPage + 1, true);
        }
    }

    @Override
    public void onImageClick(ImageModel imageModel) {
        Sound.playSound(Sound.SoundType.CLICK);

        startColoringActivity(imageModel);
    }

    private void startColoringActivity(ImageModel imageModel) {

        Intent intent = new Intent(this, ColoringActivity.class);

        // The picture is handed over through the application object, not the intent, so it must be
        // stored before the coloring screen starts.
        MyApplication.getInstance().setImageModel(imageModel);

        startActivity(intent);
    }

    public void onRateClick(View view) {
        Sound.playSound(Sound.SoundType.CLICK);

        // Two-step prompt: "yes" leads to an offer to rate in the store, and "no" leads to an
        // offer to send mail. Each first dialog is dismissed after its follow-up dialog is shown.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage(R.string.rate_like);


        builder.setNegativeButton(R.string.rate_like_no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                AlertDialog.Builder alert = new AlertDialog.Builder(SelectionActivity.this);
                alert.setMessage(R.string.rate_mail);

                alert.setNegativeButton(R.string.rate_mail_no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                alert.setPositiveButton(R.string.rate_mail_yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        showMail();

                        dialog.dismiss();
                    }
                });

                alert.create().show();

                dialog.dismiss();
            }
        });

        builder.setPositiveButton(R.string.rate_like_yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                AlertDialog.Builder alert = new AlertDialog.Builder(SelectionActivity.this);
                alert.setMessage(R.string.rate_market);

                alert.setNegativeButton(R.string.rate_market_no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                alert.setPositiveButton(R.string.rate_market_yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        showMarket(getPackageName());

                        dialog.dismiss();
                    }
                });

                alert.create().show();

                dialog.dismiss();
            }
        });

        builder.create().show();
    }

    public void onShareClick(View view) {
        Sound.playSound(Sound.SoundType.CLICK);

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");

        String subject = getString(R.string.share_subject);
        // The share text is the body, a space, then a web store link made from the prefix and this
        // app's package name.
        String body = getString(R.string.share_body) + " " + getString(R.string.market_url_details_prefix) + getPackageName();
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        sendIntent.putExtra(Intent.EXTRA_TEXT, body);

        startActivity(Intent.createChooser(sendIntent, getString(R.string.share_via)));
    }

    public void onPromoClick(View view) {
        Sound.playSound(Sound.SoundType.CLICK);

        // Needs a non-null tag. PromoAdapter sets it to the promoted app's id.
        showMarket(view.getTag().toString());
    }

}
