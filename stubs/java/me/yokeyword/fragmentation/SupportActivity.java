// Small replacement of the Fragmentation library (me.yokeyword.fragmentation): an AppCompatActivity
// that loads the root fragment, and on back pops the top fragment, or ends on the root one.
package me.yokeyword.fragmentation;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;

import java.util.List;

public class SupportActivity extends AppCompatActivity {

    public void loadRootFragment(int containerId, ISupportFragment toFragment) {
        FragmentManager fm = getSupportFragmentManager();
        SupportFragment.commit(fm, fm.beginTransaction().add(containerId, (Fragment) toFragment));
    }

    @Override
    public void onBackPressed() {
        FragmentManager fm = getSupportFragmentManager();
        List<Fragment> fragments = fm.getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment f = fragments.get(i);
            if (f instanceof SupportFragment && f.getId() != 0) {
                if (SupportFragment.popTop(fm, f.getId())) return;
                break;
            }
        }
        finish();
    }
}
