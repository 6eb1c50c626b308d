/*
 * Shows a three-page intro pager with a cursor dot per page and an enter button that appears only
 * on the last page. Opening the screen records in preferences that the intro was seen. The
 * goto_page extra read at start decides whether enter opens the login screen or the main screen.
 * The page-change listener and the vCursors list share currentPage to move the highlight.
 */
package com.syrinor.huisheng.business.launch;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.OnClick;

import com.syrinor.huisheng.R;
import com.syrinor.starcard.base.AbsBaseActivity;
import com.syrinor.huisheng.business.MainActivity;
import com.syrinor.starcard.business.launch.LoginActivity;
import com.syrinor.starcard.util.SpUtils;

import java.util.List;

public class IntroduceActivity extends AbsBaseActivity {

    /**
     * Extra naming the screen to open after the intro; only "login" changes the destination.
     */
    public static final String EXTRA_GOTO_PAGE = "goto_page";

    @BindView(R.id.v_view_pager)
    ViewPager vViewpager;
    @BindView(R.id.ll_page_cursor)
    LinearLayout llPageCursor;
    // 进入按钮
    @BindView(R.id.btn_introduce_enter)
    Button btnIntroduceEnter;
    /**
     * Index of the highlighted cursor; the page listener updates it so the previous dot can be
     * deselected.
     */
    private int currentPage = 0;
    // 游标
    @BindViews({R.id.v_cursor_0,
            R.id.v_cursor_1,
            R.id.v_cursor_2})
    List<View> vCursors;

    /**
     * Three images match the three bound cursor views; onPageSelected indexes vCursors by pager
     * position, so both counts must stay equal.
     */
    private final int[] pageImages = new int[]{
            R.mipmap.intr_first,
            R.mipmap.intr_second,
            R.mipmap.intr_third,
    };

    // 打开后要跳转的页面
    private String gotoPage;

    @Override
    protected int getLayout() {
        return R.layout.activity_introduce;
    }

    @Override
    protected void initData() {
        super.initData();
        gotoPage = getIntent().getStringExtra(EXTRA_GOTO_PAGE);

        // 记录已看过引导页
        SpUtils.getInstance(activity).putBoolean("introduce_version_name", true);

        IntroducePagerAdapter adapter = new IntroducePagerAdapter(this);
        vViewpager.setAdapter(adapter);
        vViewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // 游标改变
                vCursors.get(currentPage).setSelected(false);
                vCursors.get(position).setSelected(true);
                currentPage = position;
                // 加载按钮 处理
                btnIntroduceEnter.setVisibility(currentPage == vCursors.size() - 1 ? View.VISIBLE : View.GONE);

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Cursor 0 is selected directly so the indicator is right before any page change.
        vCursors.get(currentPage).setSelected(true);
        vViewpager.setCurrentItem(currentPage);
    }


    @OnClick({R.id.btn_introduce_enter})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_introduce_enter:
                // Only the exact value "login" opens LoginActivity. Any other value, or none, goes
                // to MainActivity.
                if ("login".equals(gotoPage)) {
                    // 打开登录页面
                    launchWithFinishSelf(this, "KEY_OPEN_BACK", false, LoginActivity.class);
                } else {
                    // 其他情况进入主页面
                    launchWithFinishSelf(IntroduceActivity.this, MainActivity.class);
                }
                break;
            default:
                break;
        }
    }


    /**
     * 引导页
     */
    class IntroducePagerAdapter extends PagerAdapter {
        private Context context;

        public IntroducePagerAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return pageImages.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The page view itself is the key object, since instantiateItem returns the view.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_introduce_viewpager, container, false);
            ((ImageView)view.findViewById(R.id.introduce_img)).setImageResource(pageImages[position]);
            // The adapter must add the view to the container itself; inflate was told not to
            // attach it.
            container.addView(view);

            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
