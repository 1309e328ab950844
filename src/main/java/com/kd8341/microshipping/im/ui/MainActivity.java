/*
 * Lists the ids of all Hyphenate conversations in a plain text list. initData creates an empty
 * adapter. onResume calls refresh, which reads every conversation from the chat manager and
 * replaces the list contents. When there are no conversations, the empty view is shown instead.
 */
package com.kd8341.microshipping.im.ui;

import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.kd8341.microshipping.R;
import com.kd8341.microshipping.activity.BasicActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 环信会话列表：列出环信保存的会话
 */
public class MainActivity extends BasicActivity {

    private ListView listView;
    private ArrayAdapter<String> adapter;

    public MainActivity() {
        // The layout id is set in the constructor, so it is already in place before any lifecycle
        // method of the base class runs.
        mLayoutResID = R.layout.activity_im_main;
    }

    @Override
    public void initView() {
        listView = (ListView) findViewById(R.id.list);
        // ListView shows this view instead of itself whenever the adapter has no items.
        listView.setEmptyView(findViewById(R.id.empty));
    }

    @Override
    public void initObserver() {

    }

    @Override
    public void initIntent() {

    }

    @Override
    public void initData() {
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on each resume, so conversations that arrived while the screen was away are shown
        // on return. It relies on initData having created the adapter.
        refresh();
    }

    /**
     * 刷新会话列表
     */
    public void refresh() {
        // Ids are collected first, so the adapter changes only once the SDK's collection has been
        // read in full.
        List<String> ids = new ArrayList<String>();
        for (EMConversation conversation : EMClient.getInstance().chatManager().getAllConversations().values()) {
            ids.add(conversation.conversationId());
        }
        // clear followed by addAll replaces the whole list, so a removed conversation disappears
        // and none are listed twice.
        adapter.clear();
        adapter.addAll(ids);
    }

    @Override
    public void saveData() {

    }
}
