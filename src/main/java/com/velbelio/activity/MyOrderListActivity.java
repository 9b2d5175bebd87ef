/*
 * Shows the user's orders in six tabs. Each tab has its own label, underline, layout, pull-down
 * container, load-more list, empty view, adapter, page counter and has-more flag. A label click
 * sets currentTab and calls refreshOrderTab, which highlights that tab, shows only its layout,
 * wires its adapter and listeners on first use, and loads page 1 while the adapter is empty. Five
 * tabs page through user/order via loadOrders, and the return tab pages through user/afterSer via
 * loadAfterSales. Local broadcasts and confirmReceipt reset counters and reload the affected tabs,
 * and the title bar's right text opens a customer-service chooser.
 */
package com.velbelio.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.velbelio.R;
import com.velbelio.adapter.AfterSaleAdapter;
import com.velbelio.adapter.OrderAdapter;
import com.velbelio.base.LCApplication;
import com.velbelio.fragment.CustomDialogFragment;
import com.velbelio.model.CommonResponse;
import com.velbelio.model.Order;
import com.velbelio.util.LogUtil;
import com.velbelio.util.ToastUtil;
import com.velbelio.webUtil.ApiResponse;
import com.velbelio.webUtil.NetWebManager;
import com.velbelio.widget.CustomerServiceSelectPopupWindow;
import com.velbelio.widget.LoadMoreListView;
import com.velbelio.widget.PullDownView;

import java.util.List;
import java.util.TreeMap;

/**
 * Title bar setters, onBadToken and the click dispatch come from BaseSlidingActivity or its
 * ancestors. Because the labels register this activity with setOnClickListener(this), the
 * inherited type must be a View.OnClickListener.
 */
public class MyOrderListActivity extends BaseSlidingActivity {

    /**
     * ARGB text colors that setTabState applies to the selected and the unselected tab labels.
     */
    private static int colorSelected = 0xFF333333;
    private static int colorUnselected = 0xFF999999;
    private static int colorWhite = 0xFFFFFFFF;
    private static int colorDark = 0xFF444950;

    /**
     * The six view sets run in the order all, unpaid, unshipped, shipped, to-evaluate, return.
     * initViews looks each one up by id once, and refreshOrderTab reads them on every tab change.
     */
    private TextView tabAll, tabUnpay, tabUnship, tabSent, tabEvaluate, tabReturn;
    private View allUnderline, unpayUnderline, unshipUnderline, sentUnderline, evaluateUnderline, returnUnderline;
    /**
     * In every branch of refreshOrderTab, exactly one of these six layouts is set VISIBLE and the
     * other five GONE.
     */
    private View allLayout, unpayLayout, unshipLayout, sentLayout, evaluateLayout, returnLayout;
    private PullDownView allPullDown, unpayPullDown, unshipPullDown, sentPullDown, evaluatePullDown, returnPullDown;
    private LoadMoreListView allList, unpayList, unshipList, sentList, evaluateList, returnList;
    /**
     * A tab shows its empty view instead of its pull-down container when its first page came back
     * with no items. It also shows it while a tab with an empty adapter waits for its first
     * response.
     */
    private View allNoData, unpayNoData, unshipNoData, sentNoData, evaluateNoData, returnNoData;

