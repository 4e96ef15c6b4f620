/*
 * Hosts three web-view tabs behind a bottom navigation bar, keeping one instance of each and
 * switching between them by hiding and showing inside one container. onCreate builds the layout,
 * clears any tabs restored from saved state, shows the workplace tab, schedules an app update
 * check after a delay of 1.0 through TimerUtil, and then runs the push checks. The activeFragment
 * field is the state everything shares: switchFragment sets it, and the activity and permission
 * result callbacks forward to it.
 */
package com.selnefen.snackmerchant;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.selnefen.snackmerchant.databinding.ActivityMainBinding;
import com.selnefen.snackmerchant.main.AppBaseActivity;
import com.selnefen.snackmerchant.model.NavigationBarStyle;
import com.selnefen.snackmerchant.services.MyPushService;
import com.selnefen.snackmerchant.services.PushIntentService;
import com.selnefen.snackmerchant.ui.AnalysisFragment;
import com.selnefen.snackmerchant.ui.MineFragment;
import com.selnefen.snackmerchant.ui.WebViewFragment;
import com.selnefen.snackmerchant.ui.WorkplaceFragment;
import com.selnefen.snackmerchant.util.AppCheckUtil;
import com.selnefen.snackmerchant.util.TimerUtil;

public class MainTabBarActivity extends AppBaseActivity {

    private ActivityMainBinding binding;
    private WorkplaceFragment workplaceFragment;
    private AnalysisFragment analysisFragment;
    private MineFragment mineFragment;
    /**
     * The tab currently shown. It stays null until setupView makes the first switchFragment call,
     * which is why the result callbacks null-check it.
     */
    private WebViewFragment activeFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = ActivityMainBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // setupView must run after setContentView because it reads binding.navView.
        setupView();

        TimerUtil timer = new TimerUtil();
        timer.scheduleDelay(1.0, () ->
            AppCheckUtil.checkAppUpdate(getContext(), true));

        MyPushService.checkPush(this);
        PushIntentService.continueNotiPayload();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Activity and permission results are sent only to the tab that is showing.
        WebViewFragment fragment = getCurrentFragment();
        if (fragment != null) {
            fragment.onFragmentActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        WebViewFragment fragment = getCurrentFragment();
        if (fragment != null) {
            fragment.onFragmentRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * The tab fragments are added to the nav host's container itself, not to the nav host's child
     * manager, so the tab that is showing is the one switchFragment made active.
     */
    private WebViewFragment getCurrentFragment() {
        return activeFragment;
    }

    private void setupView() {
        NavigationBarStyle barStyle = new NavigationBarStyle();
        barStyle.hidden = true;
        setNavigationBarStyle(barStyle);

        // Tabs restored with a saved state are removed, since new ones are added below.
        FragmentTransaction restored = getSupportFragmentManager().beginTransaction();
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof WebViewFragment) restored.remove(fragment);
        }
        // commitNow removes the restored instances synchronously. They are therefore gone before
        // the new fragments are added, so old and new copies of a tab never share the container.
        restored.commitNow();

        workplaceFragment = new WorkplaceFragment();
        analysisFragment = new AnalysisFragment();
        mineFragment = new MineFragment();

        // A null tint list keeps each icon's own colours instead of applying one tint to all
        // icons.
        binding.navView.setItemIconTintList(null);
        binding.navView.setOnItemSelectedListener(item -> {
            switch (item.getItemId()) {
                case R.id.navigation_workplace:
                    switchFragment(workplaceFragment);
                    break;
                case R.id.navigation_analysis:
                    switchFragment(analysisFragment);
                    break;
                case R.id.navigation_mine:
                    switchFragment(mineFragment);
                    break;
            }
            // Returning true marks the tapped item as selected, even for an id that matches no
            // case and switches nothing.
            return true;
        });

        // The listener only reacts to later taps, so the first tab is shown directly here.
        switchFragment(workplaceFragment);
    }

    private void switchFragment(WebViewFragment toFragment) {
        // Reselecting the tab already shown does nothing, so no empty transaction is committed.
        if (activeFragment == toFragment) {
            return;
        }

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (activeFragment != null) {
            transaction.hide(activeFragment);
        }

        // On the first visit the fragment is added to the container. Later visits show the hidden
        // instance, whose view was kept alive by hide.
        if (toFragment.isAdded()) {
            transaction.show(toFragment);
        } else {
            transaction.add(R.id.nav_host_fragment_activity_main, toFragment);
        }

        transaction.commit();
        // commit runs asynchronously, but activeFragment changes at once. For example, workplace
        // to analysis hides workplace, adds analysis and sets analysis active. A quick tap back
        // then hides analysis and shows workplace.
        activeFragment = toFragment;
    }

}
