/*
 * Shows the signed-in user's visit appointments in a list and opens a detail screen when a row is
 * tapped. onCreate connects the list to VisitListAdapter and then calls requestData. requestData
 * posts the user id as JSON through the shared Volley queue and, on success, replaces the
 * adapter's contents with the returned appointments. The click listener, the response callback and
 * the row rendering all share the adapter field, so the rows on screen follow the last successful
 * response. Any return from the detail screen calls requestData again, so changes made there
 * appear in the list.
 */
package com.fenvora.medical.bjzy.patient.ui.visit;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.fenvora.medical.bjzy.patient.MyApplication;
import com.fenvora.medical.bjzy.patient.R;
import com.fenvora.medical.bjzy.patient.helper.UserHelper;
import com.fenvora.medical.bjzy.patient.model.VisitAppointModel;
import com.fenvora.medical.bjzy.patient.network.ExStringRequest;
import com.fenvora.medical.bjzy.patient.network.UserConf;
import com.fenvora.medical.bjzy.patient.network.visit.VisitAppointListRequest;
import com.fenvora.medical.bjzy.patient.network.visit.VisitAppointListResponse;
import com.fenvora.medical.bjzy.patient.ui.BaseActivity;

public class VisitMyVisitListActivity extends BaseActivity {

    private ListView listView;
    private TextView emptyTextView;
    /**
     * Holds the appointments from the last successful load; the click listener reads rows from it
     * by position.
     */
    private ArrayAdapter<VisitAppointModel> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_visit_myvisit_list);

        // Its visibility is switched only after a successful load, so it stays as it was if a
        // request fails.
        this.emptyTextView = (TextView) this.findViewById(R.id.empty_text);

        listView = (ListView) this.findViewById(R.id.list);
        // VisitListAdapter.getView inflates each row from this layout resource.
        adapter = new VisitListAdapter(this, R.layout.visit_myvisit_list_item);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // The position indexes the adapter's current contents, so the ids passed on belong
                // to the row as it was last loaded.
                VisitAppointModel model = adapter.getItem(position);
                Intent intent = new Intent(VisitMyVisitListActivity.this, VisitDetailActivity.class);
                intent.putExtra("appointId", model.getAppointId());
                intent.putExtra("visitId", model.getVisitId());
                // onActivityResult does not check request code 1; any return from the detail
                // screen triggers a reload.
                startActivityForResult(intent, 1);
            }
        });

        requestData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode,resultCode,data);
        // Reloads whatever the result code or data, so edits or cancellations made on the detail
        // screen appear without a manual refresh.
        requestData();
    }

    /**
     * Shows the progress indicator and then posts the user id to the appointment list endpoint;
     * both callbacks hide the indicator, so each call pairs one showProgress with one
     * dissProgress.
     */
    public void requestData() {
        showProgress();
        VisitAppointListRequest requestDto = new VisitAppointListRequest();
        // Needs a loaded user model, because its id is read directly.
        requestDto.setUserid(UserHelper.getInstance().getUserModel().getUserid());

        RequestQueue mQueue = MyApplication.getInstance().getRequestQueue();
        ExStringRequest request = new ExStringRequest(Request.Method.POST, UserConf.VisitAppointListUrl, new Gson().toJson(requestDto),
                new Response.Listener<String>() {
                    @SuppressLint("NewApi")
                    @Override
                    public void onResponse(String content) {
                        dissProgress();
                        VisitAppointListResponse response = VisitAppointListResponse.fromJson(content);
                        // Clearing first stops a reload from stacking a second copy of the
                        // previous rows.
                        adapter.clear();
                        adapter.addAll(response.getData());
                        adapter.notifyDataSetChanged();

                        // Zero appointments shows the empty message; a response with 3 items gives
                        // a count of 3 and hides it.
                        emptyTextView.setVisibility(adapter.getCount() > 0 ? View.GONE : View.VISIBLE);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On failure only the indicator is hidden; the list keeps the rows from
                        // the last successful load.
                        dissProgress();
                    }
                }
        );
        mQueue.add(request);
    }

    /**
     * Renders one appointment per row with the view-holder pattern: a new row view has its six
     * text views looked up once and stored as its tag, and recycled views reuse that holder.
     */
    class VisitListAdapter extends ArrayAdapter<VisitAppointModel> {

        private int mResource;
        private LayoutInflater inflater;
        private Context context;

        public VisitListAdapter(Context context, int resource) {
            super(context, resource);
            this.context = context;
            this.mResource = resource;
            // getLayoutInflater here is the enclosing activity's method, because ArrayAdapter has
            // none of its own.
            inflater = getLayoutInflater();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(mResource, null);
                holder.visitName = (TextView) convertView.findViewById(R.id.visit_name);
                holder.visitType = (TextView) convertView.findViewById(R.id.visit_type);
                holder.visitTime = (TextView) convertView.findViewById(R.id.visit_time);
                holder.docName = (TextView) convertView.findViewById(R.id.person_name);
                holder.docTitle = (TextView) convertView.findViewById(R.id.person_title);
                holder.docDescription = (TextView) convertView.findViewById(R.id.person_description);
                convertView.setTag(holder);
            } else {
                // A recycled view already carries the holder that was attached when it was first
                // inflated.
                holder = (ViewHolder) convertView.getTag();
            }

            VisitAppointModel model = getItem(position);
            holder.visitType.setText(model.getStateString());
            // Cancelled appointments, matched against the ordinal of VisitCancel, get the assist
            // color and every other status gets the theme color. Both branches must set a color,
            // because a recycled row keeps the color of its previous item.
            if (model.getStatus() == VisitAppointModel.VisitState.VisitCancel.ordinal()) {
                holder.visitType.setTextColor(getResources().getColor(R.color.theme_text_assist));
            } else {
                holder.visitType.setTextColor(getResources().getColor(R.color.theme_sys_new));
            }

            String visitNameString = "就诊人：";
            // A null visit name leaves only the label, rather than appending the text null.
            if (model.getVisitName() != null) {
                visitNameString += model.getVisitName();
            }
            holder.visitName.setText(visitNameString);

            // The appointment date and the period text are joined by a space after the label.
            holder.visitTime.setText("就诊时间：" + model.getAppointTime() + " " + model.getPeriodTimeString());
            holder.docName.setText(model.getDoctorName());
            holder.docTitle.setText(model.getProfessTitle());
            holder.docDescription.setText(model.getDepartName());

            return convertView;
        }

        /**
         * Caches a row's text views so getView skips findViewById on recycled rows.
         */
        class ViewHolder {
            TextView visitName;
            TextView visitType;
            TextView visitTime;
            TextView docName;
            TextView docTitle;
            TextView docDescription;

        }
    }
}
