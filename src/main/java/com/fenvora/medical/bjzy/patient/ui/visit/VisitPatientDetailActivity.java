/*
 * Lets the user add a new visiting patient, or edit or delete an existing one, depending on the
 * pageType extra read in onCreate. In edit mode the passed patientModel fills the three fields and
 * makes the delete button visible; in add mode patientModel stays null. submitPatientData
 * validates the fields and closes without a request if an edit changed nothing. Otherwise it posts
 * the data as JSON to the add or edit endpoint chosen by pageType. doDelete asks for confirmation
 * before deleteData posts the delete, and every successful path ends in requestDone, which closes
 * the screen.
 */
package com.fenvora.medical.bjzy.patient.ui.visit;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.fenvora.medical.bjzy.patient.MyApplication;
import com.fenvora.medical.bjzy.patient.R;
import com.fenvora.medical.bjzy.patient.helper.UserHelper;
import com.fenvora.medical.bjzy.patient.model.VisitPatientModel;
import com.fenvora.medical.bjzy.patient.network.BaseResponse;
import com.fenvora.medical.bjzy.patient.network.ExStringRequest;
import com.fenvora.medical.bjzy.patient.network.UserConf;
import com.fenvora.medical.bjzy.patient.network.visit.VisitPatientAddEditRequest;
import com.fenvora.medical.bjzy.patient.network.visit.VisitPatientDeleteRequest;
import com.fenvora.medical.bjzy.patient.ui.BaseActivity;

public class VisitPatientDetailActivity extends BaseActivity {

    private TextView titleTextView;
    private EditText nameTextView;
    private EditText phoneTextView;
    private EditText idcardTextView;
    private Button deleteButton;
    private Button doneButton;

    /**
     * Callers pass a constant's name as the pageType extra, and onCreate turns it back into a
     * value with valueOf.
     */
    public enum PatientDetailType {
        PatientDetailTypeEdit,
        PatientDetailTypeAdd;
    }

