// Small replacement of the Fragmentation library (me.yokeyword.fragmentation): a support Fragment
// that keeps a stack of fragments per FragmentManager container (the order they were added in),
// starts and pops them, and calls onLazyInitView once when it first becomes visible to the user.
package me.yokeyword.fragmentation;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.util.ArrayList;
import java.util.List;

public class SupportFragment extends Fragment implements ISupportFragment {
    // Repeated here so that Kotlin resolves SupportFragment.SINGLETASK.
    public static final int STANDARD = ISupportFragment.STANDARD;
    public static final int SINGLETOP = ISupportFragment.SINGLETOP;
    public static final int SINGLETASK = ISupportFragment.SINGLETASK;

    protected FragmentActivity _mActivity;
    private boolean supportVisible;
    private boolean lazyDone;
    private Bundle savedState;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        _mActivity = getActivity();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        savedState = savedInstanceState;
        updateVisible();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        updateVisible();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        updateVisible();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        supportVisible = false;
        lazyDone = false;
    }

    /** Runs once per view, when this fragment first becomes visible to the user. */
    public void onLazyInitView(Bundle savedInstanceState) {
    }

    /** Receives the arguments of a SINGLETASK / SINGLETOP start that came back to this fragment. */
    public void onNewBundle(Bundle args) {
    }

    // Visible: has a view, not hidden, the current page (user visible hint) and its parent visible.
    private void updateVisible() {
        Fragment p = getParentFragment();
        boolean visible = isAdded() && getView() != null && !isHidden() && getUserVisibleHint()
                && (!(p instanceof SupportFragment) || ((SupportFragment) p).supportVisible);
        if (visible == supportVisible) return;
        supportVisible = visible;
        if (visible && !lazyDone) {
            lazyDone = true;
            onLazyInitView(savedState);
        }
        if (!isAdded()) return;
        for (Fragment child : getChildFragmentManager().getFragments()) {
            if (child instanceof SupportFragment) ((SupportFragment) child).updateVisible();
        }
    }

    public void start(ISupportFragment to) {
        start(to, STANDARD);
    }

    /** Puts `to` over the top of this fragment's stack, or goes back to one of its class (SINGLETASK / SINGLETOP). */
    public void start(final ISupportFragment to, final int launchMode) {
        onMain(() -> {
            FragmentManager fm = getFragmentManager();
            if (fm == null) return;
            List<SupportFragment> stack = stack(fm, getId());
            SupportFragment top = stack.isEmpty() ? null : stack.get(stack.size() - 1);
            SupportFragment same = null;
            if (launchMode == SINGLETASK) {
                for (SupportFragment f : stack) if (f.getClass() == to.getClass()) { same = f; break; }
            } else if (launchMode == SINGLETOP && top != null && top.getClass() == to.getClass()) {
                same = top;
            }
            if (same != null) {
                FragmentTransaction t = fm.beginTransaction().show(same);
                for (SupportFragment f : stack.subList(stack.indexOf(same) + 1, stack.size())) t.remove(f);
                commit(fm, t);
                same.onNewBundle(((Fragment) to).getArguments());
                return;
            }
            FragmentTransaction t = fm.beginTransaction().add(getId(), (Fragment) to);
            if (top != null) t.hide(top);
            commit(fm, t);
        });
    }

    /** Replaces this fragment by `to`. */
    public void startWithPop(final ISupportFragment to) {
        onMain(() -> {
            FragmentManager fm = getFragmentManager();
            if (fm == null) return;
            List<SupportFragment> stack = stack(fm, getId());
            FragmentTransaction t = fm.beginTransaction().remove(this).add(getId(), (Fragment) to);
            SupportFragment top = stack.isEmpty() ? null : stack.get(stack.size() - 1);
            if (top != null && top != this) t.hide(top);
            commit(fm, t);
        });
    }

    /** Takes this fragment off its stack, showing the one below when it was on top; the root stays. */
    public void pop() {
        onMain(() -> {
            FragmentManager fm = getFragmentManager();
            if (fm == null) return;
            List<SupportFragment> stack = stack(fm, getId());
            int i = stack.indexOf(this);
            if (i < 1) return;
            FragmentTransaction t = fm.beginTransaction().remove(this);
            if (i == stack.size() - 1) t.show(stack.get(i - 1));
            commit(fm, t);
        });
    }

    /** Adds the fragments as children in containerId, showing only the one at showPosition. */
    public void loadMultipleRootFragment(final int containerId, final int showPosition, final ISupportFragment... fragments) {
        onMain(() -> {
            FragmentManager fm = getChildFragmentManager();
            FragmentTransaction t = fm.beginTransaction();
            for (int i = 0; i < fragments.length; i++) {
                t.add(containerId, (Fragment) fragments[i]);
                if (i != showPosition) t.hide((Fragment) fragments[i]);
            }
            commit(fm, t);
        });
    }

    /** Shows the child `show` and hides the other child fragments. */
    public void showHideFragment(final ISupportFragment show) {
        if (show == null) return;
        onMain(() -> {
            FragmentManager fm = getChildFragmentManager();
            FragmentTransaction t = fm.beginTransaction().show((Fragment) show);
            for (Fragment f : fm.getFragments()) {
                if (f != show && f instanceof SupportFragment && !f.isHidden()) t.hide(f);
            }
            commit(fm, t);
        });
    }

    @SuppressWarnings("unchecked")
    public <T extends ISupportFragment> T findChildFragment(Class<T> fragmentClass) {
        for (Fragment f : getChildFragmentManager().getFragments()) {
            if (f.getClass() == fragmentClass) return (T) f;
        }
        return null;
    }

    public void hideSoftInput() {
        View view = getView();
        if (view == null || _mActivity == null) return;
        InputMethodManager imm = (InputMethodManager) _mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    static List<SupportFragment> stack(FragmentManager fm, int containerId) {
        List<SupportFragment> stack = new ArrayList<>();
        for (Fragment f : fm.getFragments()) {
            if (f instanceof SupportFragment && f.getId() == containerId) stack.add((SupportFragment) f);
        }
        return stack;
    }

    static boolean popTop(FragmentManager fm, int containerId) {
        List<SupportFragment> stack = stack(fm, containerId);
        int n = stack.size();
        if (n < 2) return false;
        commit(fm, fm.beginTransaction().remove(stack.get(n - 1)).show(stack.get(n - 2)));
        return true;
    }

    static void commit(FragmentManager fm, FragmentTransaction t) {
        t.commitAllowingStateLoss();
        try {
            fm.executePendingTransactions();
        } catch (IllegalStateException alreadyExecuting) {
            // Called from inside this manager's own transaction: it runs the new one in the same pass.
        }
    }

    static void onMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) r.run();
        else new Handler(Looper.getMainLooper()).post(r);
    }
}
