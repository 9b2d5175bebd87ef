package com.velbelio.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;

import com.velbelio.R;
import com.velbelio.base.GlobalSettings;
import com.velbelio.fragment.BeforeLotteryFragment;
import com.velbelio.fragment.CustomDialogFragment;
import com.velbelio.fragment.NextLotteryFragment;
import com.velbelio.fragment.NowLotteryFragment;
import com.velbelio.widget.PagerSlidingTabStrip;

public class LotteryActivity extends BaseSlidingActivity
{
    private ViewPager pager;
    private PagerSlidingTabStrip tabStrip;
    private LotteryPagerAdapter pagerAdapter;
    private BeforeLotteryFragment beforeLotteryFragment;
    private NowLotteryFragment nowLotteryFragment;
    private NextLotteryFragment nextLotteryFragment;

    private CustomDialogFragment customDialogFragment;

    private boolean hasNowLottery = true;
    private boolean hasNextLottery = true;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lottery);
        hideTitleBar();

        pager = (ViewPager) findViewById(R.id.pager);
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);

        // 获取本期有无礼物
        String lotteryNowJson = GlobalSettings.getInstance(asActivity()).getString("global_lottery_now_json", "");
        if (!TextUtils.isEmpty(lotteryNowJson))
        {
            hasNowLottery = true;
        }
        else
        {
            hasNowLottery = false;
        }
        // 获取下期有无礼物
        String lotteryNextJson = GlobalSettings.getInstance(asActivity()).getString("global_lottery_next_json", "");
        if (!TextUtils.isEmpty(lotteryNextJson))
        {
            hasNextLottery = true;
        }
        else
        {
            hasNextLottery = false;
        }

        pagerAdapter = new LotteryPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(pagerAdapter);
        tabStrip.setViewPager(pager);

        // 回退
        findViewById(R.id.left_title).setOnClickListener(this);

        pager.setCurrentItem(1);
    }

    @Override
    public void onClick(View v)
    {
        super.onClick(v);

        int id = v.getId();
        switch (id) {
            case R.id.left_title:
                finish();
                break;

            default:
                break;
        }
    }

    public void refreshLotteries()
    {
        dismissLoadingDialog();
        if (hasNowLottery)
        {
            nowLotteryFragment.showCachedLottery();
        }
        if (hasNextLottery)
        {
            nextLotteryFragment.loadLottery();
        }
    }

    @Override
    public void onLogin()
    {
        if (hasNowLottery)
        {
            nowLotteryFragment.loadLotteryList();
        }
    }

    public void showLoadingDialog(String loadingStr)
    {
        customDialogFragment = CustomDialogFragment.newInstance(0);
        customDialogFragment.setMessage2(loadingStr);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        customDialogFragment.show(transaction, "custom_loading_fragment");
    }

    public void dismissLoadingDialog()
    {
        if (customDialogFragment != null)
        {
            customDialogFragment.dismiss();
            customDialogFragment = null;
        }
    }

    public class LotteryPagerAdapter extends FragmentPagerAdapter
    {
        private final String[] titlesAll = new String[] {"往期礼物", "本期礼物", "下期礼物"};
        private final String[] titlesWithNext = new String[] {"往期礼物", "下期礼物"};
        private final String[] titlesWithNow = new String[] {"往期礼物", "本期礼物"};
        private final String[] titlesPastOnly = new String[] {"往期礼物"};
        public LotteryPagerAdapter(FragmentManager fm)
        {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position)
        {
            if (hasNowLottery && hasNextLottery)
            {
                return titlesAll[position];
            }
            else if (hasNextLottery) {
                return titlesWithNext[position];
            }
            else if (hasNowLottery) {
                return titlesWithNow[position];
            }
            else
            {
                return titlesPastOnly[position];
            }
        }

        @Override
        public int getCount()
        {
            if (hasNowLottery && hasNextLottery)
            {
                return titlesAll.length;
            }
            else if (hasNextLottery) {
                return titlesWithNext.length;
            }
            else if (hasNowLottery) {
                return titlesWithNow.length;
            }
            else
            {
                return titlesPastOnly.length;
            }
        }

        @Override
        public Fragment getItem(int position)
        {
            if (position == 0)
            {
                if (beforeLotteryFragment == null)
                {
                    beforeLotteryFragment = new BeforeLotteryFragment();
                }
                return beforeLotteryFragment;
            }
            else if (position == 1)
            {
                if (hasNowLottery)
                {
                    if (nowLotteryFragment == null)
                    {
                        nowLotteryFragment = new NowLotteryFragment();
                    }
                    return nowLotteryFragment;
                }
                else
                {
                    if (nextLotteryFragment == null)
                    {
                        nextLotteryFragment = new NextLotteryFragment();
                    }
                    return nextLotteryFragment;
                }
            }
            else
            {
                if (nextLotteryFragment == null)
                {
                    nextLotteryFragment = new NextLotteryFragment();
                }
                return nextLotteryFragment;
            }
        }
    }
}
