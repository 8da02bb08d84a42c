package wifi.soft.com.wifiassistant.adpter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

/**
 * Serves pages from a fixed list of fragments. titles must hold at least as many entries as
 * fragments, matched by index.
 */
public class ViewPagerAdapter extends FragmentStatePagerAdapter{
    private List<Fragment> fragments;
    private List<String> titles;

    public ViewPagerAdapter(FragmentManager fm,List<Fragment> fragments,List<String> titles){
        super(fm);
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int i) {
        return this.fragments.get(i);
    }

    @Override
    public int getCount() {
        return this.fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int i) {
        // Throws if titles is shorter than the index asked for.
        return this.titles.get(i);
    }
}