    private PatientDetailType pageType;
    /**
     * Set only in edit mode; submitPatientData relies on it being null in add mode, so the
     * unchanged-input shortcut never fires when adding.
     */
    private VisitPatientModel patientModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_visit_patient_detail);

        // valueOf throws if the extra is absent or is not exactly one of the two constant names,
        // so every caller must supply it.
        this.pageType = PatientDetailType.valueOf(this.getIntent().getStringExtra("pageType"));
        nameTextView = (EditText) this.findViewById(R.id.visit_name);
        phoneTextView = (EditText) this.findViewById(R.id.visit_phone);
        idcardTextView = (EditText) this.findViewById(R.id.visit_idcard);
        deleteButton = (Button) this.findViewById(R.id.delete_button);

        if (pageType == PatientDetailType.PatientDetailTypeEdit) {
            // Edit mode requires a serialized VisitPatientModel under the patientModel key; its
            // name, phone and id card fill the form.
            patientModel = (VisitPatientModel)getIntent().getSerializableExtra("patientModel");
            nameTextView.setText(patientModel.getRealName());
            phoneTextView.setText(patientModel.getPhone());
            idcardTextView.setText(patientModel.getIdCard());
            // Only edit mode makes the delete button visible, because deleting needs the model's
            // visit id.
            deleteButton.setVisibility(View.VISIBLE);
        }

        // The caller supplies the heading text, so this screen sets no title of its own for either
        // mode.
        String titleString = this.getIntent().getStringExtra("title");
        titleTextView = (TextView) this.findViewById(R.id.title);
        titleTextView.setText(titleString);

        doneButton = (Button) this.findViewById(R.id.done_button);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitPatientData();
            }
        });
    }

    /**
     * Validation stops at the first empty field, so each tap shows at most one prompt and sends
     * nothing until all three fields are filled.
     */
    public void submitPatientData() {
        // Trimming makes input of only spaces count as empty in the checks below.
        String nameString = nameTextView.getText().toString().trim();
        String phoneString = phoneTextView.getText().toString().trim();
        String idcardString = idcardTextView.getText().toString().trim();

        // A non-empty value falls through to the next check; an empty one shows a prompt and
        // returns.
        if (nameString!=null && nameString.length()!=0) {
        } else {
            Toast.makeText(this, "请输入姓名", Toast.LENGTH_SHORT).show();
            return;
        }
        if (phoneString!=null && phoneString.length()!=0) {
        } else {
            Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
            return;
        }
        if (idcardString!=null && idcardString.length()!=0) {
        } else {
            Toast.makeText(this, "请输入身份证号", Toast.LENGTH_SHORT).show();
            return;
        }
        // Nothing changed in edit mode: close without a request
        if (patientModel!=null && nameString.equals(patientModel.getRealName()) && phoneString.equals(patientModel.getPhone()) && idcardString.equals(patientModel.getIdCard())) {
            // The comparison uses the trimmed input, so adding only leading or trailing spaces
            // still counts as unchanged.
            requestDone();
            return;
        }

        // Add and edit share the same request body; only edit also sets the visit id below.
        VisitPatientAddEditRequest requestDto = new VisitPatientAddEditRequest();
        requestDto.setUserid(UserHelper.getInstance().getUserModel().getUserid());
        requestDto.setRealname(nameString);
        requestDto.setPhone(phoneString);
        requestDto.setIdcard(idcardString);

        String requestUrl = "";
        // pageType is non-null after valueOf and the enum has two constants, so one of these
        // branches always sets the URL.
        if (pageType == PatientDetailType.PatientDetailTypeAdd) {
            requestUrl = UserConf.VisitAddPatientUrl;
        } else if (pageType == PatientDetailType.PatientDetailTypeEdit) {
            requestUrl = UserConf.VisitEditPatientUrl;
            requestDto.setVisitId(patientModel.getVisitId());
        }

        RequestQueue mQueue = MyApplication.getInstance().getRequestQueue();
        ExStringRequest request = new ExStringRequest(Request.Method.POST, requestUrl, new Gson().toJson(requestDto),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String content) {
                        BaseResponse response = BaseResponse.fromJson(content);
                        // Success means the numeric status equals the ordinal of ResponseSuccess,
                        // so reordering that enum would change which status counts as success.
                        if (response.getStatus() == BaseResponse.ResponseStatus.ResponseSuccess.ordinal()) {
                            if (pageType == PatientDetailType.PatientDetailTypeAdd) {
                                Toast.makeText(VisitPatientDetailActivity.this, "添加就诊人成功", Toast.LENGTH_SHORT).show();
                            } else if (pageType == PatientDetailType.PatientDetailTypeEdit) {
                                Toast.makeText(VisitPatientDetailActivity.this, "编辑就诊人成功", Toast.LENGTH_SHORT).show();
                            }
                            requestDone();
                        } else {
                            // A rejected request keeps the screen open with the input intact and
                            // shows the server's status text.
                            Toast.makeText(VisitPatientDetailActivity.this, response.getStatusInfo(), Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network or HTTP failures also leave the screen open, so the user can tap
                        // done again without retyping.
                        Toast.makeText(VisitPatientDetailActivity.this, getString(R.string.request_faild), Toast.LENGTH_SHORT).show();
                    }
                }
        );
        mQueue.add(request);
    }

    /**
     * Deletes only after the user confirms; the negative button just dismisses the dialog.
     */
    public void doDelete(View view) {
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setTitle("确定要删除就诊人吗？")
                .setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                deleteData();
                            }

                        }).setNegativeButton("取消",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create();
        alertDialog.show();
    }

    /**
     * Reads patientModel's visit id, so it works only in edit mode, the only mode in which the
     * delete button is made visible.
     */
    private void deleteData() {
        VisitPatientDeleteRequest requestDto = new VisitPatientDeleteRequest();
        requestDto.setUserid(UserHelper.getInstance().getUserModel().getUserid());
        requestDto.setVisitId(patientModel.getVisitId());

        RequestQueue mQueue = MyApplication.getInstance().getRequestQueue();
        ExStringRequest request = new ExStringRequest(Request.Method.POST, UserConf.VisitDeletePatientUrl, new Gson().toJson(requestDto),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String content) {
                        BaseResponse response = BaseResponse.fromJson(content);
                        if (response.getStatus() == BaseResponse.ResponseStatus.ResponseSuccess.ordinal()) {
                            Toast.makeText(VisitPatientDetailActivity.this, "删除就诊人成功", Toast.LENGTH_SHORT).show();
                            requestDone();
                        } else {
                            Toast.makeText(VisitPatientDetailActivity.this, response.getStatusInfo(), Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(VisitPatientDetailActivity.this, getString(R.string.request_faild), Toast.LENGTH_SHORT).show();
                    }
                }
        );
        mQueue.add(request);
    }

    /**
     * The single exit for a successful add, edit or delete and for an unchanged submit; it
     * finishes the activity without setting a result.
     */
    private void requestDone() {
        finish();
    }
}
