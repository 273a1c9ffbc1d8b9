/*
 * Hosts the music picker as two tabs, Default Audio and Device Audio. Their fragments return a
 * chosen song's path to the caller by setting this activity's result and finishing it. onCreate
 * wires a toolbar with an up arrow, a ViewPager fed by SectionsPagerAdapter, and a TabLayout that
 * takes its labels from the pager's page titles. A song cut in AudioEditor comes back through
 * onActivityResult and is forwarded the same way.
 */
package com.talletor.slideshowmaker.mnpphototovideo.selectmusicforslideshow_mnp;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;

import com.talletor.slideshowmaker.mnpphototovideo.R;
import com.talletor.slideshowmaker.mnpphototovideo.Videoeditoractivity_mnp;

import java.util.ArrayList;
import java.util.List;

public class MusicSelectActivity extends android.support.v7.app.AppCompatActivity {
    private Toolbar toolbar;
    private TabLayout tabLayout;
    private ViewPager viewPager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_select_activity);
        toolbar = findViewById(R.id.toolbar_layout);
        setSupportActionBar(this.toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        viewPager = findViewById(R.id.viewpager);
        SectionsPagerAdapter sectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        // Tab order follows the order of the addFragment calls, so Default Audio is page 0 and
        // Device Audio is page 1.
        sectionsPagerAdapter.addFragment(new DefaultAudioFragment(), "Default Audio");
        sectionsPagerAdapter.addFragment(new DeviceAudioFragment(), "Device Audio");
        viewPager.setAdapter(sectionsPagerAdapter);
        tabLayout = findViewById(R.id.tabs);
        // Tab labels come from the pager adapter's getPageTitle.
        tabLayout.setupWithViewPager(viewPager);
    }
    @Override
    public final boolean onSupportNavigateUp() {
        // The toolbar's up arrow behaves like the back button.
        onBackPressed();
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 20 is the request code DeviceAudioFragment uses when it opens AudioEditor to
        // cut a song. The cut file's path is passed on under the same "result" key as an uncut
        // pick.
        if (requestCode == 20 && resultCode == RESULT_OK) {
            String path = data.getStringExtra("result");
            /*send result*/
            Intent intent = new Intent(MusicSelectActivity.this, Videoeditoractivity_mnp.class);
            intent.putExtra("result", path);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Keeps fragments and titles as parallel lists filled only by addFragment, so the same index
     * gives a page and its tab label.
     */
    final class SectionsPagerAdapter extends FragmentPagerAdapter {

        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public SectionsPagerAdapter(FragmentManager fm) {

            super(fm);
        }

        @Override
        public final Fragment getItem(int position) {
            // Returns the already built instance that was added at this index.
            return fragments.get(position);
        }

        @Override
        public final int getCount() {
            return fragments.size();
        }

        public final void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        @Override
        public final CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }
}
