/*
 * Shows the current user's collected videos in a three-column grid with pull-to-refresh. initData
 * creates the item list, shares that same list with the adapter and asks for page mPage. MyHandle
 * parses each JSON response into HomeVideoListInfo objects, appends them to the shared list and
 * notifies the adapter. A refresh resets the page to 1, empties the list and requests again, so
 * the adapter is told of the clear before new items arrive.
 */
package com.kd8341.microshipping.activity;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.kd8341.microshipping.R;
import com.kd8341.microshipping.adapter.MyCollectVideoAdapter;
import com.kd8341.microshipping.component.HttpHandle;
import com.kd8341.microshipping.model.AnswerInfo;
import com.kd8341.microshipping.model.HomeVideoListInfo;
import com.kd8341.microshipping.util.Global;
import com.kd8341.microshipping.util.LogUtils;
import com.kd8341.microshipping.util.Urls;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import newx.component.net.HttpRequest;
import newx.component.net.Result;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyCollectActivity extends BasicActivity {
    private RecyclerView mRecycleView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private List<HomeVideoListInfo> mHomeVideoListInfoList;
    /**
     * One handler serves every request from this screen, so all responses arrive in MyHandle.
     */
    private HttpHandle mHandle=new MyHandle();
    private  int mPage=1;
    /**
     * Turns false only when a response leaves the list empty; getDataFromNet then sends nothing
     * until a refresh sets it back to true.
     */
    private boolean needRequest=true;
    private MyCollectVideoAdapter mAdapter;
    /**
     * The layout resource is chosen here through the mLayoutResID field inherited from
     * BasicActivity.
     */
    public MyCollectActivity(){
        mLayoutResID= R.layout.activity_my_collect;
    }
    @Override
    public void initView() {
        mRecycleView= (RecyclerView) findViewById(R.id.mRecycleView);
        mRecycleView.setLayoutManager(new GridLayoutManager(this,3));
        mSwipeRefreshLayout= (SwipeRefreshLayout) findViewById(R.id.mSwipeRefreshLayout);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.pale_red);
        mSwipeRefreshLayout.setOnRefreshListener(new MyRefreshListener());
    }

    @Override
    public void initObserver() {

    }

    @Override
    public void initIntent() {

    }

    @Override
    public void initData() {
        mHomeVideoListInfoList=new ArrayList<>();
        // The adapter keeps this same list, so later adds and clears made here show up after each
        // notify call.
        mAdapter=new MyCollectVideoAdapter(this,mHomeVideoListInfoList);
        mRecycleView.setAdapter(mAdapter);
        getDataFromNet(needRequest);


    }

    @Override
    public void saveData() {

    }

    /**
     * Requests one page of ten items for mPage with the logged-in user's access token; the result
     * is delivered to mHandle.
     */
    private void  getDataFromNet(boolean needRequest){
        if(needRequest){
            Map<String,Object> map=new HashMap<>();
                    map.put("access-token", Global.user.accessToken);
                    map.put("page", mPage + "");
                    map.put("per-page", "10" + "");
            HttpRequest.getInstance().get(this, Urls.myCollect,map, AnswerInfo.class, mHandle, false);
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
    }

    class MyRefreshListener implements  SwipeRefreshLayout.OnRefreshListener{

        @Override
        public void onRefresh() {
            mSwipeRefreshLayout.setRefreshing(true);
            mPage=1;
            // Clearing and notifying before the request keeps the grid from showing stale rows
            // while the page count restarts at 1.
            mHomeVideoListInfoList.clear();
            mAdapter.notifyDataSetChanged();
            needRequest=true;
            getDataFromNet(needRequest);
        }
    }

    class MyHandle extends HttpHandle{
        @Override
        public void onRequestFinish(Result result) {
            super.onRequestFinish(result);
            LogUtils.i(result.json);
            try{
                // The response body is expected to be a JSON array; each element wraps the video
                // under videoId, with the poster in user and profile details in info.
                JSONArray jsonArray=new JSONArray(result.json);
                JSONObject itemObject=null;
                for(int i=0;i<jsonArray.length();i++){
                    itemObject=jsonArray.getJSONObject(i);
                    itemObject=itemObject.getJSONObject("videoId");
                  HomeVideoListInfo  info=new HomeVideoListInfo();
                    info.setId(itemObject.getInt("id"));
                    JSONObject user=itemObject.getJSONObject("user");
                    info.setName(user.getString("name"));
                    info.setHead(user.getString("head"));
                    JSONObject jsonInfo=itemObject.getJSONObject("info");
                    info.nickName = jsonInfo.getString("nickname");
                    info.gender = jsonInfo.getInt("gender");
                    info.background = jsonInfo.getString("background");
                    info.userPost = jsonInfo.getString("userPost");
                    info.setSummary(jsonInfo.getString("summary"));
                   info.setUserId(itemObject.getInt("userId"));
                   info.setContent(itemObject.getString("content"));
                    info.setConcern(itemObject.getString("concern"));
                    info.setCollect(itemObject.getString("collect"));
                     info.setImgWidth(itemObject.getString("imgWidth"));
                    info.setImgHeight(itemObject.getString("imgHeight"));
                    info.setFileImg(itemObject.getString("fileImg"));
                    info.setPlayTimes(itemObject.getString("playTimes"));
                    info.setFilePath(itemObject.getString("filePath"));
                    info.setCreateTime(itemObject.getString("createTime"));
                    ArrayList<String> list = new ArrayList<>();
                    // Image paths are copied into a plain list of strings; an empty array gives an
                    // empty list.
                    JSONArray jsonArrayWithImage = itemObject.getJSONArray("imgPath");
                    for (int k = 0; k < jsonArrayWithImage.length(); k++) {
                        list.add(jsonArrayWithImage.getString(k));
                    }
                    info.images = list;
                    mHomeVideoListInfoList.add(info);
                }
                mAdapter.notifyDataSetChanged();
                // The size checked is that of the whole accumulated list, so the page advances
                // whenever any item is held: for example, 4 items after page 1 moves mPage to 2.
                if(mHomeVideoListInfoList.size()>0){
                    mPage++;
                }else {
                    needRequest=false;
                }

            }catch(Exception e){

                // A missing key or malformed body ends parsing here; items added before the
                // failure stay in the list and the page is not advanced.
                LogUtils.d(e.toString());
            }
            // Runs after both a successful parse and a parse failure, so the refresh spinner stops
            // either way.
            mSwipeRefreshLayout.setRefreshing(false);
        }

        @Override
        public void onNoResponse(Result result) {
            super.onNoResponse(result);
            LogUtils.e("onNoResponse");
            // With no response, the list and page stay as they were; only the spinner is stopped.
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }
}
