/*
 * Lists users from the search-user endpoint in a paged, swipe-to-refresh list and opens a user's
 * profile on tap. It works in two modes chosen by searchFlag: plain browsing pages with mPage and
 * stops with needNet, and filtered search pages with searchPage and stops with needLoadMore.
 * searchUser saves the filter values so the next bottom reach can repeat them, and
 * checkSearchStatus compares new filters with the saved ones to restart from page 1. Each request
 * stores its tag in mUserTag, and MyHandle drops any reply whose tag differs.
 */
package com.kd8341.microshipping.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.kd8341.microshipping.PaoNanApplication;
import com.kd8341.microshipping.R;
import com.kd8341.microshipping.activity.PersonalInfoActivity;
import com.kd8341.microshipping.adapter.UserAdapter;
import com.kd8341.microshipping.component.HttpHandle;
import com.kd8341.microshipping.model.AnswerInfo;
import com.kd8341.microshipping.model.HomeVideoListInfo;
import com.kd8341.microshipping.util.Global;
import com.kd8341.microshipping.util.LogUtils;
import com.kd8341.microshipping.util.Urls;
import com.kd8341.microshipping.widget.OnRcvScrollListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import newx.component.net.HttpRequest;
import newx.component.net.Result;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserFragment extends BasicFragment implements UserAdapter.OnItemClickListener {

    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ImageView iv_noData;
    private List<HomeVideoListInfo> mHomeVideoListInfoList;
    private UserAdapter mAdapter;
    private String mKeyword;
    /**
     * Page for search mode; set back to 1 whenever the filters change.
     */
    private int searchPage = 1;
    private int mType = 0;
    /**
     * Browse mode stops asking once a reply leaves the list empty; a swipe refresh sets it back to
     * true.
     */
    private boolean needNet = true;
    private String mGenders;
    private String mProvinceId;
    /**
     * Lets the first search reply clear the browse items shown before it.
     */
    private boolean isFirstSearch = true;
    private int firstSearchTag = 0;
    private boolean isSameSearch = true;
    /**
     * Set by searchUser; once true, bottom reaches repeat the saved search and swipe refresh is
     * turned off.
     */
    private boolean searchFlag = false;
    private String mCityId;
    private String mRegionsId;
    /**
     * Search mode stops asking once a reply leaves the list empty.
     */
    private boolean needLoadMore = true;
    /**
     * Tag of the latest list request; replies to earlier ones (the same page asked for again by
     * another bottom reach) are dropped.
     */
    private String mUserTag;

    @Override
    protected void initBundle() {

    }

    @Override
    protected View initView() {
        View v = View.inflate(mActivity, R.layout.fragment_user, null);
        mRecyclerView = (RecyclerView) v.findViewById(R.id.rec_view);
        iv_noData = (ImageView) v.findViewById(R.id.iv_noData);
        mSwipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.mSwipeRefreshLayout);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.pale_red);
        mSwipeRefreshLayout.setOnRefreshListener(new MyRefreshListener());
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false));
        return v;
    }

    @Override
    protected void initData() {
        mHomeVideoListInfoList = new ArrayList<>();
        mAdapter = new UserAdapter(mActivity, mHomeVideoListInfoList);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(this);
        // Loads the first browse page as soon as the list is set up.
        getUserList(needNet);
        mRecyclerView.addOnScrollListener(new OnRcvScrollListener() {
            @Override
            public void onBottom() {
                super.onBottom();
                // In browse mode this asks for page mPage; in search mode it repeats the saved
                // filters at searchPage.
                if (!searchFlag) {
                    mType = 1;
                    getUserList(needNet);
                } else {
                    searchUser(mKeyword,mGenders,mProvinceId, mCityId, mRegionsId, searchFlag, needLoadMore);
                }
            }
        });
    }

    /**
     * Page for browse mode; advances after each reply that leaves the list non-empty.
     */
    private int mPage = 1;

    class MyRefreshListener implements SwipeRefreshLayout.OnRefreshListener {

        @Override
        public void onRefresh() {
            // Refresh only reloads browse mode from page 1. In search mode it turns the refresh
            // control off, so a search cannot be refreshed by swipe.
            if (!searchFlag) {
                mHomeVideoListInfoList.clear();
                mAdapter.notifyDataSetChanged();
                mPage = 1;
                needNet = true;
                getUserList(needNet);
            } else {
                mSwipeRefreshLayout.setEnabled(false);
            }
        }
    }

    /**
     * Sends nothing when flag is false; the reply's tag replaces mUserTag, so replies to earlier
     * requests are ignored.
     */
    public void getUserList(boolean flag) {
        if (flag) {
            Map<String, Object> map = new HashMap<>();
            map.put("access-token", Global.user.accessToken);
            map.put("page", mPage + "");
            map.put("per-page", 10 + "");
            mUserTag = HttpRequest.getInstance().get(mActivity, Urls.search_user, map, AnswerInfo.class, mHandle, false);
        }
    }

    /**
     * Sends the keyword and gender along with the browse page mPage.
     */
    public void getUserList(String keyword, int gender) {
        Map<String, Object> map = new HashMap<>();
        map.put("access-token", Global.user.accessToken);
        map.put("page", mPage + "");
        map.put("per-page", 10 + "");
        map.put("keyword", keyword);
        map.put("gender", gender + "");
        mUserTag = HttpRequest.getInstance().get(mActivity, Urls.search_user, map, AnswerInfo.class, mHandle, false);
    }

    /**
     * Sends nothing when loadMore is false. Otherwise it saves these filters for later bottom
     * reaches, so the next call with the same values is treated as the same search and goes on
     * from searchPage.
     */
    public void searchUser(String keyword, String genders,String provinceId, String cityId, String regionsId, boolean isSerarch, boolean loadMore) {
        mSwipeRefreshLayout.setEnabled(false);
        LogUtils.d("needLoadMore-------->"+needLoadMore);
        needLoadMore = loadMore;
        if (needLoadMore) {//判断是否可以加载数据
            // On the first search the saved fields are still null, so the compare fails and paging
            // starts from 1.
            isSameSearch = checkSearchStatus(keyword, genders, provinceId, cityId, regionsId, isSerarch);//判断本次的搜索和上一次的搜索是否是同一个
            if (!isSameSearch) {//如果搜索不是同一个的话，将页码变为1
                searchPage = 1;

            }
            searchFlag = isSerarch;//保存搜索标志
            mKeyword = keyword;//保存搜索的名字
            mGenders = genders;//保存搜索的性别
            mProvinceId = provinceId;//保存搜索的省份
            mRegionsId=regionsId;
            mCityId=cityId;
            Map<String, Object> map = new HashMap<>();
            map.put("access-token", Global.user.accessToken);
            map.put("page", searchPage + "");
            map.put("per-page", 10 + "");
            // keyword must not be null; an empty keyword is not sent.
            if (!keyword.equals("")) {
                map.put("keyword", keyword);
            }

            LogUtils.d("上传的性别--->"+genders);
            LogUtils.d("上传的省--->"+provinceId);
            LogUtils.d("上传的市--->"+cityId);
            LogUtils.d("上传的区--->"+regionsId);
            // A gender of "-1" is not sent.
            if(!genders.equals("-1")){
                map.put("gender",genders);
            }
            // A value of "-1" or "1" leaves that area out. Example: provinceId "1", cityId "5",
            // regionsId "-1" sends only cityId. None of the three may be null.
            if (!provinceId.equals("-1")&&!provinceId.equals("1")) {//如果条件是全部就不传值
                map.put("provinceId", provinceId);
                LogUtils.d("通过1");
            }
            if (!cityId.equals("-1")&&!cityId.equals("1")) {
                map.put("cityId", cityId);
                LogUtils.d("通过2");
            }
            if (!regionsId.equals("-1")&&!regionsId.equals("1")) {
                map.put("regionsId", regionsId);
                LogUtils.d("通过3");
            }
            mUserTag = HttpRequest.getInstance().get(mActivity, Urls.search_user, map, AnswerInfo.class, mHandle, false);
        }
    }

    /**
     * Only empties the list and puts the browse page back to 1; it sends no request.
     */
    public void doSearch(String keyword, int genderValue) {
        mHomeVideoListInfoList.clear();
        mPage = 1;

    }

    class MyHandle extends HttpHandle {
        @Override
        public void onNoResponse(Result result) {
            super.onNoResponse(result);
        }

        @Override
        public void onRequestFinish(Result result) {
            super.onRequestFinish(result);
            LogUtils.d("测试" + result.json);
            // Drops a reply unless it belongs to the latest request.
            if (!result.tag.equals(mUserTag)) {
                return;
            }
            try {
                // Runs only on the first search reply, which removes the browse results shown
                // before it.
                if (searchFlag&&isFirstSearch) {//如果是已经搜索并且是第一次搜索的话，就将mHomeVideoListInfoList清空
                    isFirstSearch=false;
                    mHomeVideoListInfoList.clear();
                }
                // A changed search replaces the list instead of appending to it.
                if (!isSameSearch) {//如果搜索不是同一个的话，将页码变为1，清空原有数据
                    mHomeVideoListInfoList.clear();
                    searchPage = 1;
                }
                JSONArray jsonArray = new JSONArray(result.json);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    HomeVideoListInfo info = new HomeVideoListInfo();
                    info.nickName = jsonObject.getString("nickname");
                    info.setName(jsonObject.getString("nickname"));
                    info.verify_code = jsonObject.getInt("status");
                    info.setUserId(jsonObject.getInt("userId"));
                    info.setHead(jsonObject.getString("userhead"));

                    JSONObject courier = jsonObject.getJSONObject("courier");
                    info.hxid = courier.getString("hxid");
                    info.hxpwd = courier.getString("hxpwd");

                    info.setCollect(jsonObject.getString("collect"));
                    info.background = jsonObject.getString("background");
                    // The user id is stored again as a string for courierId, which onClick hands
                    // to the application.
                    info.courierId = jsonObject.getString("userId");

                    String summary = jsonObject.getString("summary");
                    // org.json returns the text "null" for a JSON null, so that text becomes an
                    // empty summary.
                    if (summary.equals("null")) {
                        info.setSummary("");
                    } else {
                        info.setSummary(summary);
                    }
                    info.setConcern(jsonObject.getString("concern"));
                    info.gender = jsonObject.getInt("gender");
                    mHomeVideoListInfoList.add(info);
                }
                mAdapter.notifyDataSetChanged();
                // The check is on the whole list, not on this reply: the page advances whenever
                // earlier items remain, and the stop flag is set only when the list is empty.
                if (mHomeVideoListInfoList.size() > 0) {
                    iv_noData.setVisibility(View.GONE);
                    if (!searchFlag) {
                        mPage++;
                    }
                    if (searchFlag) {//如果是搜索状态，就将页码加1
                        searchPage++;
                    }
                } else {
                    /**
                     * 如果是普通的查找用户，就判断needNet，如果是搜索状态的话，就判断needLoadMore
                     */
                    if (searchFlag) {
                        needLoadMore = false;
                    } else {
                        needNet = false;
                    }
                    iv_noData.setVisibility(View.VISIBLE);
                }

            } catch (Exception e) {
                LogUtils.e(e.toString());
            }
            // Outside the try block, so the refresh spinner stops even when parsing throws.
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    private HttpHandle mHandle = new MyHandle();

    @Override
    public void onClick(List<HomeVideoListInfo> homeVideoListInfoList, int position) {
        // Reads from the fragment's own list at the given position, not from the list passed in.
        HomeVideoListInfo info = mHomeVideoListInfoList.get(position);
        Intent intent = new Intent();
        intent.setClass(mActivity, PersonalInfoActivity.class);
        // Stores the courier id in a static field on the application before PersonalInfoActivity
        // opens.
        PaoNanApplication.courierId = info.courierId;
        Bundle bundle = new Bundle();
        bundle.putSerializable("VideoInfo", info);
        intent.putExtras(bundle);
        startActivity(intent);
    }


    /**
     * Returns true only when the keyword, gender, province, city and region all equal the saved
     * values. A saved field that is still null never matches, so the first search always counts as
     * a new one.
     */
    private boolean checkSearchStatus(String keyword, String genders, String provinceId, String cityId, String reginosId, boolean isSearch) {
        boolean isSame = false;
        if (keyword.equals(mKeyword)) {//判断搜索的名字是否相同
            if (genders.equals(mGenders)) {//判断性别是否相同
                if (provinceId.equals(mProvinceId)) {
                    if (provinceId.equals(mProvinceId)) {
                        if (cityId.equals(mCityId)) {
                            if (reginosId.equals(mRegionsId)) {
                                isSame = true;
                            }
                        }
                    }
                }
            }
        }
        return isSame;
    }
}
