/*
 * Shows a full-screen landscape confirmation screen for one in-app purchase and feeds its data
 * into the BaseBillActivity hooks. initGoogleOrderBean reads the purchase parameters from the
 * launching intent's extras into fields and an order bean. initSku uses paramSku from those
 * fields, and initView shows paramMoney and paramWing from them, so both depend on the extras
 * having been read first. The buy button starts the purchase for paramSku, the cancel button
 * closes the screen, and initPay picks the payment server URLs.
 */
package com.talnora.os.google;

import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talnora.core.beans.UrlBean;
import com.talnora.core.tools.EfunLogUtil;
import com.talnora.core.tools.EfunResourceUtil;
import com.talnora.core.url.EfunDynamicUrl;
import com.talnora.googlepay.BaseBillActivity;
import com.talnora.googlepay.bean.GoogleOrderBean;
import com.talnora.googlepay.bean.WebOrderBean;
import com.talnora.os.constant.AppUiConfiguration;
import com.talnora.os.control.Controls;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class BillingActivity extends BaseBillActivity {
    /**
     * A single order instance, filled in place and returned by initGoogleOrderBean.
     */
    GoogleOrderBean orderBean = new GoogleOrderBean();
    private TextView txtOne;
    private TextView txtTwo;
    private TextView txtThree;
    private TextView txtFour;
    private TextView btnCancel;
    private TextView btnEnter;
    private String prefix;
    /**
     * These are filled only from intent extras in initGoogleOrderBean, and any missing extra stays
     * null.
     */
    private String userId, creditId, paramSku, serverCode, paramWing, paramMoney, efunLevel, efunRole, remark;

    private LinearLayout cancelLayout;
    private LinearLayout enterLayout;
    private TextView moneyTextView;
    private TextView runestoneTextView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        setContentView(EfunResourceUtil.findLayoutIdByName(this, "efun_activity_billing"));
        // initView has to run before the listeners below, because it is what assigns cancelLayout
        // and enterLayout.
        initView();
        cancelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        enterLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null or empty SKU throws instead of starting the purchase, so the screen can
                // only buy the SKU passed in the extras.
                if (StringUtils.isEmpty(paramSku))
                    throw new RuntimeException("paramSku设置错误,不能为null或\"\"");
                startPurchase(paramSku);
            }
        });
    }

    private void initView() {
        txtOne = (TextView) findViewById(EfunResourceUtil.findViewIdByName(this, "text_one"));
        txtTwo = (TextView) findViewById(EfunResourceUtil.findViewIdByName(this, "text_two"));
        txtThree = (TextView) findViewById(EfunResourceUtil.findViewIdByName(this, "text_three"));
        txtFour = (TextView) findViewById(EfunResourceUtil.findViewIdByName(this, "text_four"));
        btnCancel = (TextView) findViewById(EfunResourceUtil.findViewIdByName(this, "cancel"));
        btnEnter = (TextView) findViewById(EfunResourceUtil.findViewIdByName(this, "enter"));

        btnCancel.setTextColor(Color.WHITE);
        btnEnter.setTextColor(Color.WHITE);
        prefix = Controls.instance().getAssignLanguage();
        // The lowercased language becomes the prefix of string resource names; for example, a
        // language of "EN" looks up "en_text_one" and "en_buy".
        prefix = prefix.toLowerCase();
        // With an empty prefix the texts are left as the layout defines them.
        if (StringUtils.isNotEmpty(prefix)) {
            txtOne.setText(EfunResourceUtil.findStringIdByName(this, prefix + "_text_one"));
            txtTwo.setText(EfunResourceUtil.findStringIdByName(this, prefix + "_text_two"));
            txtThree.setText(EfunResourceUtil.findStringIdByName(this, prefix + "_text_three"));
            txtFour.setText(EfunResourceUtil.findStringIdByName(this, prefix + "_text_four"));
            btnCancel.setText(EfunResourceUtil.findStringIdByName(this, prefix + "_cancel"));
            btnEnter.setText(EfunResourceUtil.findStringIdByName(this, prefix + "_buy"));
        }
        moneyTextView = (TextView) findViewById(EfunResourceUtil.findViewIdByName(this, "money_text_view"));
        // paramMoney and paramWing are null unless initGoogleOrderBean has already run, and in
        // that case these text views show nothing.
        moneyTextView.setText(paramMoney);

        runestoneTextView = (TextView) findViewById(EfunResourceUtil.findViewIdByName(this, "runestone_text_view"));
        runestoneTextView.setText(paramWing);

        cancelLayout = (LinearLayout) findViewById(EfunResourceUtil.findViewIdByName(this, "cancelLayout"));
        enterLayout = (LinearLayout) findViewById(EfunResourceUtil.findViewIdByName(this, "enterLayout"));
    }

    @Override
    protected List<String> initSku() {
        // This is the fixed product list handed to the base class. The requested SKU is appended
        // only when it is not already in the list, so "se.sezg.5usd" is never listed twice.
        List<String> skuList = new ArrayList<>();
        skuList.add("se.sezg.1usd");
        skuList.add("se.sezg.5usd");
        skuList.add("se.sezg.10usd");
        skuList.add("se.sezg.20usd");
        skuList.add("se.sezg.50usd");
        skuList.add("se.sezg.100usd");
        skuList.add("se.sezg.5usd.mc");
        skuList.add("se.sezg.20usd.mc");
        // paramSku is set by initGoogleOrderBean, so this throws if that hook has not run or the
        // extra is missing or empty.
        if (StringUtils.isEmpty(paramSku))
            throw new RuntimeException("paramSku设置错误,不能为null或\"\"");
        if (!skuList.contains(paramSku))
            skuList.add(paramSku);
        return skuList;
    }

    @Override
    protected GoogleOrderBean initGoogleOrderBean() {
        EfunLogUtil.logI("execute initOrderBean");
        Bundle bundle = this.getIntent().getExtras();
        userId = bundle.getString("userId");
        creditId = bundle.getString("creditId");
        serverCode = bundle.getString("serverCode");
        paramSku = bundle.getString("paramSku");
        paramWing = bundle.getString("paramWing");
        paramMoney = bundle.getString("paramMoney");
        efunLevel = bundle.getString("efunLevel");
        efunRole = bundle.getString("efunRole");
        remark = bundle.getString("remark");
        // The pay source defaults to "efun". When the channel setting is enabled, the channel's
        // own pay source replaces it unless that value is empty.
        String payfrom = "efun";
        if (AppUiConfiguration.getChannelEnable(this)) {
            payfrom = AppUiConfiguration.getChannelPayFrom(this);
            if (StringUtils.isEmpty(payfrom)) {
                payfrom = "efun";
            }
        }
        orderBean.setPayFrom(payfrom);
        orderBean.setUserId(userId);
        orderBean.setCreditId(creditId);
        orderBean.setServerCode(serverCode);
        orderBean.setSku(paramSku);
        orderBean.setEfunLevel(efunLevel);
        orderBean.setEfunRole(efunRole);
        orderBean.setRemark(remark);
        // Unlike the resource prefix in initView, the language is passed on here without
        // lowercasing.
        orderBean.setLanguage(Controls.instance().getAssignLanguage());
        EfunLogUtil.logI("userId: " + userId + "  creditId: " + creditId + "  serverCode: " + serverCode + "  paramSku:" + paramSku
                + "  level:" + efunLevel + "  role:" + efunRole + "  remark:" + remark + "  language  " + Controls.instance().getAssignLanguage());
        return orderBean;
    }

    @Override
    protected WebOrderBean initWebOrderBean() {
        // No web order is built, so this hook returns null.
        return null;
    }

    @Override
    protected void initPay() {
        // When no URL bean is available, neither pay URL is set here and the base class keeps
        // whatever it already holds.
        UrlBean urlBean = EfunDynamicUrl.getUrlBean(this);
        if (urlBean != null) {
            setPayPreferredUrl(urlBean.getEfunPayPreferredUrl());
            setPaySpareUrl(urlBean.getEfunPaySpareUrl());
        }
    }

}
