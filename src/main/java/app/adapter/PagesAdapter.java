/*
 * Feeds a fixed list of fragments to a ViewPager: position n shows the list's nth fragment, and
 * the page count always follows the list's size.
 */
package app.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

public class PagesAdapter extends FragmentPagerAdapter {
    public final List<Fragment> pages;

    public PagesAdapter(FragmentManager fm, List<Fragment> pages) {
        super(fm);
        this.pages = pages;
    }

    @Override
    public Fragment getItem(int position) {
        return pages.get(position);
    }

    @Override
    public int getCount() {
        return pages.size();
    }
}
