/*
 * Builds the main screen's bottom navigation from a server menu and swaps the matching fragment
 * into the content area when a tab is tapped. loadMenu posts a request, and either the parsed list
 * or a built-in four-item list goes to populateTabs, which rebuilds the bar and the tabs map. It
 * then selects the VIP tab. Clicks reach selectTab through onClick, and selectTab looks the id up
 * in the tabs map. The map, selectedTab and the static instance are the state these methods share.
 */
package com.syrinor.huisheng.business;

import android.support.annotation.IdRes;
import android.util.SparseArray;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.BindView;

import com.syrinor.huisheng.R;
import com.syrinor.starcard.network.ApiClient;
import com.syrinor.starcard.network.callback.ApiErrorCallback;
import com.syrinor.starcard.base.AbsBaseActivity;
import com.syrinor.starcard.base.AbsBaseFragment;
import com.syrinor.starcard.business.mine.MineFragment;
import com.syrinor.starcard.business.other.OtherFragment;
import com.syrinor.starcard.entities.MenuItem;
import com.syrinor.starcard.util.JsonUtils;
import com.syrinor.starcard.global.App;
import com.syrinor.starcard.view.NavigationItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainActivity extends AbsBaseActivity implements View.OnClickListener {
    @BindView(R.id.ll_navigation)
    LinearLayout llTabContainer;
    /**
     * Keyed by navigation view id; holds only the tabs populateTabs created, so other ids find
     * null here.
     */
    private SparseArray<NavigationTab> tabs = new SparseArray<>();
    /**
     * Currently highlighted tab; null until the first successful selectTab.
     */
    private NavigationTab selectedTab;
    /**
     * Set in initData to the latest created MainActivity so other code can reach it statically.
     */
    public static MainActivity instance;

    @Override
    protected int getLayout() {
        return R.layout.activity_main;
    }

    @Override
    protected void initData() {
        super.initData();
        // Skips the request when tabs already exist, so a repeated initData does not rebuild the
        // bar.
        if (tabs.size() == 0) {
            // 加载导航栏目
            loadMenu();
        }
        instance=this;
    }

    @Override
    protected void dataBind() {
        super.dataBind();
    }

    @Override
    public void onClick(View v) {
        // Seven ids are routed to selectTab, but populateTabs only ever creates vip, mall, hall
        // and mine, so code, loan and other end in selectTab's null check and do nothing.
        switch (v.getId()) {
            case R.id.nav_tab_code:
            case R.id.nav_tab_vip:
            case R.id.nav_tab_loan:
            case R.id.nav_tab_mall:
            case R.id.nav_tab_hall:
            case R.id.nav_tab_other:
            case R.id.nav_tab_mine:
                selectTab(v.getId());
                break;
            default:
                break;
        }
    }

    public void selectTab(@IdRes int navId) {
        // Tapping the already selected tab returns early, so the same fragment is not displayed
        // again.
        if (selectedTab != null && selectedTab.equals(tabs.get(navId))) {
            return;
        }
        if (tabs.get(navId) == null) {
            return;
        }
        // The fragment is shown first, then the highlight moves from the old tab to the new one,
        // so exactly one item stays selected.
        displayFragment(R.id.main_fragment_container, tabs.get(navId).getFragment());
        if (selectedTab != null) {
            selectedTab.setSelected(false);
        }
        selectedTab = tabs.get(navId);
        selectedTab.setSelected(true);
    }

    @Override
    public void onBackPressed() {
        App.getInstance().handleBackPress();
    }


    /**
     * 加载栏目
     */
    private void loadMenu() {
        // 构造请求参数
        Map<String, Object> params = new HashMap<String, Object>();
        // These two fields identify this app and platform to the menu endpoint.
        params.put("appName", "huisheng");
        params.put("os", "android");

        ApiClient.getInstance().post(hashCode(), "/public/menu/item/list", params, new ApiErrorCallback(activity) {

            @Override
            public void onSuccess(String response) {
                List<MenuItem> menu = JsonUtils.parseList(response, MenuItem.class);
                // Unparseable responses are routed into onError with status 500, so they fall back
                // to the same default menu as a failed request.
                if (menu == null) {
                    onError(500, "");
                    return;
                }
                // 填充栏目项
                populateTabs(menu);

                // 默认显示我的会员卡
                selectTab(R.id.nav_tab_vip);
            }

            @Override
            public void onError(int statusCode, String errorMsg) {
                // The fallback items carry empty URLs, so their OtherFragment instances get an
                // empty url.
                List<MenuItem> defaultMenu = new ArrayList<>();
                defaultMenu.add(new MenuItem("couponVip", "会员", ""));
                defaultMenu.add(new MenuItem("classifyHome", "卡券", ""));
                defaultMenu.add(new MenuItem("ticketList", "已购卡券", ""));
                defaultMenu.add(new MenuItem("mine", "我的", ""));
                // 填充栏目项
                populateTabs(defaultMenu);

                // 默认显示我的会员卡
                 selectTab(R.id.nav_tab_vip);
            }

            @Override
            public void onComplete() {

            }
        });

    }

    private void populateTabs(List<MenuItem> menu) {
        // Both the views and the map are cleared before filling, so calling this again replaces
        // the bar instead of appending to it.
        llTabContainer.removeAllViews();
        tabs.clear();
        NavigationItem navi = null;
        OtherFragment otherFragment =null;
        // Tabs appear in menu order. For example, [mine, couponVip] gives Mine on the left and VIP
        // on the right. A repeated item code adds a second view, but the map keeps only the later
        // tab for that id.
        for (MenuItem menuItem : menu) {
            switch (menuItem.getItemCode()) {
                case "couponVip":
                    navi = createNavigationItem(R.id.nav_tab_vip, R.drawable.selector_vip_image, menuItem.getItemText());
                    llTabContainer.addView(navi);
                    navi.setOnClickListener(this);
                    // Each web-backed tab gets its own OtherFragment carrying the item's URL.
                    otherFragment = new OtherFragment();
                    otherFragment.url = menuItem.getItemUrl();
                    tabs.put(R.id.nav_tab_vip, new NavigationTab(navi, otherFragment));
                    break;
                case "classifyHome":
                    navi = createNavigationItem(R.id.nav_tab_mall, R.drawable.selector_loan_image, menuItem.getItemText());
                    llTabContainer.addView(navi);
                    navi.setOnClickListener(this);
                    otherFragment = new OtherFragment();
                    otherFragment.url = menuItem.getItemUrl();
                    tabs.put(R.id.nav_tab_mall, new NavigationTab(navi, otherFragment));
                    break;
                case "ticketList":
                    navi = createNavigationItem(R.id.nav_tab_hall, R.drawable.selector_market_image, menuItem.getItemText());
                    llTabContainer.addView(navi);
                    navi.setOnClickListener(this);
                    otherFragment = new OtherFragment();
                    otherFragment.url = menuItem.getItemUrl();
                    tabs.put(R.id.nav_tab_hall, new NavigationTab(navi, otherFragment));
                    break;
                case "mine":
                    navi = createNavigationItem(R.id.nav_tab_mine, R.drawable.selector_mine_image, menuItem.getItemText());
                    llTabContainer.addView(navi);
                    navi.setOnClickListener(this);
                    // The mine item ignores its URL and uses MineFragment.
                    tabs.put(R.id.nav_tab_mine, new NavigationTab(navi, new MineFragment()));
                    break;
                default:
                    // 未知栏目不生成导航项
            }
        }
    }

    private NavigationItem createNavigationItem(int id, int imageSrc, String navigationText) {
        NavigationItem navi = new NavigationItem(this);
        navi.setId(id);
        // Width 0 with weight 1 makes every item take an equal share of the bar's width.
        navi.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        navi.setNavigationImage(imageSrc);
        navi.setNavigationText(navigationText);

        return navi;
    }


    /**
     * Pairs a bar item with the fragment it shows, so selection can toggle the view and display
     * the fragment together.
     */
    class NavigationTab implements Serializable {
        private NavigationItem navigationItem;
        private AbsBaseFragment fragment;

        public NavigationTab(NavigationItem navigationItem, AbsBaseFragment fragment) {
            this.navigationItem = navigationItem;
            this.fragment = fragment;
        }

        public void setSelected(boolean selected) {
            navigationItem.setSelected(selected);
        }

        public AbsBaseFragment getFragment() {
            return fragment;
        }
    }
}
