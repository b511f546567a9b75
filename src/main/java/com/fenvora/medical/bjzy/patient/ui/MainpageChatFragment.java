/*
 * Shows up to four chat groups in a grid on the home page and opens a group chat when one is
 * tapped. requestData sorts the user's joined groups by message count, and getData copies the
 * first four into data_list. If fewer than four result, a background thread fetches public groups
 * from the server and posts them to the handler, which appends them on the main thread. data_list
 * is the list the SimpleAdapter was built on, so every change to it is followed by
 * notifyDataSetChanged. onActivityCreated creates the adapter before the first requestData, and
 * refreshPage repeats the same sequence later.
 */
package com.fenvora.medical.bjzy.patient.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.SimpleAdapter;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMCursorResult;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupInfo;
import com.easemob.chat.EMGroupManager;
import com.easemob.exceptions.EaseMobException;
import com.fenvora.medical.bjzy.patient.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainpageChatFragment extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener {

    private GridView gridView;
    private SimpleAdapter sim_adapter;
    /**
     * Each entry is a map with keys image, text, groupId and groupName. The adapter binds only
     * image and text. groupId drives the handler's duplicate check, and onItemClick reads groupId
     * and groupName.
     */
    private List<Map<String, Object>> data_list;
    private Button moreButton;

    /**
     * Joined groups in descending message-count order, replaced on every requestData; getData
     * reads its first four.
     */
    protected List<EMGroup> grouplist;

    /**
     * Values of Message.what that the handler switches on.
     */
    private final int Sync_Private_Group = 0;
    private final int Sync_Public_Group = 1;

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case Sync_Private_Group:
                    requestData();
                    break;

                case Sync_Public_Group:
                    // The fetched public groups join the list here, on the main thread. Groups
                    // already in the list count toward the limit of four and are not added again.
                    for (Map<String, Object> map : (List<Map<String, Object>>) msg.obj) {
                        boolean listed = false;
                        for (Map<String, Object> item : data_list) {
                            // Every entry holds a groupId, whether getData or the loader thread
                            // built it, so this lookup does not meet a missing key.
                            listed |= item.get("groupId").equals(map.get("groupId"));
                        }
                        if (!listed && data_list.size() < 4) {
                            data_list.add(map);
                        }
                    }
                    sim_adapter.notifyDataSetChanged();
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_mainpage_chat, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // getView is non-null here because onCreateView returned the inflated layout.
        gridView = (GridView) getView().findViewById(R.id.mainpage_chat_grid);
        gridView.setOnItemClickListener(this);

        moreButton = (Button) getView().findViewById(R.id.btn_more_chat);
        moreButton.setOnClickListener(this);

        data_list = new ArrayList<Map<String, Object>>();
        String[] from = {"image","text"};
        // The adapter keeps a reference to data_list rather than a copy. getData and the handler
        // therefore clear and add in place, and data_list must not be reassigned.
        sim_adapter = new SimpleAdapter(getActivity(), data_list, R.layout.gridview_item,
                                        from, new int[]{R.id.image, R.id.text});
        gridView.setAdapter(sim_adapter);

        requestData();
    }

    private void requestData() {
        // Order matters: sort first, then rebuild data_list from the sorted list, then notify so
        // the grid redraws before any public groups arrive.
        grouplist = getSortGroups();
        getData();
        sim_adapter.notifyDataSetChanged();

        // Four matches the cap in getData and in the handler that appends public groups. With
        // two own groups, up to two public groups are appended.
        if (data_list.size() < 4) {
            loadAndShowPublicGroup();
        }
    }

    /**
     * 按会话消息数量从多到少排序
     */
    public List<EMGroup> getSortGroups() {
        List<EMGroup> grouplist = new ArrayList<EMGroup>();
        grouplist.addAll(EMGroupManager.getInstance().getAllGroups());
        // Sorts in descending order of total message count. With 12 messages for group1 and 5 for
        // group2, 5 - 12 = -7, so group1 comes first.
        Collections.sort(grouplist, new Comparator<EMGroup>() {

            @Override
            public int compare(EMGroup group1, EMGroup group2) {

                EMConversation conversation1 = EMChatManager.getInstance().getConversation(group1.getGroupId());
                EMConversation conversation2 = EMChatManager.getInstance().getConversation(group2.getGroupId());

                return conversation2.getAllMsgCount() - conversation1.getAllMsgCount();
            }

        });

        return grouplist;
    }

    /**
     * Clears data_list and adds one entry for each of the first min(4, groups) sorted groups. With
     * 6 groups count is 4; with 2 it is 2; with none the list stays empty, and requestData then
     * asks for public groups to fill all four cells.
     */
    public  List<Map<String, Object>> getData() {

        data_list.clear();
        int count = 4;
        if (grouplist.size() <= count) {
            count = grouplist.size();
        }

        for(int i = 0; i < count; i++){
            EMGroup group = grouplist.get(i);
            Map<String, Object> map = new HashMap<String, Object>();
            // The cell shows getName, while getGroupName is kept under groupName for the chat
            // screen.
            map.put("image", R.drawable.group_icon);
            map.put("text", group.getName());
            map.put("groupId", group.getGroupId());
            map.put("groupName", group.getGroupName());
            data_list.add(map);
        }

        return data_list;
    }

    /**
     * 加载公开群组
     *
     */
    private void loadAndShowPublicGroup() {
        new Thread(new Runnable() {
            public void run() {
                try {
                    // Requests up to 20 public groups with a null cursor. The handler keeps only
                    // as many as fill the grid to four.
                    EMCursorResult<EMGroupInfo> result = EMGroupManager.getInstance().getPublicGroupsFromServer(20, null);
                    List<EMGroupInfo> returnGroups = result.getData();
                    // An empty result posts no message, so the grid keeps only the user's own
                    // groups. The entries are built here and handed to the main thread, which
                    // alone changes the adapter's list.
                    if(returnGroups.size() > 0){
                        List<Map<String, Object>> publicGroups = new ArrayList<Map<String, Object>>();
                        for (EMGroupInfo emGroupInfo : returnGroups) {
                            Map<String, Object> map = new HashMap<String, Object>();
                            map.put("image", R.drawable.group_icon);
                            map.put("text", emGroupInfo.getGroupName());
                            map.put("groupId", emGroupInfo.getGroupId());
                            map.put("groupName", emGroupInfo.getGroupName());
                            publicGroups.add(map);
                        }

                        Message msg = new Message();
                        msg.what = Sync_Public_Group;
                        msg.obj = publicGroups;
                        handler.sendMessage(msg);
                    }
                } catch (EaseMobException e) {
                    // On failure the grid keeps only the user's own groups, and nothing is
                    // retried.
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Ignores positions beyond the list, so a click cannot index past data_list.
        if (data_list.size() > i) {
            Map<String, Object> map = data_list.get(i);
            //进入聊天页面
            Intent intent = new Intent(getActivity(), ChatActivity.class);
            intent.putExtra("chatType", 2);
            intent.putExtra("userId", map.get("groupId").toString());
            intent.putExtra("groupName", map.get("groupName").toString());
            startActivity(intent);
        }
    }

    @Override
    public void onClick(View v) {

        // The more button opens the full chat list.
        Intent intent = new Intent(getActivity(), ChatListActivity.class);
        startActivity(intent);

    }

    /**
     * Called by the parent's pull-to-refresh. It rebuilds from local groups and refetches public
     * groups if fewer than four remain. It needs onActivityCreated to have run, because
     * requestData uses sim_adapter.
     */
    public void refreshPage() {
        requestData();
    }
}
