/*
 * Shows one room's detail screen as a two-page pager. Page 0 holds the room's events fragment and
 * page 1 holds a map fragment built from the link in Common.sede. Two header tabs, each half the
 * screen wide, follow the current page by alpha: the selected tab is opaque and the other is at
 * 0.5. The "Pagina" extra can open the map first. Tab clicks and swipes both move the pager, and
 * the page-change listener keeps the tab alphas in step. The title is read from
 * Common.selectedRoom, so that room must be set before this activity starts.
 */
package com.beltatro.university.activity;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.beltatro.university.Common;
import com.beltatro.university.R;

public class ActivityDettaglioAula extends FragmentActivity {

    LinearLayout map_layout,planner_layout;
    ImageView sel1,sel2;
    TextView textMAP,textPLA;
    FragmentPagerAdapter adapterViewPager;

    ViewPager vpPager;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dettaglio_sede);

        vpPager =  findViewById(R.id.pager);

        planner_layout= (LinearLayout) findViewById(R.id.layout_planner);
        map_layout= (LinearLayout) findViewById(R.id.layout_map);
        sel1= (ImageView) findViewById(R.id.selection1);
        sel2= (ImageView) findViewById(R.id.selection2);

        textPLA= (TextView) findViewById(R.id.TextPlanner);
        textMAP= (TextView) findViewById(R.id.TextMap);
        // The planner tab's label is replaced by the room-events string from resources.
        textPLA.setText(getResources().getString(R.string.eventi_aula));

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        // Each tab is given half the screen width in pixels. For example, a 1080 px screen gives
        // each tab 540 px. One LayoutParams object is shared by both layouts.
        int width = displaymetrics.widthPixels;
        TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(
                width/2,
                TableRow.LayoutParams.MATCH_PARENT);

        TextView titolo= (TextView) findViewById(R.id.textView_title);
        titolo.setText(Common.selectedRoom.getName());

        planner_layout.setLayoutParams(layoutParams);
        map_layout.setLayoutParams(layoutParams);
        // The map tab starts dimmed because the pager opens on page 0 unless the extra below says
        // otherwise.
        map_layout.setAlpha((float) 0.5);


         // The adapter must be attached before setCurrentItem, or there is no page 1 to select.
         adapterViewPager = new MyPagerAdapter(getSupportFragmentManager());
        vpPager.setAdapter(adapterViewPager);

        // Only the exact value "mappa" switches to the map. A missing or different value leaves
        // page 0. The alphas are set by hand here because the page-change listener is registered
        // only after this jump.
        String title = getIntent().getStringExtra("Pagina");
        if(title!=null){
            if(title.equals("mappa")) {
                vpPager.setCurrentItem(1);
                planner_layout.setAlpha((float) 0.5);
                map_layout.setAlpha((float) 1);
            }
        }

        // A zoom-out transform runs during swipes. Pages fully off screen are hidden, and pages
        // within one width of the center are shrunk and faded by their distance.
        vpPager.setPageTransformer(false, new ViewPager.PageTransformer() {
            private static final float MIN_SCALE = 0.85f;
            private static final float MIN_ALPHA = 0.5f;
            public void transformPage(View view, float position) {
                int pageWidth = view.getWidth();
                int pageHeight = view.getHeight();
                if (position < -1) { // [-Infinity,-1)
                    view.setAlpha(0);
                }
                else if (position <= 1) {

                    // Scale falls linearly with the offset and is floored at MIN_SCALE. At
                    // position 0.1, the scale is 0.9 and the alpha is 0.5 + (0.05 / 0.15) × 0.5 ≈
                    // 0.67. From an offset of 0.15 onward, both values stay at 0.85 and 0.5.
                    float scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(position));
                    float vertMargin = pageHeight * (1 - scaleFactor) / 2;
                    float horzMargin = pageWidth * (1 - scaleFactor) / 2;

                    // The shrunken page is shifted back toward the center. The shift is mirrored
                    // depending on whether the page lies left or right of the center.
                    if (position < 0) {
                        view.setTranslationX(horzMargin - vertMargin / 2);
                    } else {
                        view.setTranslationX(-horzMargin + vertMargin / 2);
                    }
                    // Scale the page down (between MIN_SCALE and 1)
                    view.setScaleX(scaleFactor);
                    view.setScaleY(scaleFactor);
                    // Fade the page relative to its size.
                    view.setAlpha(MIN_ALPHA +
                            (scaleFactor - MIN_SCALE) /
                                    (1 - MIN_SCALE) * (1 - MIN_ALPHA));
                } else { // (1,+Infinity]
                    // This page is way off-screen to the right.
                    view.setAlpha(0);
                }

            }
        });

        // Only onPageSelected does work. It swaps which tab is dimmed, and with two pages only
        // positions 0 and 1 reach it.
        vpPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener(){
            @Override
            public void onPageSelected(int position) {
                switch (position){
                    case 0:
                        map_layout.setAlpha((float) 0.5);
                        planner_layout.setAlpha((float) 1);break;
                    case 1:
                        planner_layout.setAlpha((float) 0.5);
                        map_layout.setAlpha((float) 1);break;

                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart(){
        super.onStart();
    }

    @Override
    public void onStop(){
        super.onStop();
    }


    /**
     * Both tab handlers only move the pager. When the page actually changes, onPageSelected
     * updates the tab alphas.
     */
    public void onClickPlanner(View v){
        vpPager.setCurrentItem(0);
    }

    public void onClickMap(View v){
        vpPager.setCurrentItem(1);
    }


    /**
     * Fixed at two pages: the room's events and the map page.
     */
    public static class MyPagerAdapter extends FragmentPagerAdapter {
        /**
         * The count must match the cases handled in getItem.
         */
        private int NUM_ITEMS = 2;

        public MyPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        // Returns total number of pages
        @Override
        public int getCount() {
            return NUM_ITEMS;
        }

        // Returns the fragment to display for that page
        @Override
        public Fragment getItem(int position) {
            switch (position) {
            case 0: // Today's events in this room
                return new FragmentEventiOggi();
            case 1:
                // The map page needs Common.sede to be set. Its Google link is passed to the map
                // fragment.
                return ActivityMappa.FragmentMappa.newInstance(Common.sede.getGoogle_link());
            default:
                // No fragment exists beyond page 1. getCount keeps the pager from asking for one.
                return null;
            }
        }
    }

    public void onClickBack(View v){
        finish();
    }


}
