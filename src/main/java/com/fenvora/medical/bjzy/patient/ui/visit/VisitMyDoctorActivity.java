/*
 * Shows the current user's doctors as a list. onCreate sets up the list and its adapter, then
 * requestData posts the user id and, on a success status, replaces all rows with the returned
 * models. DoctorAdapter fills each row with the doctor's name, a two-line description of
 * appointment room and time, and a photo loaded through the application's Volley image loader.
 */
package com.fenvora.medical.bjzy.patient.ui.visit;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.google.gson.Gson;
import com.fenvora.medical.bjzy.patient.MyApplication;
import com.fenvora.medical.bjzy.patient.R;
import com.fenvora.medical.bjzy.patient.helper.UserHelper;
import com.fenvora.medical.bjzy.patient.model.VisitDoctorModel;
import com.fenvora.medical.bjzy.patient.network.BaseResponse;
import com.fenvora.medical.bjzy.patient.network.ExStringRequest;
import com.fenvora.medical.bjzy.patient.network.UserConf;
import com.fenvora.medical.bjzy.patient.network.visit.VisitDoctorListResponse;
import com.fenvora.medical.bjzy.patient.network.visit.VisitMyDoctorListRequest;
import com.fenvora.medical.bjzy.patient.ui.BaseActivity;
import com.fenvora.medical.bjzy.patient.util.BitmapLruCache;

public class VisitMyDoctorActivity extends BaseActivity {
    private ListView docListView;
    private DoctorAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_visit_mydoctor);

        docListView = (ListView) findViewById(R.id.doc_list);
        adapter = new DoctorAdapter(this, R.layout.visit_mydoctor_item);
        docListView.setAdapter(adapter);
        docListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
        requestData();
    }

    /**
     * Shows progress until either callback runs, and both callbacks hide it. A failed status
     * toasts the server's text and keeps the old rows, and a network error toasts a generic
     * message.
     */
    public void requestData() {
        showProgress();

        VisitMyDoctorListRequest requestDto = new VisitMyDoctorListRequest();
        // The user id is read from the current user model with no login check.
        requestDto.setUserid(UserHelper.getInstance().getUserModel().getUserid());

        RequestQueue mQueue = MyApplication.getInstance().getRequestQueue();
        ExStringRequest request = new ExStringRequest(Request.Method.POST,
                UserConf.VisitMyDoctorListUrl, new Gson().toJson(requestDto),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String content) {
                        dissProgress();
                        VisitDoctorListResponse response = VisitDoctorListResponse.fromJson(content);
                        if (response.getStatus() != BaseResponse.ResponseStatus.ResponseSuccess.ordinal()) {
                            Toast.makeText(VisitMyDoctorActivity.this, response.getStatusInfo(), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // Clears the rows before adding, so each reload replaces the list and does
                        // not append to it.
                        adapter.clear();
                        adapter.addAll(response.getData());
                        adapter.notifyDataSetChanged();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dissProgress();
                Toast.makeText(VisitMyDoctorActivity.this, getString(R.string.request_faild), Toast.LENGTH_SHORT).show();
            }
        });
        mQueue.add(request);
    }

    private class DoctorAdapter extends ArrayAdapter<VisitDoctorModel> {
        private Context context;
        private LayoutInflater layoutInflater;
        private int mResource;

        public DoctorAdapter(Context context, int resource) {
            super(context, resource);
            this.context = context;
            mResource = resource;
            layoutInflater = getLayoutInflater();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = layoutInflater.inflate(mResource, null);
                holder.photo = (ImageView) convertView.findViewById(R.id.person_pic);
                holder.name = (TextView) convertView.findViewById(R.id.person_name);
                holder.description = (TextView) convertView.findViewById(R.id.person_description);
                convertView.setTag(holder);
            } else
                holder = (ViewHolder) convertView.getTag();

            VisitDoctorModel dataModel = getItem(position);

            // Turns the stored photo value into a full URL through UserConf before loading it.
            String imageString = UserConf.getFullImageUrl(dataModel.getPhoto());
            String departString = dataModel.getDepartName();
            String timeString = dataModel.getAppointTime();
            String periodString = dataModel.getPeriodTime();
            // A null department, time or period is shown as an empty string, so the labels always
            // appear even when data is missing.
            String departText = "预约诊室：" + (departString == null ? "" : departString);
            // Appointment time and period are joined with no separator between them.
            String timeText = "预约时间：" + (timeString == null ? "" : timeString)
                    + (periodString == null ? "" : periodString);

            holder.name.setText(dataModel.getName());
            holder.name.setTextSize(16.0f);
            // The department line and the time line are joined with a newline, so the description
            // shows them on two lines.
            holder.description.setText(departText + "\n" + timeText);
            try {
                ImageLoader imgloader = MyApplication.getInstance().getImageLoader();
                // The same drawable serves as the placeholder while loading and as the image when
                // loading fails.
                ImageLoader.ImageListener listener = ImageLoader.getImageListener(holder.photo,
                        R.drawable.ys_home_tx, R.drawable.ys_home_tx);
                // The loader fills holder.photo asynchronously through the listener, and any
                // exception thrown while starting the load is dropped so the row still renders.
                imgloader.get(imageString, listener);
            } catch (Exception ex) {
            }
            return convertView;
        }

        /**
         * Caches the row's views in the row's tag, so recycled rows skip repeated findViewById
         * calls.
         */
        class ViewHolder {
            ImageView photo;
            TextView name;
            TextView description;
        }
    }
}