    /**
     * Each adapter stays null until its tab is first shown, and refreshOrderTab creates it then.
     * The return tab uses AfterSaleAdapter, and the other five use OrderAdapter.
     */
    private OrderAdapter allAdapter, unpayAdapter, unshipAdapter, sentAdapter, evaluateAdapter;
    private AfterSaleAdapter returnAdapter;
    /**
     * Index of the visible tab: 0 all, 1 unpaid, 2 unshipped, 3 shipped, 4 return, 5 to-evaluate.
     * For the order tabs the index equals the type passed to loadOrders. This lets the loadOrders
     * callback compare currentTab with type to decide whether to switch the visible empty view.
     */
    private int currentTab = 0;
    /**
     * Each page counter is the next page to request. A response to a page 1 request clears the
     * adapter before adding items, and sets the counter to the page after the one it answers.
     */
    private int allPage = 1;
    private int unpayPage = 1;
    private int unshipPage = 1;
    private int sentPage = 1;
    private int evaluatePage = 1;
    private int returnPage = 1;
    /**
     * All six flags start false and are overwritten by each successful response's isHasMore. A
     * load-more gesture while a tab's flag is false only ends that list's loading state and sends
     * no request.
     */
    private boolean hasMoreAll,  hasMoreUnpay,  hasMoreUnship,  hasMoreSent, hasMoreEvaluate,  hasMoreReturn;
    /**
     * onRightTextClick creates a new chooser on every click and stores it here. The chooser's
     * click listener dismisses whichever instance was stored last.
     */
    private CustomerServiceSelectPopupWindow customerServicePopup;
    /**
     * Created once in onCreate and shown again each time the phone option is picked.
     */
    private CustomDialogFragment callDialog;
    /**
     * Kept in a field so onDestroy can unregister the same instance that onCreate registered.
     */
    private BroadcastReceiver orderReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_order_list);
        hideTitleDivider();

        callDialog = CustomDialogFragment.newInstance(10);
        // initViews ends with refreshOrderTab while currentTab is still 0. The all tab is
        // therefore selected and its first page requested before onCreate returns.
        initViews();

        // Local broadcasts from other screens refresh only the tabs whose contents the event
        // changes. Each page counter is reset and page 1 is loaded, whose response replaces the
        // list.
        orderReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A finished payment reloads types 0, 1 and 2 (all, unpaid, unshipped). The
                // shipped, to-evaluate and return tabs keep their current contents.
                if (intent.getAction().equals("com.velbelio.intent.action.order_pay_done")) {
                    allPage = 1;
                    unshipPage = 1;
                    unpayPage = 1;
                    // These three requests run independently. Each callback touches only its own
                    // type's views and fields, so the order in which the responses arrive does not
                    // matter.
                    loadOrders(0, 1);
                    loadOrders(1, 1);
                    loadOrders(2, 1);
                } else if (intent.getAction().equals("com.velbelio.intent.action.aftersale_committed")) {
                    // The after-sale reload runs only after the return tab has built its adapter,
                    // because the loadAfterSales callback writes into returnAdapter. Until then,
                    // the first visit to the tab loads page 1 anyway, since its adapter starts
                    // empty.
                    if (returnAdapter != null) {
                        returnPage = 1;
                        loadAfterSales();
                    }
                } else if (intent.getAction().equals("com.velbelio.intent.action.goodevaluate")) {
                    // An evaluation reloads type 0 and type 5, the all and to-evaluate tabs.
                    allPage = 1;
                    evaluatePage = 1;
                    loadOrders(0, 1);
                    loadOrders(5, 1);
                }
            }
        };
        // The filter accepts the three actions that onReceive compares against. The receiver is
        // registered with the manager returned by LCApplication.getLocalBroadcastManager, and
        // onDestroy unregisters it from that same manager.
        IntentFilter orderIntentFilter = new IntentFilter("com.velbelio.intent.action.order_pay_done");
        orderIntentFilter.addAction("com.velbelio.intent.action.aftersale_committed");
        orderIntentFilter.addAction("com.velbelio.intent.action.goodevaluate");
        LCApplication.getLocalBroadcastManager().registerReceiver(orderReceiver, orderIntentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate. After this, broadcasts no longer reach the
        // receiver, which would otherwise update this finished activity's adapters and views.
        LCApplication.getLocalBroadcastManager().unregisterReceiver(orderReceiver);
    }


    /**
     * Sets the title, back icon and customer-service text, looks up every tab view by id, and
     * makes the activity the click listener for all six labels. The lookups must come before
     * refreshOrderTab, which dereferences every label, underline and layout whichever tab is
     * current.
     */
    private void initViews() {
        setTitleRes(R.string.my_order);
        setLeftIcon(R.drawable.actionbar_navigation_back);
        setRightText(R.string.custom_service);

        tabAll = (TextView) findViewById(R.id.order_all_tv);
        tabAll.setOnClickListener(this);
        allUnderline = findViewById(R.id.order_all_udl);

        tabUnpay = (TextView) findViewById(R.id.order_unpay_tv);
        tabUnpay.setOnClickListener(this);
        unpayUnderline = findViewById(R.id.order_unpay_udl);

        tabUnship = (TextView) findViewById(R.id.order_unship_tv);
        tabUnship.setOnClickListener(this);
        unshipUnderline = findViewById(R.id.order_unship_udl);

        tabSent = (TextView) findViewById(R.id.order_sent_tv);
        tabSent.setOnClickListener(this);
        sentUnderline = findViewById(R.id.order_sent_udl);

        tabEvaluate = (TextView) findViewById(R.id.order_evaluate_tv);
        tabEvaluate.setOnClickListener(this);
        evaluateUnderline = findViewById(R.id.order_evaluate_udl);

        tabReturn = (TextView) findViewById(R.id.order_return_tv);
        tabReturn.setOnClickListener(this);
        returnUnderline = findViewById(R.id.order_return_udl);

        allLayout = findViewById(R.id.order_all_rl);
        unpayLayout = findViewById(R.id.order_unpay_rl);
        unshipLayout = findViewById(R.id.order_unship_rl);
        sentLayout = findViewById(R.id.order_sent_rl);
        evaluateLayout = findViewById(R.id.order_evaluate_rl);
        returnLayout = findViewById(R.id.order_return_rl);

        allPullDown = (PullDownView) findViewById(R.id.order_all_pdv);
        unpayPullDown = (PullDownView) findViewById(R.id.order_unpay_pdv);
        unshipPullDown = (PullDownView) findViewById(R.id.order_unship_pdv);
        sentPullDown = (PullDownView) findViewById(R.id.order_sent_pdv);
        evaluatePullDown = (PullDownView) findViewById(R.id.order_evaluate_pdv);
        returnPullDown = (PullDownView) findViewById(R.id.order_return_pdv);

        allList = (LoadMoreListView) findViewById(R.id.order_all_lv);
        unpayList = (LoadMoreListView) findViewById(R.id.order_unpay_lv);
        unshipList = (LoadMoreListView) findViewById(R.id.order_unship_lv);
        sentList = (LoadMoreListView) findViewById(R.id.order_sent_lv);
        evaluateList = (LoadMoreListView) findViewById(R.id.order_evaluate_lv);
        returnList = (LoadMoreListView) findViewById(R.id.order_return_lv);
        allNoData =  findViewById(R.id.order_all_nodata);
        unpayNoData =  findViewById(R.id.order_unpay_nodata);
        unshipNoData =  findViewById(R.id.order_unship_nodata);
        sentNoData =  findViewById(R.id.order_sent_nodata);
        evaluateNoData =  findViewById(R.id.order_evaluate_nodata);
        returnNoData =  findViewById(R.id.order_return_nodata);

        // currentTab is 0 at this point, so this selects the all tab, creates its adapter and
        // requests its page 1.
        refreshOrderTab();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.order_all_tv:
                currentTab = 0;
                refreshOrderTab();
                break;
            case R.id.order_unpay_tv:
                currentTab = 1;
                refreshOrderTab();
                break;
            case R.id.order_unship_tv:
                currentTab = 2;
                refreshOrderTab();
                break;
            case R.id.order_sent_tv:
                currentTab = 3;
                refreshOrderTab();
                break;
            case R.id.order_return_tv:
                currentTab = 4;
                refreshOrderTab();
                break;
            case R.id.order_evaluate_tv:
                currentTab = 5;
                refreshOrderTab();
                break;
            default:
                break;
        }
    }

    @Override
    public void onLeftClick() {
        finish();
    }

    @Override
    public void onRightTextClick() {
        customerServicePopup = new CustomerServiceSelectPopupWindow(asActivity(), customerServiceClickListener);
        customerServicePopup.showAtLocation(asActivity().getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * Handles the chooser's options. The chooser is dismissed first, so it closes whichever option
     * was tapped, including ids matched by no case.
     */
    private View.OnClickListener customerServiceClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            customerServicePopup.dismiss();
            switch (v.getId()) {
                case R.id.feedback_cs_rl:
                    startActivity(new Intent(asActivity(), FeedbackActivity.class));
                    break;
                case R.id.online_cs_rl:
                    // Online chat needs credentials from the server before the chat screen can
                    // open; openCustomerService fetches them.
                    openCustomerService();
                    break;
                case R.id.phone_cs_rl:
                    // The call dialog is shown through a transaction started here with the
                    // fragment-open transition, under the tag custom_callcustomerservice_fragment.
                    FragmentManager fm = getSupportFragmentManager();
                    FragmentTransaction fmTransaction = fm.beginTransaction();
                    fmTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    callDialog.show(fmTransaction, "custom_callcustomerservice_fragment");
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Fetches chat credentials from user/huanxin, then opens HuanxinChatActivity with the fixed
     * peer id service_agent. If the chat client already has an earlier login, it loads
     * conversations on a new thread and starts the chat. Otherwise it logs in with the value read
     * from the response and starts the chat in the login success callback. A failed request only
     * shows a toast, and the login error and progress callbacks do nothing.
     */
    private void openCustomerService() {
        NetWebManager.getInstance().request("user/huanxin", null, false, new NetWebManager.ResponseCallback() {
            @Override
            public void onResponse (final ApiResponse apiResponse) {
                if (apiResponse.isSuccess()) {
                    // The body parses into a CommonResponse whose items string is itself a JSON
                    // object. The huanxin value is read from that object.
                    CommonResponse response = JSON.parseObject(apiResponse.body, CommonResponse.class);
                    final String password = JSON.parseObject(response.getItems()).getString("huanxin");
                    // When the client reports an earlier login, no new login is made and the
                    // fetched value goes unused.
                    if (EMClient.getInstance().isLoggedInBefore()) {
                        // Conversations are loaded on a new thread. The chat screen is started
                        // after the load whether or not it threw, because the catch only prints
                        // the stack trace.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    EMClient.getInstance().chatManager().loadAllConversations();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // The chat screen receives the peer id in the userId extra, and
                                // both login paths use the same value.
                                Intent intent = new Intent(asActivity(), HuanxinChatActivity.class);
                                intent.putExtra("userId", "service_agent");
                                startActivity(intent);
                            }
                        }).start();
                    } else {
                        try {
                            // Login is asynchronous. The catch covers only exceptions thrown while
                            // starting it, and a failed login ends in the empty onError with no
                            // message to the user.
                            EMClient.getInstance().login(password, password, new EMCallBack() {
                                @Override
                                public void onSuccess() {
                                    // On success the callback repeats the steps of the
                                    // already-logged-in path: it loads conversations, then starts
                                    // the chat screen with the same extra.
                                    EMClient.getInstance().chatManager().loadAllConversations();
                                    Intent intent = new Intent(asActivity(), HuanxinChatActivity.class);
                                    intent.putExtra("userId", "service_agent");
                                    startActivity(intent);
                                }
                                @Override
                                public void onProgress(int progress, String status) {
                                }
                                @Override
                                public void onError(int code, final String message) {
                                }
                            });
                        } catch (Exception e) {
                            LogUtil.logError("MyOrderListActivity", e.getMessage(), e);
                        }
                    }
                } else {
                    // Any unsuccessful response ends here with the init-failed toast, and no login
                    // is attempted.
                    ToastUtil.showToast(asActivity(), R.string.customer_server_init_failed);
                }
            }
        });
    }

    /**
     * Redraws the tab strip for currentTab and makes its layout the only visible one. On a tab's
     * first showing it creates the adapter and wires two listeners: load-more requests the tab's
     * current counter when its has-more flag is set, and pull-down resets the counter and loads
     * page 1. If the adapter holds no items, it shows the empty view and loads page 1. Otherwise
     * the tab is shown as it stands without a reload.
     */
    private void refreshOrderTab() {
        if (currentTab == 0) {//全部
            setTabState(tabAll, allUnderline, true);
            setTabState(tabUnpay, unpayUnderline, false);
            setTabState(tabUnship, unshipUnderline, false);
            setTabState(tabSent, sentUnderline, false);
            setTabState(tabReturn, returnUnderline, false);
            setTabState(tabEvaluate, evaluateUnderline, false);
            allLayout.setVisibility(View.VISIBLE);
            unpayLayout.setVisibility(View.GONE);
            sentLayout.setVisibility(View.GONE);
            unshipLayout.setVisibility(View.GONE);
            returnLayout.setVisibility(View.GONE);
            evaluateLayout.setVisibility(View.GONE);
            // The null check makes the adapter and listener wiring run once per tab. Later visits
            // reuse the adapter along with every page already loaded into it.
            if (allAdapter == null) {
                allAdapter = new OrderAdapter(this);
                allList.setAdapter(allAdapter);
                allList.setOnLoadCallBack(new LoadMoreListView.LoadMoreListener() {
                    @Override
                    public void onLoadMore() {
                        // allPage holds whatever the last successful response left. A failed
                        // request leaves it unchanged, so the next gesture asks for the same page
                        // again.
                        if (hasMoreAll) {
                            loadOrders(0, allPage);
                        } else {
                            allList.onLoadComplete();
                        }
                    }
                });
                allPullDown.setUpdateHandle(new PullDownView.UpdateHandle() {
                    @Override
                    public void onRefresh() {
                        // Refresh restarts at page 1. That response clears the adapter before
                        // appending, so after a refresh the list holds only the first page.
                        allPage = 1;
                        loadOrders(0, allPage);
                    }
                });
                // Seeds the pull-down's last-updated text with the current time, formatted by the
                // application's date format.
                allPullDown.setUpdateDate(LCApplication.getDateFormat().format(System.currentTimeMillis()));
            }
            // An empty adapter means either nothing has loaded yet or the last first page had no
            // items. In either case the empty view is shown and page 1 is requested again, on
            // every selection of the tab while it stays empty.
            if (allAdapter.getCount() == 0) {
                allNoData.setVisibility(View.VISIBLE);
                allPullDown.setVisibility(View.GONE);
                allPage = 1;
                loadOrders(0, allPage);
            } else {
                allNoData.setVisibility(View.GONE);
                allPullDown.setVisibility(View.VISIBLE);
            }
        } else if (currentTab == 1) {//待付款
            setTabState(tabAll, allUnderline, false);
            setTabState(tabUnpay, unpayUnderline, true);
            setTabState(tabUnship, unshipUnderline, false);
            setTabState(tabSent, sentUnderline, false);
            setTabState(tabReturn, returnUnderline, false);
            setTabState(tabEvaluate, evaluateUnderline, false);
            unpayLayout.setVisibility(View.VISIBLE);
            allLayout.setVisibility(View.GONE);
            sentLayout.setVisibility(View.GONE);
            unshipLayout.setVisibility(View.GONE);
            returnLayout.setVisibility(View.GONE);
            evaluateLayout.setVisibility(View.GONE);
            if (unpayAdapter == null) {
                unpayAdapter = new OrderAdapter(this);
                unpayList.setAdapter(unpayAdapter);
                unpayList.setOnLoadCallBack(new LoadMoreListView.LoadMoreListener() {
                    @Override
                    public void onLoadMore() {
                        if (hasMoreUnpay) {
                            loadOrders(1, unpayPage);
                        } else {
                            unpayList.onLoadComplete();
                        }
                    }
                });
                unpayPullDown.setUpdateHandle(new PullDownView.UpdateHandle() {
                    @Override
                    public void onRefresh() {
                        unpayPage = 1;
                        loadOrders(1, unpayPage);
                    }
                });
                unpayPullDown.setUpdateDate(LCApplication.getDateFormat().format(System.currentTimeMillis()));
            }
            if (unpayAdapter.getCount() == 0) {
                unpayNoData.setVisibility(View.VISIBLE);
                unpayPullDown.setVisibility(View.GONE);
                unpayPage = 1;
                loadOrders(1, unpayPage);
            } else {
                unpayNoData.setVisibility(View.GONE);
                unpayPullDown.setVisibility(View.VISIBLE);
            }
        } else if (currentTab == 2) {//待发货
            setTabState(tabAll, allUnderline, false);
            setTabState(tabUnpay, unpayUnderline, false);
            setTabState(tabUnship, unshipUnderline, true);
            setTabState(tabSent, sentUnderline, false);
            setTabState(tabReturn, returnUnderline, false);
            setTabState(tabEvaluate, evaluateUnderline, false);
            unshipLayout.setVisibility(View.VISIBLE);
            allLayout.setVisibility(View.GONE);
            sentLayout.setVisibility(View.GONE);
            unpayLayout.setVisibility(View.GONE);
            returnLayout.setVisibility(View.GONE);
            evaluateLayout.setVisibility(View.GONE);
            if (unshipAdapter == null) {
                unshipAdapter = new OrderAdapter(this);
                unshipList.setAdapter(unshipAdapter);
                unshipList.setOnLoadCallBack(new LoadMoreListView.LoadMoreListener() {
                    @Override
                    public void onLoadMore() {
                        if (hasMoreUnship) {
                            loadOrders(2, unshipPage);
                        } else {
                            unshipList.onLoadComplete();
                        }
                    }
                });
                unshipPullDown.setUpdateHandle(new PullDownView.UpdateHandle() {
                    @Override
                    public void onRefresh() {
                        unshipPage = 1;
                        loadOrders(2, unshipPage);
                    }
                });
                unshipPullDown.setUpdateDate(LCApplication.getDateFormat().format(System.currentTimeMillis()));
            }
            if (unshipAdapter.getCount() == 0) {
                unshipNoData.setVisibility(View.VISIBLE);
                unshipPullDown.setVisibility(View.GONE);
                unshipPage = 1;
                loadOrders(2, unshipPage);
            } else {
                unshipNoData.setVisibility(View.GONE);
                unshipPullDown.setVisibility(View.VISIBLE);
            }
        } else if (currentTab == 3) {//已发货
            setTabState(tabAll, allUnderline, false);
            setTabState(tabUnpay, unpayUnderline, false);
            setTabState(tabUnship, unshipUnderline, false);
            setTabState(tabSent, sentUnderline, true);
            setTabState(tabReturn, returnUnderline, false);
            setTabState(tabEvaluate, evaluateUnderline, false);
            sentLayout.setVisibility(View.VISIBLE);
            allLayout.setVisibility(View.GONE);
            unshipLayout.setVisibility(View.GONE);
            unpayLayout.setVisibility(View.GONE);
            returnLayout.setVisibility(View.GONE);
            evaluateLayout.setVisibility(View.GONE);
            if (sentAdapter == null) {
                sentAdapter = new OrderAdapter(this);
                sentList.setAdapter(sentAdapter);
                sentList.setOnLoadCallBack(new LoadMoreListView.LoadMoreListener() {
                    @Override
                    public void onLoadMore() {
                        if (hasMoreSent) {
                            loadOrders(3, sentPage);
                        } else {
                            sentList.onLoadComplete();
                        }
                    }
                });
                sentPullDown.setUpdateHandle(new PullDownView.UpdateHandle() {
                    @Override
                    public void onRefresh() {
                        sentPage = 1;
                        loadOrders(3, sentPage);
                    }
                });
                sentPullDown.setUpdateDate(LCApplication.getDateFormat().format(System.currentTimeMillis()));
            }
            if (sentAdapter.getCount() == 0) {
                sentNoData.setVisibility(View.VISIBLE);
                sentPullDown.setVisibility(View.GONE);
                sentPage = 1;
                loadOrders(3, sentPage);
            } else {
                sentNoData.setVisibility(View.GONE);
                sentPullDown.setVisibility(View.VISIBLE);
            }
        } else if (currentTab == 4) {//退货
            setTabState(tabAll, allUnderline, false);
            setTabState(tabUnpay, unpayUnderline, false);
            setTabState(tabUnship, unshipUnderline, false);
            setTabState(tabSent, sentUnderline, false);
            setTabState(tabReturn, returnUnderline, true);
            setTabState(tabEvaluate, evaluateUnderline, false);
            sentLayout.setVisibility(View.GONE);
            allLayout.setVisibility(View.GONE);
            unshipLayout.setVisibility(View.GONE);
            unpayLayout.setVisibility(View.GONE);
            returnLayout.setVisibility(View.VISIBLE);
            evaluateLayout.setVisibility(View.GONE);
            if (returnAdapter == null) {
                returnAdapter = new AfterSaleAdapter(this);
                returnList.setAdapter(returnAdapter);
                returnList.setOnLoadCallBack(new LoadMoreListView.LoadMoreListener() {
                    @Override
                    public void onLoadMore() {
                        // loadAfterSales takes no argument here. It requests whatever returnPage
                        // holds, which the last successful response set to the following page.
                        if (hasMoreReturn) {
                            loadAfterSales();
                        } else {
                            returnList.onLoadComplete();
                        }
                    }
                });
                returnPullDown.setUpdateHandle(new PullDownView.UpdateHandle() {
                    @Override
                    public void onRefresh() {
                        // The reset must come first, because loadAfterSales captures returnPage
                        // when it builds the request.
                        returnPage = 1;
                        loadAfterSales();
                    }
                });
                returnPullDown.setUpdateDate(LCApplication.getDateFormat().format(System.currentTimeMillis()));
            }
            if (returnAdapter.getCount() == 0) {
                returnNoData.setVisibility(View.VISIBLE);
                returnPullDown.setVisibility(View.GONE);
                returnPage = 1;
                loadAfterSales();
            } else {
                returnNoData.setVisibility(View.GONE);
                returnPullDown.setVisibility(View.VISIBLE);
            }
        } else {//评价
            setTabState(tabAll, allUnderline, false);
            setTabState(tabUnpay, unpayUnderline, false);
            setTabState(tabUnship, unshipUnderline, false);
            setTabState(tabSent, sentUnderline, false);
            setTabState(tabReturn, returnUnderline, false);
            setTabState(tabEvaluate, evaluateUnderline, true);
            sentLayout.setVisibility(View.GONE);
            allLayout.setVisibility(View.GONE);
            unshipLayout.setVisibility(View.GONE);
            unpayLayout.setVisibility(View.GONE);
            returnLayout.setVisibility(View.GONE);
            evaluateLayout.setVisibility(View.VISIBLE);
            if (evaluateAdapter == null) {
                evaluateAdapter = new OrderAdapter(this);
                evaluateList.setAdapter(evaluateAdapter);
                evaluateList.setOnLoadCallBack(new LoadMoreListView.LoadMoreListener() {
                    @Override
                    public void onLoadMore() {
                        if (hasMoreEvaluate) {
                            loadOrders(5, evaluatePage);
                        } else {
                            evaluateList.onLoadComplete();
                        }
                    }
                });
                evaluatePullDown.setUpdateHandle(new PullDownView.UpdateHandle() {
                    @Override
                    public void onRefresh() {
                        evaluatePage = 1;
                        loadOrders(5, evaluatePage);
                    }
                });
                evaluatePullDown.setUpdateDate(LCApplication.getDateFormat().format(System.currentTimeMillis()));
            }
            if (evaluateAdapter.getCount() == 0) {
                evaluateNoData.setVisibility(View.VISIBLE);
                evaluatePullDown.setVisibility(View.GONE);
                evaluatePage = 1;
                // Type 5 goes out as type=6 in the request, while the loadOrders callback still
                // matches this tab by the unshifted type 5.
                loadOrders(5, evaluatePage);
            } else {
                evaluateNoData.setVisibility(View.GONE);
                evaluatePullDown.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Loads one page of 10 after-sale records using the current returnPage. Page 1 replaces the
     * list, and later pages append. Each success sets returnPage to the page after the one loaded.
     * For example, the first load requests page 1 and leaves the counter at 2 for the next
     * load-more.
     */
    private void loadAfterSales () {
        // The page is captured before the request. The callback then decides on clearing, and sets
        // the next counter, from the page actually asked for, even if returnPage changes while the
        // request is in flight.
        final int page = returnPage;
        TreeMap<String, String> params = new TreeMap<>();
        params.put("page", String.valueOf(page));
        // Each request asks for 10 records. Whether another load-more fetches again depends on the
        // server's has-more flag, not on how many records came back.
        params.put("count", String.valueOf(10));
        NetWebManager.getInstance().request("user/afterSer", params, true, new NetWebManager.ResponseCallback() {
            @Override
            public void onResponse (ApiResponse apiResponse) {
                // The pull-down's refresh ends on every response, success or failure, with the
                // current time as the new update text.
                returnPullDown.endUpdate(LCApplication.getDateFormat().format(System.currentTimeMillis()));
                if (apiResponse.isSuccess()) {
                    CommonResponse response = JSON.parseObject(apiResponse.body, CommonResponse.class);
                    // items holds a JSON array string, parsed into the same Order model that the
                    // order tabs use.
                    List<Order> orders = JSON.parseArray(response.getItems(), Order.class);
                    if (page == 1) {
                        returnAdapter.clearItems();
                        // The empty view and container are switched only while the return tab is
                        // showing. A background reload still replaces the adapter's data, and the
                        // next refreshOrderTab sets the views from the adapter's count.
                        if (currentTab == 4) {
                            if (orders.size() > 0) {
                                returnPullDown.setVisibility(View.VISIBLE);
                                returnNoData.setVisibility(View.GONE);
                            } else {
                                returnPullDown.setVisibility(View.GONE);
                                returnNoData.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                    returnAdapter.addItems(orders);
                    // Each page overwrites the flag, so only the latest response decides whether
                    // load-more fetches again.
                    hasMoreReturn = response.isHasMore();
                    returnPage = page + 1;
                    returnAdapter.notifyDataSetChanged();
                } else if (apiResponse.error.code == 20010){
                    onBadToken();
                }
                // Reached after both success and failure, so the list leaves its loading state
                // either way.
                returnList.onLoadComplete();
            }
        });
    }

    // type: 0 all, 1 unpaid, 2 unshipped, 3 shipped, 5 to evaluate; the request sends type + 1
    private void loadOrders(final int type, final int page) {
        // Builds a sorted map with type, page and a count of 10. Unlike loadAfterSales, the page
        // comes from the caller, and every caller passes either 1 or the tab's current counter.
        TreeMap<String, String> params = new TreeMap<>();
        params.put("type", String.valueOf(type + 1));
        params.put("page", String.valueOf(page));
        params.put("count", String.valueOf(10));
        NetWebManager.getInstance().request("user/order", params, true, new NetWebManager.ResponseCallback() {
            @Override
            public void onResponse (ApiResponse apiResponse) {
                // Ending the tab's pull-down refresh comes before the success check, so a failed
                // refresh also ends.
                switch (type) {
                    case 0:
                        allPullDown.endUpdate(LCApplication.getDateFormat().format(System.currentTimeMillis()));
                        break;
                    case 1:
                        unpayPullDown.endUpdate(LCApplication.getDateFormat().format(System.currentTimeMillis()));
                        break;
                    case 2:
                        unshipPullDown.endUpdate(LCApplication.getDateFormat().format(System.currentTimeMillis()));
                        break;
                    case 3:
                        sentPullDown.endUpdate(LCApplication.getDateFormat().format(System.currentTimeMillis()));
                        break;
                    case 5:
                        evaluatePullDown.endUpdate(LCApplication.getDateFormat().format(System.currentTimeMillis()));
                        break;
                    default:
                        break;
                }
                // On success, page 1 clears the tab's adapter, the new orders are appended, and
                // has-more is stored. The page argument decides whether the list is cleared and
                // sets the tab's next page, so two overlapping page-1 loads do not both append.
                if (apiResponse.isSuccess()) {
                    // Parsing and every adapter update share one try block. An exception while
                    // parsing is logged under order_debug, and the tab's adapter, counter and flag
                    // keep their earlier values.
                    try {
                        CommonResponse response = JSON.parseObject(apiResponse.body, CommonResponse.class);
                        // getItems returns the orders as a JSON array string, parsed here into
                        // Order objects.
                        List<Order> orders = JSON.parseArray(response.getItems(), Order.class);
                        switch (type) {
                            case 0:
                                if (page == 1) {
                                    allAdapter.clearItems();
                                    // A hidden tab's empty view is left alone here.
                                    // refreshOrderTab sets it from the adapter's count when the
                                    // tab is next shown.
                                    if (currentTab == type) {
                                        if (orders.size() > 0) {
                                            allPullDown.setVisibility(View.VISIBLE);
                                            allNoData.setVisibility(View.GONE);
                                        } else {
                                            allPullDown.setVisibility(View.GONE);
                                            allNoData.setVisibility(View.VISIBLE);
                                        }
                                    }
                                }
                                allAdapter.addItems(orders);
                                hasMoreAll = response.isHasMore();
                                allList.onLoadComplete();
                                // Example: the first success with page 1 leaves allPage at 2. The
                                // next load-more asks for page 2, and its success leaves allPage
                                // at 3.
                                allPage = page + 1;
                                allAdapter.notifyDataSetChanged();
                                break;
                            // Cases 1, 2, 3 and 5 repeat case 0 against their own tab's adapter,
                            // views, flag and counter.
                            case 1:
                                if (page == 1) {
                                    unpayAdapter.clearItems();
                                    if (currentTab == type) {
                                        if (orders.size() > 0) {
                                            unpayPullDown.setVisibility(View.VISIBLE);
                                            unpayNoData.setVisibility(View.GONE);
                                        } else {
                                            unpayPullDown.setVisibility(View.GONE);
                                            unpayNoData.setVisibility(View.VISIBLE);
                                        }
                                    }
                                }
                                unpayAdapter.addItems(orders);
                                hasMoreUnpay = response.isHasMore();
                                unpayList.onLoadComplete();
                                unpayPage = page + 1;
                                unpayAdapter.notifyDataSetChanged();
                                break;
                            case 2:
                                if (page == 1) {
                                    unshipAdapter.clearItems();
                                    if (currentTab == type) {
                                        if (orders.size() > 0) {
                                            unshipPullDown.setVisibility(View.VISIBLE);
                                            unshipNoData.setVisibility(View.GONE);
                                        } else {
                                            unshipPullDown.setVisibility(View.GONE);
                                            unshipNoData.setVisibility(View.VISIBLE);
                                        }
                                    }
                                }
                                unshipAdapter.addItems(orders);
                                hasMoreUnship = response.isHasMore();
                                unshipList.onLoadComplete();
                                unshipPage = page + 1;
                                unshipAdapter.notifyDataSetChanged();
                                break;
                            case 3:
                                if (page == 1) {
                                    sentAdapter.clearItems();
                                    if (currentTab == type) {
                                        if (orders.size() > 0) {
                                            sentPullDown.setVisibility(View.VISIBLE);
                                            sentNoData.setVisibility(View.GONE);
                                        } else {
                                            sentPullDown.setVisibility(View.GONE);
                                            sentNoData.setVisibility(View.VISIBLE);
                                        }
                                    }
                                }
                                sentAdapter.addItems(orders);
                                hasMoreSent = response.isHasMore();
                                sentList.onLoadComplete();
                                sentPage = page + 1;
                                sentAdapter.notifyDataSetChanged();
                                break;
                            case 5:
                                if (page == 1) {
                                    evaluateAdapter.clearItems();
                                    if (currentTab == type) {
                                        if (orders.size() > 0) {
                                            evaluatePullDown.setVisibility(View.VISIBLE);
                                            evaluateNoData.setVisibility(View.GONE);
                                        } else {
                                            evaluatePullDown.setVisibility(View.GONE);
                                            evaluateNoData.setVisibility(View.VISIBLE);
                                        }
                                    }
                                }
                                evaluateAdapter.addItems(orders);
                                hasMoreEvaluate = response.isHasMore();
                                evaluateList.onLoadComplete();
                                evaluatePage = page + 1;
                                evaluateAdapter.notifyDataSetChanged();
                                break;
                            default:
                                break;
                        }
                    } catch (Exception e) {
                        Log.e("order_debug", e.getMessage(), e);
                    }
                } else {
                    // Code 20010 goes to onBadToken before the loading state ends. Other failure
                    // codes get no message here.
                    if (apiResponse.error.code == 20010){
                        onBadToken();
                    }
                    // Ends the list's loading state for the tab that made the request, as the
                    // success path does after adding items.
                    switch (type) {
                        case 0:
                            allList.onLoadComplete();
                            break;
                        case 1:
                            unpayList.onLoadComplete();
                            break;
                        case 2:
                            unshipList.onLoadComplete();
                            break;
                        case 3:
                            sentList.onLoadComplete();
                            break;
                        case 5:
                            evaluateList.onLoadComplete();
                            break;
                        default:
                            break;
                    }
                }
            }
        });
    }

    /**
     * Selected labels get colorSelected and a visible underline. Unselected labels get
     * colorUnselected and an underline set to GONE, which takes no layout space.
     */
    private void setTabState(TextView textView, View underline, boolean selected) {
        if (selected) {
            textView.setTextColor(colorSelected);
            underline.setVisibility(View.VISIBLE);
        } else {
            textView.setTextColor(colorUnselected);
            underline.setVisibility(View.GONE);
        }
    }

    /**
     * Confirms receipt of an order on the server. Success reloads all, shipped and to-evaluate
     * from page 1, since the order leaves shipped and becomes ready to evaluate. The counters are
     * reset first, and each page 1 response clears its list. Failure shows the server's error
     * message.
     */
    public void confirmReceipt (String orderId) {
        TreeMap<String, String> params = new TreeMap<>();
        params.put("order_id", orderId);
        // No local state changes until the server confirms. On failure, every tab keeps showing
        // the order where it was.
        NetWebManager.getInstance().request("order/confirmReceipt", params, true, new NetWebManager.ResponseCallback() {
            @Override
            public void onResponse(ApiResponse apiResponse) {
                if (apiResponse.isSuccess()) {
                    // The counters are reset alongside the explicit page-1 requests, so the three
                    // tabs restart paging from page 1.
                    allPage = 1;
                    sentPage = 1;
                    evaluatePage = 1;
                    loadOrders(0, 1);
                    loadOrders(3, 1);
                    loadOrders(5, 1);
                } else {
                    ToastUtil.showToast(MyOrderListActivity.this, apiResponse.error.message);
                }
            }
        });
    }
}
