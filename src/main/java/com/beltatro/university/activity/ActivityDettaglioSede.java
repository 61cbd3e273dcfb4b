/*
 * Sets up a two-tab header over a ViewPager for the site held in Common.sede, so Common.sede must
 * be set before this activity starts. The two header halves, planner_layout and map_layout, act as
 * tabs. onClickPlanner and onClickMap move the pager, and the page-change listener dims whichever
 * tab is not selected. Page 0 is a FragmentOccupazioneAula, and page 1 is a FragmentMappa built
 * from the site's getGoogle_link(). Search text from the room panel reaches page 0 through
 * filterList.
 */
package com.beltatro.university.activity;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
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
import com.beltatro.university.views.IFilterList;

/**
 * Shows the site in Common.sede in a two-page pager: page 0 lists its rooms with their occupancy,
 * page 1 its map link. The "Pagina"="mappa" extra opens page 1. The room search panel of page 0
 * filters through IFilterList.
 */
public class ActivityDettaglioSede extends FragmentActivity implements IFilterList {

    LinearLayout map_layout, planner_layout;
    ViewPager vpPager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dettaglio_sede);

        vpPager = findViewById(R.id.pager);
        planner_layout = (LinearLayout) findViewById(R.id.layout_planner);
        map_layout = (LinearLayout) findViewById(R.id.layout_map);
        ((TextView) findViewById(R.id.TextPlanner)).setText(getString(R.string.aule_sede));
        ((TextView) findViewById(R.id.textView_title)).setText(Common.sede.getName());

        // Each tab gets half the display width in pixels, read once here. For example, a
        // 1080-pixel-wide screen gives each tab 540 pixels. Both tabs share the same LayoutParams
        // object.
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(
                displaymetrics.widthPixels / 2, TableRow.LayoutParams.MATCH_PARENT);
        planner_layout.setLayoutParams(layoutParams);
        map_layout.setLayoutParams(layoutParams);
        // The pager starts on page 0, and the listener is not called for that first page, so the
        // map tab is dimmed by hand here.
        map_layout.setAlpha((float) 0.5);

        vpPager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));
        vpPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                planner_layout.setAlpha(position == 0 ? 1f : 0.5f);
                map_layout.setAlpha(position == 1 ? 1f : 0.5f);
            }
        });
        // This runs after the listener is registered, so the jump to page 1 also swaps the two tab
        // alphas.
        if ("mappa".equals(getIntent().getStringExtra("Pagina")))
            vpPager.setCurrentItem(1);
    }

    @Override
    public void filterList(CharSequence text) {
        // The room list is found through the fragment manager rather than the adapter, because the
        // pager adapter creates its pages itself. If no FragmentOccupazioneAula is attached,
        // nothing is filtered.
        for (Fragment f : getSupportFragmentManager().getFragments())
            if (f instanceof FragmentOccupazioneAula)
                ((FragmentOccupazioneAula) f).filterList(text);
    }

    public void onClickPlanner(View v) {
        vpPager.setCurrentItem(0);
    }

    public void onClickMap(View v) {
        vpPager.setCurrentItem(1);
    }

    public void onClickBack(View v) {
        finish();
    }

    public static class MyPagerAdapter extends FragmentPagerAdapter {

        public MyPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public Fragment getItem(int position) {
            // Any position other than 0 yields the map page. getCount keeps positions to 0 and 1.
            if (position == 0)
                return new FragmentOccupazioneAula();
            return ActivityMappa.FragmentMappa.newInstance(Common.sede.getGoogle_link());
        }
    }
}
