/*
 * Shows one courier's posts in a three-column grid and loads them ten at a time. initBundle reads
 * the courier id and initView builds the grid. initData sends the first page request, then sets up
 * the list, the adapter and a bottom-of-list listener that asks for the next page. MyHandle parses
 * each reply into HomeVideoListInfo items and appends them, then either moves mPage on or, on an
 * empty page, clears isNeedRequest so no more requests go out. The first reply that parses without
 * error also posts a ReFreshEvent on the default EventBus.
 */
package com.kd8341.microshipping.fragment;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.kd8341.microshipping.R;
import com.kd8341.microshipping.adapter.PersonVideoAdapter;
import com.kd8341.microshipping.component.HttpHandle;
import com.kd8341.microshipping.eventbus.ReFreshEvent;
import com.kd8341.microshipping.model.CommentInfo;
import com.kd8341.microshipping.model.HomeVideoListInfo;
import com.kd8341.microshipping.util.Global;
import com.kd8341.microshipping.util.LogUtils;
import com.kd8341.microshipping.util.Urls;
import com.kd8341.microshipping.widget.OnRcvScrollListener;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import newx.component.net.HttpRequest;
import newx.component.net.Result;

import org.json.JSONArray;
import org.json.JSONObject;

public class VideoListFragment extends BasicFragment {
    /**
     * One handler serves every page request, and it reads and changes this fragment's paging
     * fields.
     */
    private HttpHandle mHandle=new MyHandle();
    private RecyclerView mRecycleView;

    /**
     * Next page to ask for, starting at 1; only the reply handler advances it.
     */
    private int mPage=1;
    /**
     * Built in initData and handed to the adapter; parsed items are appended here and nothing in
     * this class removes them.
     */
    private List<HomeVideoListInfo> mInfoList;
    private PersonVideoAdapter mAdapter;
    /**
     * Taken from the fragment arguments and sent with every page request.
     */
    private String courierId;
    /**
     * Tag of the latest page request; replies to earlier ones (the same page asked for again by
     * another bottom reach) are dropped.
     */
    private String mVideoListTag = null;
    @Override
    protected void initBundle() {
        // The fragment must have arguments set; a missing key gives null, and that null is then
        // sent as courierId.
        courierId = getArguments().getString("courierId");
        LogUtils.d("courierId---------->"+courierId);

    }

    @Override
    protected View initView() {
        View view = View.inflate(mActivity, R.layout.fragment_video_list, null);
        mRecycleView = (RecyclerView) view.findViewById(R.id.mRecycleView);

        mRecycleView.setLayoutManager(new GridLayoutManager(mActivity, 3));

        return view;
    }

    /**
     * Code carried by the ReFreshEvent that is posted once, after the first page is parsed.
     */
    private final int MOVE_CODE=1;
    /**
     * Stays true until a reply parses without error, so a failed first reply leaves the event for
     * a later reply.
     */
    private boolean isFirstLoad=true;
    /**
     * Cleared once a page comes back empty; after that, reaching the bottom sends nothing.
     */
    private boolean isNeedRequest=true;//是否要从网络解析数据的标志
    @Override
    protected void initData() {

        // Sends page 1 right away; its reply is appended to the mInfoList built just below.
        getDataFromNet(isNeedRequest);
        mInfoList=new ArrayList<>();

        mAdapter= new PersonVideoAdapter(mActivity,mInfoList);
        mRecycleView.setAdapter(mAdapter);
        // Each bottom reach re-sends the current mPage, which moves only when a reply is parsed.
        mRecycleView.addOnScrollListener(new OnRcvScrollListener() {
            @Override
            public void onBottom() {
                super.onBottom();
                getDataFromNet(isNeedRequest);
            }
        });
    }

    /**
     * 向服务器获取数据
     */
    private void getDataFromNet(boolean flag) {
        // With flag false nothing is sent and mVideoListTag keeps its last value.
        if(flag){
            Map<String, Object> map=new HashMap<>();
            // Global.user must be set, because its token is read on every request.
            map.put("access-token", Global.user.accessToken);
            map.put("page",""+mPage);
            // All values go as strings; the page size is fixed at 10.
            map.put("per-page","10");
            map.put("courierId",courierId);
            // The returned tag is kept for the reply check; MyHandle parses the body by hand as a
            // JSON array and does not use CommentInfo.
            mVideoListTag = HttpRequest.getInstance().get(mActivity, Urls.HOME_VIDEO_LIST,map, CommentInfo.class,mHandle,false);
        }
    }

