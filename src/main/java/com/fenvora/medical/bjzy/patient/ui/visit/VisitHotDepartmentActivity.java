/*
 * Lets the user choose and order up to six frequently used departments. onCreate wires a draggable
 * grid for the chosen departments and a plain grid for the others, then requestData loads both
 * sets from the server. The activity keeps hotList and initHotList; hotList is edited in place by
 * drag, delete and add actions, and the two adapters are refreshed from it. The edit button
 * switches both grids between a read-only mode and an edit mode. On leaving, saveHotDept compares
 * hotList with initHotList and posts the new order only if the two differ.
 */
package com.fenvora.medical.bjzy.patient.ui.visit;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.fenvora.medical.bjzy.patient.MyApplication;
import com.fenvora.medical.bjzy.patient.R;
import com.fenvora.medical.bjzy.patient.common.DragGridView;
import com.fenvora.medical.bjzy.patient.helper.UserHelper;
import com.fenvora.medical.bjzy.patient.model.DepartmentModel;
import com.fenvora.medical.bjzy.patient.network.BaseResponse;
import com.fenvora.medical.bjzy.patient.network.ExStringRequest;
import com.fenvora.medical.bjzy.patient.network.UserConf;
import com.fenvora.medical.bjzy.patient.network.visit.VisitHotDepartmentRequest;
import com.fenvora.medical.bjzy.patient.network.visit.VisitHotDepartmentResponse;
import com.fenvora.medical.bjzy.patient.network.visit.VisitUpdateHotDeptRequest;
import com.fenvora.medical.bjzy.patient.ui.BaseActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class VisitHotDepartmentActivity extends BaseActivity {
    /**
     * Intent action of the broadcast that saveHotDept sends after the server accepts a new
     * department order.
     */
    public static final String HotDeptBroadCastFlag = "com.hotdept.BroadCast";

    private Button editButton;
    private TextView hotTipView;
    private TextView addTipView;
    private DragGridView hotGridView;
    private GridView addGridView;
    private HotGridAdapter hotAdapter;
    private AddGridAdapter addAdapter;
    /**
     * Six color resources, picked by grid position in HotGridAdapter.getView, so each of the up to
     * six slots gets its own color.
     */
    private Integer[] deptColors;
    private RequestQueue mQueue;
    /**
     * Working order of the chosen departments; the drag, delete and add handlers change it, and it
     * is copied into hotAdapter after each change.
     */
    private List<DepartmentModel> hotList = new ArrayList<>();//热门科室集合
    /**
     * Department list from the first successful load, used only as the baseline for change
     * detection; it stays null until that load succeeds, and saveHotDept then does nothing.
     */
    private List<DepartmentModel> initHotList;
    /**
     * Read by both adapters on every getView, so a toggle only takes effect after
     * notifyDataSetChanged re-renders the rows.
     */
    private boolean isEditType = false;//是否是编辑状态

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_visit_hot_dept);

        deptColors = new Integer[]{
                R.color.dept_color_1, R.color.dept_color_2, R.color.dept_color_3,
                R.color.dept_color_4, R.color.dept_color_5, R.color.dept_color_6};

        hotGridView = (DragGridView) findViewById(R.id.hot_depart);
        hotAdapter = new HotGridAdapter(this, R.layout.visit_dept_grid_item);
        hotGridView.setAdapter(hotAdapter);
        // A value of 50000 outside edit mode versus 500 in edit mode; the edit toggle switches
        // between these two values.
        hotGridView.setDragResponseMS(50000);
        hotGridView.setOnChangeListener(new DragGridView.OnChanageListener() {
            @Override
            public void onChange(int from, int to) {
                // Moves the item at from to index to and shifts the ones between by one; for
                // example, from 1 to 3 on [A,B,C,D] gives [A,C,D,B].
                DepartmentModel temp = hotList.get(from);  //获取起点的数据

                if (from < to) {
                    for (int i = from; i < to; i++) {
                        Collections.swap(hotList, i, i + 1);  //向后拉动其他数据
                    }
                } else if (from > to) {
                    for (int i = from; i > to; i--) {
                        Collections.swap(hotList, i, i - 1);  //向前拉动其他数据
                    }
                }
                hotList.set(to, temp);//将起点的数据,放到终点位置

                // The adapter keeps its own item list, so it is refilled from hotList instead of
                // being reordered in place.
                hotAdapter.clear();
                hotAdapter.addAll(hotList);
                hotAdapter.notifyDataSetChanged();
            }
        });

        addGridView = (GridView) findViewById(R.id.add_dept_grid);
        addAdapter = new AddGridAdapter(this, R.layout.visit_dept_grid_item);
        addGridView.setAdapter(addAdapter);

        editButton = (Button) findViewById(R.id.edit_btn);
        hotTipView = (TextView) findViewById(R.id.hot_tip);
        addTipView = (TextView) findViewById(R.id.add_tip);
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In edit mode the hot grid is enabled, tips and delete buttons show, and names in
                // the lower grid become clickable.
                isEditType = !isEditType;
                editButton.setText(isEditType ? "完成" : "编辑");
                hotTipView.setVisibility(isEditType ? View.VISIBLE : View.GONE);
                addTipView.setVisibility(isEditType ? View.VISIBLE : View.GONE);
                hotGridView.setEnabled(isEditType);
                hotGridView.setDragResponseMS(isEditType ? 500 : 50000);
                // Both grids are redrawn so their getView methods pick up the new isEditType
                // value.
                hotAdapter.notifyDataSetChanged();
                addAdapter.notifyDataSetChanged();
            }
        });

        mQueue = MyApplication.getInstance().getRequestQueue();
        requestData();
    }

    private void requestData() {
        this.showProgress();

        VisitHotDepartmentRequest requestDto = new VisitHotDepartmentRequest();
        // The user id is only added when someone is logged in; otherwise the request goes out
        // without it.
        if (UserHelper.getInstance().getIsLogedIn())
            requestDto.setUserid(UserHelper.getInstance().getUserModel().getUserid());

        ExStringRequest request = new ExStringRequest(Request.Method.POST,
                UserConf.VisitCommonDepartUrl, new Gson().toJson(requestDto),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String content) {
                        dissProgress();
                        VisitHotDepartmentResponse response
                                = VisitHotDepartmentResponse.fromJson(content);
                        // A response that is not a success is ignored, so the grids keep whatever
                        // they showed before.
                        if (response.getStatus() == BaseResponse.ResponseStatus.ResponseSuccess.ordinal()) {
                            List<DepartmentModel> topList = response.getData().getCommonDepart();
                            List<DepartmentModel> botmList = response.getData().getNotCommonDepart();

                            // Keeps at most six departments, which matches the six entries of
                            // deptColors.
                            if (topList.size() > 6)
                                topList = topList.subList(0, 6);//只取前6个科室

                            // hotList gets its own copy of these items, so later drag, delete and
                            // add actions leave initHotList unchanged for the comparison in
                            // saveHotDept.
                            initHotList = topList;//第一次服务器返回的科室集合
                            hotList.clear();
                            hotList.addAll(topList);
                            hotAdapter.clear();
                            hotAdapter.addAll(hotList);
                            hotAdapter.notifyDataSetChanged();

                            addAdapter.clear();
                            addAdapter.addAll(botmList);
                            addAdapter.notifyDataSetChanged();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dissProgress();
            }
        });
        mQueue.add(request);
    }

    private void saveHotDept()//保存科室
    {
        // Nothing was ever loaded, so there is no baseline and nothing is saved.
        if (initHotList == null)
            return;

        boolean isChange = false;
        // A change is any difference in length or in department id at the same index; for example,
        // baseline [1,2,3] against [1,3,2] counts as changed, and the same ids in the same order
        // do not.
        if (initHotList.size() == hotList.size()) {
            for (int i = 0; i < initHotList.size(); i++) {
                if (!initHotList.get(i).getDepartId().equals(hotList.get(i).getDepartId())) {
                    isChange = true;
                    break;
                }
            }
        } else
            isChange = true;

        if (isChange) {
            VisitUpdateHotDeptRequest requestDto = new VisitUpdateHotDeptRequest();
            requestDto.setUserid(UserHelper.getInstance().getUserModel().getUserid());
            // Joins ids in display order; [1,3,2] becomes "1,3,2", and an empty list yields an
            // empty string because the trailing comma is only removed when something was appended.
            StringBuffer deptIdsString = new StringBuffer();
            for (DepartmentModel model : hotList) {
                deptIdsString.append(model.getDepartId());
                deptIdsString.append(",");
            }
            if (deptIdsString.length() > 0)
                deptIdsString.deleteCharAt(deptIdsString.length() - 1);//去掉最后一个逗号

            requestDto.setDepartIds(deptIdsString.toString());

            ExStringRequest request = new ExStringRequest(Request.Method.POST,
                    UserConf.VisitSaveHotDepartUrl, new Gson().toJson(requestDto),
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String content) {
                            BaseResponse response = BaseResponse.fromJson(content);
                            if (response.getStatus() == BaseResponse.ResponseStatus.ResponseSuccess.ordinal()) {
                                // The broadcast and success toast come only after the server
                                // reports success; a failed status shows the server's status text
                                // instead.
                                sendBroadcast(new Intent().setAction(HotDeptBroadCastFlag));//发送广播
                                Toast.makeText(VisitHotDepartmentActivity.this, "修改常用科室成功", Toast.LENGTH_SHORT).show();
                            } else
                                Toast.makeText(VisitHotDepartmentActivity.this, response.getStatusInfo(), Toast.LENGTH_SHORT).show();
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Toast.makeText(VisitHotDepartmentActivity.this, getString(R.string.request_faild), Toast.LENGTH_SHORT).show();
                }
            });
            mQueue.add(request);
        }
    }

    @Override
    public void back(View view) {
        // Starts the save before leaving; the request is asynchronous, so its toast arrives after
        // the screen has begun closing.
        saveHotDept();//保存科室
        super.back(view);
    }

    @Override
    public void onBackPressed() {
        // The system back key takes the same save path as the on-screen back button.
        saveHotDept();//保存科室
        super.onBackPressed();
    }

    /**
     * Renders the chosen departments; each row shows the name on a position-based color plus a
     * delete button that only appears in edit mode.
     */
    class HotGridAdapter extends ArrayAdapter<DepartmentModel> {
        private Context context;
        private LayoutInflater inflater;
        private int mResource;

        public HotGridAdapter(Context context, int resource) {
            super(context, resource);
            this.context = context;
            this.mResource = resource;
            inflater = getLayoutInflater();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(mResource, null);
                holder.name = (TextView) convertView.findViewById(R.id.item_text);
                holder.deleteButton = (Button) convertView.findViewById(R.id.item_del);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final DepartmentModel model = getItem(position);
            holder.name.setText(model.getName());
            // Indexes deptColors by position, which relies on the hot grid holding no more than
            // six items, as kept by the cap in requestData and the count check in AddGridAdapter.
            holder.name.setBackgroundColor(context.getResources().getColor(deptColors[position]));
            holder.deleteButton.setVisibility(isEditType ? View.VISIBLE : View.GONE);

            // A new listener is set on every getView so that a recycled row acts on its current
            // model and not on an earlier one.
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes the item from both hotList and the adapter so the two stay in the
                    // same order, then moves it to the lower grid.
                    hotList.remove(model);
                    hotAdapter.remove(model);
                    hotAdapter.notifyDataSetChanged();

                    addAdapter.add(model);
                    addAdapter.notifyDataSetChanged();
                }
            });

            return convertView;
        }

        class ViewHolder {
            TextView name;
            Button deleteButton;
        }
    }

    /**
     * Renders the departments that are not chosen; in edit mode a tap on a name moves that
     * department into the hot grid.
     */
    class AddGridAdapter extends ArrayAdapter<DepartmentModel> {
        private Context context;
        private LayoutInflater inflater;
        private int mResource;

        public AddGridAdapter(Context context, int resource) {
            super(context, resource);
            this.context = context;
            this.mResource = resource;
            inflater = getLayoutInflater();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(mResource, null);
                holder.name = (TextView) convertView.findViewById(R.id.item_text);
                holder.deleteButton = (Button) convertView.findViewById(R.id.item_del);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final DepartmentModel model = getItem(position);
            holder.name.setText(model.getName());

            // Outside edit mode the listener is cleared, so a recycled row cannot keep a tap
            // handler from edit mode.
            if (isEditType)
                holder.name.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Adds only while fewer than six are chosen; at six, the user is asked to
                        // delete one first and nothing moves.
                        if (hotAdapter.getCount() < 6)//判断个数
                        {
                            hotList.add(model);
                            hotAdapter.add(model);
                            hotAdapter.notifyDataSetChanged();

                            addAdapter.remove(model);
                            addAdapter.notifyDataSetChanged();
                        } else
                            Toast.makeText(VisitHotDepartmentActivity.this,
                                    "请先删除部分科室再添加", Toast.LENGTH_LONG).show();
                    }
                });
            else
                holder.name.setOnClickListener(null);

            return convertView;
        }

        class ViewHolder {
            TextView name;
            Button deleteButton;
        }
    }
}
