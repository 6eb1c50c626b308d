/*
 * Hosts a bottom navigation bar whose tabs come from a server menu. On first data setup it posts
 * the menu request; the answer builds one nav view and one fragment per known item code and then
 * picks a starting tab. Tabs are stored by nav view id, and selectTab is the one path that shows a
 * fragment and moves the highlight, used by tab clicks, the intent extra and the menu callback. If
 * the request fails or its body cannot be parsed, a fixed three-tab menu is built instead. Back
 * presses are handed to the App singleton.
 */
package com.syrinor.starcard.business;

import android.support.annotation.IdRes;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import butterknife.BindView;

import com.syrinor.starcard.R;
import com.syrinor.starcard.network.ApiClient;
import com.syrinor.starcard.base.AbsBaseActivity;
import com.syrinor.starcard.base.AbsBaseFragment;
import com.syrinor.starcard.business.loan.LoanFragment;
import com.syrinor.starcard.business.other.OtherFragment;
import com.syrinor.starcard.business.vip.VipFragment;
import com.syrinor.starcard.entities.MenuItem;
import com.syrinor.starcard.global.App;
import com.syrinor.starcard.network.callback.ApiErrorCallback;
import com.syrinor.starcard.util.JsonUtils;
import com.syrinor.starcard.view.NavigationItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MainActivity extends AbsBaseActivity implements View.OnClickListener {

    /**
     * Intent extra holding the nav view id of the tab to open; 0 or missing means no preference.
     */
    public static final String EXTRA_FRAGMENT_SELECTED = "KEY_FRAGMENT_SELECTED";

    @BindView(R.id.main_ll_container) LinearLayout llMainContainer;
    @BindView(R.id.main_fragment_container) FrameLayout container;
    @BindView(R.id.ll_navigation) LinearLayout llTabContainer;

    /**
     * Maps nav view id to its tab; emptied and refilled as a whole by buildTabs.
     */
    private SparseArray<TabEntry> tabs = new SparseArray<>();
    /**
     * Null until the first selection, so the first selectTab has no highlight to clear.
     */
    private TabEntry currentTab;
    /**
     * Kept in a field so the asynchronous menu answer can still honour the tab asked for by the
     * intent.
     */
    private int selectedTabId = 0;

    @Override
    protected void initData() {
        super.initData();
        // The menu is fetched only while no tabs exist, so a repeat initData after tabs are built
        // does not request it again.
        if (0 == tabs.size()) {
            loadMenu();
        }
    }

    @Override
    protected void dataBind() {
        super.dataBind();
        selectedTabId = getIntent().getIntExtra(EXTRA_FRAGMENT_SELECTED, 0);
        // If the menu has not been built yet, selectTab finds no entry and does nothing, and the
        // menu answer selects it.
        if (selectedTabId > 0) {
            selectTab(selectedTabId);
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_main;
    }

    @Override
    public void onClick(View v) {
        // Only the ten nav ids are handled; each of them leads to the same selectTab call with the
        // clicked view's id.
        switch (v.getId()) {
            case R.id.nav_tab_home:
            case R.id.nav_tab_privileges:
            case R.id.nav_tab_brandlist:
            case R.id.nav_tab_loan:
            case R.id.nav_tab_vip:
            case R.id.nav_tab_mall:
            case R.id.nav_tab_hall:
            case R.id.nav_tab_other:
            case R.id.nav_tab_code:
            case R.id.nav_tab_mine:
                selectTab(v.getId());
                break;
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public void selectTab(@IdRes int navId) {
        // Reselecting the shown tab returns early so its fragment is not displayed again; equals
        // is the Object identity check because TabEntry does not override it.
        if (currentTab != null && currentTab.equals(tabs.get(navId))) return;
        // Ids absent from the current menu are ignored, e.g. a brandlist extra when the server
        // menu has no brandlist item.
        if (tabs.get(navId) == null) {
            return;
        }
        // The fragment is shown first, then the old highlight is cleared and the new one set.
        displayFragment(R.id.main_fragment_container, tabs.get(navId).getFragment());
        if (currentTab != null)
            currentTab.setSelected(false);
        currentTab = tabs.get(navId);
        currentTab.setSelected(true);
    }

    @Override
    public void onBackPressed() {
        // super is not called, so whether the activity closes depends on App.handleBackPress.
        App.getInstance().handleBackPress();
    }

    /**
     * 获取菜单
     */
    private void loadMenu() {
        HashMap<String, Object> params = new HashMap<>();
        // Both request parameters are fixed strings.
        params.put("appName", "huisheng");
        params.put("os", "android");
        // The menu answer arrives later through this callback; until then the tab map is empty and
        // selections from dataBind do nothing.
        ApiClient.getInstance().post(hashCode(), "/public/menu/item/list", params,
                new ApiErrorCallback(activity) {
                    @Override
                    public void onRequestStart() {
                    }

                    @Override
                    public void onSuccess(String result) {
                        List<MenuItem> list = JsonUtils.parseList(result, MenuItem.class);
                        // Only a null parse falls back to the default menu; an empty list builds
                        // no tabs and none of the selection branches below match.
                        if (list == null) {
                            onError(500, "");
                            return;
                        }
                        buildTabs(list);
                        // The tab asked for by the extra comes first, then home, loan and vip. If
                        // none of these exist, no tab is selected.
                        if (tabs.get(selectedTabId) != null)
                            selectTab(selectedTabId);
                        else if (tabs.get(R.id.nav_tab_home) != null)
                            selectTab(R.id.nav_tab_home);
                        else if (tabs.get(R.id.nav_tab_loan) != null)
                            selectTab(R.id.nav_tab_loan);
                        else if (tabs.get(R.id.nav_tab_vip) != null)
                            selectTab(R.id.nav_tab_vip);
                    }

                    @Override
                    public void onError(int errCode, String errMsg) {
                        // Default menu: loan, vip and mine, with empty urls, and loan selected
                        // unless the extra asks for one of them.
                        List<MenuItem> list = new ArrayList<>();
                        // The default items carry empty urls, so their fragments get no page
                        // address from the menu.
                        list.add(new MenuItem("loan", "借款", ""));
                        list.add(new MenuItem("vip", "会员", ""));
                        list.add(new MenuItem("mine", "我的", ""));
                        buildTabs(list);
                        // Example: an extra asking for vip selects vip; an extra asking for home,
                        // which the default menu lacks, selects loan.
                        selectTab(tabs.get(selectedTabId) != null ? selectedTabId : R.id.nav_tab_loan);
                    }
                });
    }

    private void buildTabs(List<MenuItem> menuItems) {
        // Clearing both the bar and the map first makes a repeat call replace the tabs instead of
        // adding to them.
        llTabContainer.removeAllViews();
        tabs.clear();
        // Items with unknown codes are skipped; a duplicate code adds a second view with the same
        // id, and the later entry replaces the earlier one in the map.
        for (MenuItem item : menuItems) {
            NavigationItem tabItem = null;
            AbsBaseFragment f;
            // A switch on a String throws NullPointerException if an item code is null.
            switch (item.getItemCode()) {
                case "home":
                    tabItem = createTabItem(R.id.nav_tab_home, R.drawable.selector_home_image, item.getItemText());
                    llTabContainer.addView(tabItem);
                    tabItem.setOnClickListener(this);
                    f = new OtherFragment();
                    ((OtherFragment) f).url = item.getItemCode();
                    tabs.put(R.id.nav_tab_home, new TabEntry(tabItem, f));
                    break;
                case "loan":
                    tabItem = createTabItem(R.id.nav_tab_loan, R.drawable.selector_loan_image, item.getItemText());
                    llTabContainer.addView(tabItem);
                    tabItem.setOnClickListener(this);
                    f = new LoanFragment();
                    ((LoanFragment) f).url = item.getItemUrl();
                    tabs.put(R.id.nav_tab_loan, new TabEntry(tabItem, f));
                    break;
                case "vip":
                    tabItem = createTabItem(R.id.nav_tab_vip, R.drawable.selector_vip_image, item.getItemText());
                    llTabContainer.addView(tabItem);
                    tabItem.setOnClickListener(this);
                    f = new VipFragment();
                    // The vip fragment is created without any url from the menu item.
                    tabs.put(R.id.nav_tab_vip, new TabEntry(tabItem, f));
                    break;
                case "privileges":
                    tabItem = createTabItem(R.id.nav_tab_privileges, R.drawable.selector_privilege_image, item.getItemText());
                    llTabContainer.addView(tabItem);
                    tabItem.setOnClickListener(this);
                    f = new OtherFragment();
                    ((OtherFragment) f).url = item.getItemCode();
                    tabs.put(R.id.nav_tab_privileges, new TabEntry(tabItem, f));
                    break;
                case "mall":
                    tabItem = createTabItem(R.id.nav_tab_mall, R.drawable.selector_mall_image, item.getItemText());
                    llTabContainer.addView(tabItem);
                    tabItem.setOnClickListener(this);
                    f = new OtherFragment();
                    ((OtherFragment) f).url = item.getItemUrl();
                    tabs.put(R.id.nav_tab_mall, new TabEntry(tabItem, f));
                    break;
                case "hall":
                    tabItem = createTabItem(R.id.nav_tab_hall, R.drawable.selector_recovery_image, item.getItemText());
                    llTabContainer.addView(tabItem);
                    tabItem.setOnClickListener(this);
                    f = new OtherFragment();
                    ((OtherFragment) f).url = item.getItemUrl();
                    tabs.put(R.id.nav_tab_hall, new TabEntry(tabItem, f));
                    break;
                case "other":
                    tabItem = createTabItem(R.id.nav_tab_other, R.drawable.selector_market_image, item.getItemText());
                    llTabContainer.addView(tabItem);
                    tabItem.setOnClickListener(this);
                    f = new OtherFragment();
                    ((OtherFragment) f).url = item.getItemUrl();
                    tabs.put(R.id.nav_tab_other, new TabEntry(tabItem, f));
                    break;
                case "code":
                    // The code tab uses the same icon selector as the other tab.
                    tabItem = createTabItem(R.id.nav_tab_code, R.drawable.selector_market_image, item.getItemText());
                    llTabContainer.addView(tabItem);
                    tabItem.setOnClickListener(this);
                    f = new OtherFragment();
                    ((OtherFragment) f).url = item.getItemUrl();
                    tabs.put(R.id.nav_tab_code, new TabEntry(tabItem, f));
                    break;
                case "mine":
                    tabItem = createTabItem(R.id.nav_tab_mine, R.drawable.selector_mine_image, item.getItemText());
                    llTabContainer.addView(tabItem);
                    tabItem.setOnClickListener(this);
                    f = new OtherFragment();
                    ((OtherFragment) f).url = item.getItemCode();
                    tabs.put(R.id.nav_tab_mine, new TabEntry(tabItem, f));
                    break;
                case "brandlist":
                    tabItem = createTabItem(R.id.nav_tab_brandlist, R.drawable.selector_brandlist_image, item.getItemText());
                    llTabContainer.addView(tabItem);
                    tabItem.setOnClickListener(this);
                    f = new OtherFragment();
                    ((OtherFragment) f).url = item.getItemCode();
                    tabs.put(R.id.nav_tab_brandlist, new TabEntry(tabItem, f));
                    break;
            }
        }
    }

    private NavigationItem createTabItem(int id, int imageRes, String text) {
        NavigationItem item = new NavigationItem(this);
        item.setId(id);
        // Zero width with weight 1 splits the bar equally, e.g. three tabs each take a third.
        item.setLayoutParams(new LinearLayout.LayoutParams(0,
                ViewGroup.LayoutParams.MATCH_PARENT, 1));
        item.setNavigationImage(imageRes);
        item.setNavigationText(text);
        return item;
    }

    /**
     * Inner class, so each entry also holds the activity; it pairs one nav view with the fragment
     * shown when that view is selected.
     */
    class TabEntry implements Serializable{
        private NavigationItem navItem;
        private AbsBaseFragment fragment;

        public TabEntry(NavigationItem navItem, AbsBaseFragment fragment) {
            this.navItem = navItem;
            this.fragment = fragment;
        }

        public void setSelected(boolean selected) {
            // Selection changes only the nav view's state; the fragment is untouched.
            navItem.setSelected(selected);
        }

        public AbsBaseFragment getFragment() {
            return fragment;
        }
    }
}
