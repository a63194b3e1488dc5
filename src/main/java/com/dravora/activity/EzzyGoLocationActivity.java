/*
 * Offers address suggestions for a free-text search and returns the picked one to the caller. Each
 * edit of the address field sends an asynchronous tip query limited to one fixed city.
 * onGetInputtips replaces the contents of the list that the adapter shows. Tapping a row puts the
 * tip's name, plus latitude and longitude when the tip has a point, into a RESULT_OK intent and
 * closes the screen.
 */
package com.dravora.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.InputtipsQuery;
import com.amap.api.services.help.Tip;
import com.dravora.R;
import com.dravora.adapter.EzzyGoLocationAdapter;
import com.dravora.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class EzzyGoLocationActivity extends BaseActivity implements Inputtips.InputtipsListener {
    EditText addressEt;
    ListView mListView;

    /**
     * The same list instance is handed to the adapter in initData, so it is cleared and refilled
     * in place rather than replaced, and notifyDataSetChanged then redraws the rows.
     */
    List<Tip> list;
    EzzyGoLocationAdapter adapter;

    String city;
    Inputtips inputTips;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ezzygo_location);
        initView();
        initData();
        overridePendingTransition(R.anim.enter_righttoleft, R.anim.noanim);
    }

    private void initView() {
        addressEt = (EditText) findViewById(R.id.et_address);
        mListView = (ListView) findViewById(R.id.lv_address);
    }


    private void initData() {
        // Every query is bound to this city, and setCityLimit(true) keeps tips from other cities
        // out of the results.
        city = "北京";
        LogUtil.e("选择地址界面 城市-->" + city);
        addressEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A query is made on every keystroke. Each one builds a new Inputtips, and
                // whichever callback arrives last decides what the list shows.
                httpSearchData(String.valueOf(s));
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        list = new ArrayList<>();
        adapter = new EzzyGoLocationAdapter(list);
        mListView.setAdapter(adapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the same list the adapter draws from, so the row tapped and the
                // tip read here match.
                Tip tip = list.get(position);
                if (tip == null) return;
                addressEt.setText(tip.getName());

                Intent intent=new Intent();
                intent.putExtra("name",tip.getName());
                // Tips without a point return only the name. The caller then reads the missing
                // coordinates with its own default.
                if (tip.getPoint() != null) {
                    intent.putExtra("latitude",tip.getPoint().getLatitude());
                    intent.putExtra("longitude",tip.getPoint().getLongitude());
                }
                setResult(RESULT_OK,intent);
                finish();
            }
        });
    }

    private void httpSearchData(String searchContent) {
        // Clearing the field sends no query, so the previous suggestions stay on screen.
        if (!TextUtils.isEmpty(searchContent)) {
            InputtipsQuery inputquery = new InputtipsQuery(searchContent, city);
            inputquery.setCityLimit(true);//限制在当前城市
            inputTips = new Inputtips(this, inputquery);
            inputTips.setInputtipsListener(this);
            inputTips.requestInputtipsAsyn();
        }
    }

    @Override
    public void onGetInputtips(List<Tip> tipList, int i) {
        // The result code in the second argument is ignored. A null tip list leaves the current
        // rows untouched.
        if (tipList != null) {
            list.clear();
            list.addAll(tipList);
            adapter.notifyDataSetChanged();
        }
    }

}
