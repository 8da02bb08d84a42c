package wifi.soft.com.wifiassistant.adpter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

/**
 * Serves pages from a fixed list of fragments. titles must hold at least as many entries as
 * framgmes, matched by index.
 */
public class ViewPagerAdapter extends FragmentStatePagerAdapter{
    private List<Fragment> framgmes;
    private List<String> titles;

    public ViewPagerAdapter(FragmentManager fm,List<Fragment> framgmes,List<String> titles){
        super(fm);
        this.framgmes = framgmes;
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int i) {
        return this.framgmes.get(i);
    }

    @Override
    public int getCount() {
        return this.framgmes.size();
    }

    @Override
    public CharSequence getPageTitle(int i) {
        // Throws if titles is shorter than the index asked for.
        return this.titles.get(i);
    }
}