    class MyHandle extends HttpHandle {
        @Override
        public void onNoResponse(Result result) {
            // Only logs; the paging state stays as it was, so the next bottom reach asks for the
            // same page.
            super.onNoResponse(result);
            LogUtils.d("onNoResponse");
        }

        @Override
        public void onRequestFinish(Result result) {
            super.onRequestFinish(result);
            if (!result.tag.equals(mVideoListTag)) {
                return;
            }
            // Size before this page, used after a parse error to tell whether any items were
            // added. For example, with 10 items held and a failure at the fourth new item, the
            // size is 13 > 10, so the adapter is refreshed and mPage advances.
            int before = mInfoList.size();
            try {
                // The body must be a top-level JSON array; any other shape throws here, nothing is
                // added and mPage stays, so the next bottom reach retries the page.
                JSONArray jsonArray=new JSONArray(result.json);
                LogUtils.i("视频列表数据----------->"+result.json);
                // Every key below is read with a getter that throws when absent, so one item
                // missing a field stops the rest of this page from being added; the items read
                // before it are still shown and the page counts as read.
                for (int i =0;i<jsonArray.length();i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    JSONObject videoIdObject = jsonObject;
                     HomeVideoListInfo videoListInfo =new HomeVideoListInfo();
                    videoListInfo.setId(videoIdObject.getInt("id"));
                    videoListInfo.type = jsonObject.getInt("type");
                    // Name and head come from the nested user object; nickname, gender,
                    // background, userPost and summary come from the nested info object.
                    JSONObject user = videoIdObject.getJSONObject("user");
                    videoListInfo.setName(user.getString("name"));
                    videoListInfo.setHead(user.getString("head"));
                    JSONObject info = videoIdObject.getJSONObject("info");
                    videoListInfo.nickName=info.getString("nickname");
                    videoListInfo.gender=info.getInt("gender");
                    videoListInfo.background=info.getString("background");
                    videoListInfo.userPost=info.getString("userPost");
                    videoListInfo.setSummary(info.getString("summary"));
                    videoListInfo.setUserId(videoIdObject.getInt("userId"));
                    videoListInfo.setContent(videoIdObject.getString("content"));
                    videoListInfo.setConcern(videoIdObject.getString("concern"));
                    videoListInfo.setCollect(videoIdObject.getString("collect"));
                    videoListInfo.setImgWidth(videoIdObject.getString("imgWidth"));
                    videoListInfo.setImgHeight(videoIdObject.getString("imgHeight"));
                    videoListInfo.setFileImg(videoIdObject.getString("fileImg"));
                    videoListInfo.setPlayTimes(videoIdObject.getString("playTimes"));
                    videoListInfo.setFilePath(videoIdObject.getString("filePath"));
                    videoListInfo.content=videoIdObject.getString("content");
                    videoListInfo.setCreateTime(videoIdObject.getString("createTime"));

                    // Only type 2 items read imgPath; other items get no image list here.
                    if(videoListInfo.type==2){

                        ArrayList<String> images = new ArrayList<>();
                        // optJSONArray yields null when imgPath is missing or is not an array, so
                        // such items keep images unset instead of throwing.
                        if ((videoIdObject.optJSONArray("imgPath")) != null) {
                            JSONArray imgPath = videoIdObject.getJSONArray("imgPath");
                            for (int k = 0; k < imgPath.length(); k++) {
                                String path = imgPath.getString(k);
                                images.add(path);
                            }
                            videoListInfo.images=images;
                        }
                    }


                    mInfoList.add(videoListInfo);
                }
                // Fires even when the first parsed page is empty, and fires only once because the
                // flag is cleared.
                if(isFirstLoad){
                    EventBus.getDefault().post(new ReFreshEvent(MOVE_CODE));
                    isFirstLoad=false;
                }
                mAdapter.notifyDataSetChanged();
                // Example: pages 1 and 2 bring 10 items each, leaving mPage at 3; page 3 returns
                // [], so isNeedRequest turns false and later bottom reaches send nothing.
                if (jsonArray.length()>0){
                    mPage++;
                }else if(jsonArray.length()==0){
                   isNeedRequest=false;
                }

            } catch (Exception e) {
                LogUtils.e(e.toString());
                // When no item was added, the list, page and flags stay as they were, so the same
                // page can be asked for again.
                if (mInfoList.size() > before) {
                    mAdapter.notifyDataSetChanged();
                    mPage++;
                }
            }
        }
    }



}
