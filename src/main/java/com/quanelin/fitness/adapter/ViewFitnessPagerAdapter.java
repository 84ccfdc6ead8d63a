/*
 * A fragment that hosts a two-page ViewPager, with a graph page and an images page under a styled
 * tab strip. onCreate keeps the instance across configuration changes and caches the activity in
 * ctx. onViewCreated attaches SectionsPagerAdapter to the pager, then attaches the tab strip to
 * the pager. Tab titles come from R.array.view_graph, and their count is the page count. ctx must
 * be set before the adapter is built, because the title field reads it.
 */
package com.quanelin.fitness.adapter;

import android.app.ActionBar;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.astuetz.PagerSlidingTabStrip;
import com.quanelin.fitness.R;
import com.quanelin.fitness.fragments.ViewGraphFragment;
import com.quanelin.fitness.fragments.ViewImagesFragment;

public class ViewFitnessPagerAdapter extends Fragment {
    Context ctx;
    ViewPager mViewPager;
    View view;
    LayoutInflater mInflater;
    ActionBar actionbar;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained instance keeps its fields, including ctx, across configuration changes while
        // onCreateView and onViewCreated run again.
        setRetainInstance(true);
        setHasOptionsMenu(true);
        // SectionsPagerAdapter's TITLES initializer reads this, so it must be set before the
        // adapter is constructed in onViewCreated.
        ctx = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.pager_activity_main, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mViewPager = (ViewPager) view.findViewById(R.id.pager);
        actionbar = getActivity().getActionBar();
        PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);


        tabs.setTextColorResource(R.color.white);
        // The font asset is loaded again each time the view is created.
        Typeface font = Typeface.createFromAsset( getActivity().getAssets(), "fonts/Montserrat-UltraLight.otf" );
        tabs.setAllCaps(false);

        tabs.setTypeface(font, Typeface.BOLD);


        // Page fragments go into this fragment's child manager, so they live and go with it.
        SectionsPagerAdapter adapter = new SectionsPagerAdapter(getChildFragmentManager());
        mViewPager.setAdapter(adapter);

        tabs.setShouldExpand(true);

        // Attached after setAdapter, because the strip reads the page count and titles from the
        // pager's adapter.
        tabs.setViewPager(mViewPager);
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    public class SectionsPagerAdapter extends FragmentStatePagerAdapter {


        /**
         * Read once, when each adapter instance is constructed, from the outer fragment's ctx.
         */
        private final String[] TITLES = ctx.getResources().getStringArray(R.array.view_graph);

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            Fragment f = (Fragment) object;
            FragmentTransaction trans = f.getFragmentManager().beginTransaction();
            trans.remove(f);
            trans.commit();
            super.destroyItem(container, position, object);
        }

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return new ViewGraphFragment();
                case 1:
                    return new ViewImagesFragment();
            }
            return null;
        }

        @Override
        public int getCount() {
            // The page count equals the number of titles in the string array.
            return TITLES.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return (TITLES[position]);
        }
    }
    /**
     * Pops the back stack down to and including the entry named "MainActivity"; if no such entry
     * exists, nothing is popped.
     */
    public void onBackStackChanged() {

        getFragmentManager().popBackStack("MainActivity",
                FragmentManager.POP_BACK_STACK_INCLUSIVE);

        }
    @Override
    public void onPause() {
        super.onPause();
    }
}
