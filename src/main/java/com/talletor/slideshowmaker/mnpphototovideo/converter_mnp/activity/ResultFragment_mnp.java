/*
 * Shows the creation results as swipeable pages from ResultPagerAdapter, with a TabLayout kept in
 * step with the ViewPager so that a tab tap and a swipe select the same page.
 */
package com.talletor.slideshowmaker.mnpphototovideo.converter_mnp.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.talletor.slideshowmaker.mnpphototovideo.R;
import com.talletor.slideshowmaker.mnpphototovideo.converter_mnp.adapter.ResultPagerAdapter;

/**
 * "My creation": the four result tabs of ResultPagerAdapter in a ViewPager under a TabLayout.
 */
public class ResultFragment_mnp extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result);
        ViewPager pager = (ViewPager) findViewById(R.id.result_pager);
        // The adapter gets this activity's support fragment manager, so the pages are fragments
        // that this activity owns. The adapter must be set before setupWithViewPager, which builds
        // the tabs from the adapter's page titles.
        pager.setAdapter(new ResultPagerAdapter(getSupportFragmentManager(), this));
        ((TabLayout) findViewById(R.id.result_tabs)).setupWithViewPager(pager);
    }
}
