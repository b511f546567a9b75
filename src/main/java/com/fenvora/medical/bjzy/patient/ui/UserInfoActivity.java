/*
 * Shows a profile screen in one of two modes, chosen by the launching intent. With no "date"
 * extra, it lists the signed-in user's own details from UserHelper, and tapping the photo replaces
 * it. With a "date" extra, it posts a visit request for the given user id and date, lists the
 * returned patient's details, and offers a button that opens a chat. Both modes fill the shared
 * data_list, which backs sim_adapter, and then notify the adapter. The photo flow is a chain of
 * activity results: the dialog sets imageUri, the camera or gallery result starts a crop that
 * writes to imageUri, and the crop result shows the image and uploads it as a multipart POST.
 */
package com.fenvora.medical.bjzy.patient.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.fenvora.medical.bjzy.patient.MyApplication;
import com.fenvora.medical.bjzy.patient.R;
import com.fenvora.medical.bjzy.patient.helper.UserHelper;
import com.fenvora.medical.bjzy.patient.model.PacientModel;
import com.fenvora.medical.bjzy.patient.model.UserModel;
import com.fenvora.medical.bjzy.patient.model.UserModel.UserType;
import com.fenvora.medical.bjzy.patient.network.BaseResponse;
import com.fenvora.medical.bjzy.patient.network.ExStringRequest;
import com.fenvora.medical.bjzy.patient.network.PacientVisitRequest;
import com.fenvora.medical.bjzy.patient.network.PacientVisitResponse;
import com.fenvora.medical.bjzy.patient.network.UserConf;
import com.fenvora.medical.bjzy.patient.util.StringUtil;
import com.fenvora.medical.bjzy.patient.util.volley.MultiPartStringRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserInfoActivity extends BaseActivity {

    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult; they must
     * stay distinct so the three results can be told apart.
     */
    private static final int REQUESTCODE_PICK = 1;
    private static final int REQUESTCODE_CAMERA = 2;
    private static final int REQUESTCODE_CUTTING = 3;
    /**
     * Action string of the broadcast sent by photoChangeBroadcast; receivers read the new URL from
     * its "newPhotoUrl" extra.
     */
    public static final String UserPhotoBroadCastFlag = "com.easemob.common.userPhoto.BroadCast";

    private TextView titleText;
    private ListView listView;
    private ImageView userPhoto;
    private View containerBtn;
    private SimpleAdapter sim_adapter;
    /**
     * Rows shown by the list, each a map whose "info_key" and "info_value" entries sim_adapter
     * binds to the two text views of the row layout.
     */
    private List<Map<String, Object>> data_list;
    private ProgressDialog dialog;
    private UserType userType;
    /**
     * Set only when the intent carries "userId"; in visit mode it is sent as the request's user
     * id, so it stays null if that extra is absent.
     */
    private Integer userId;
    private String userName;
    /**
     * Non-null only when the intent has a "date" extra, and that alone selects visit mode in
     * onCreate.
     */
    private String dateString;
    /**
     * Read together with the date; pacientVisit passes it to the chat screen as that screen's
     * "userId" extra.
     */
    private String hxUsername;
    private String filename;
    private Uri imageUri; //照片Uri
    private Drawable oldPhoto;

    /**
     * Queue for the visit request, taken from the application object.
     */
    private RequestQueue mQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);

        titleText = (TextView) findViewById(R.id.text_title);
        listView = (ListView) findViewById(R.id.user_info_list);
        userPhoto = (ImageView) findViewById(R.id.user_photo);
        containerBtn = findViewById(R.id.container_btn);

        // valueOf throws if the "userType" extra is missing or does not name a UserType constant,
        // so callers must always pass one.
        this.userType = UserType.valueOf(getIntent().getExtras().getString("userType"));
        titleText.setText(getIntent().getExtras().getString("title"));
        if (getIntent().getExtras().containsKey("userId")) {
            this.userId = getIntent().getExtras().getInt("userId");
        }
        if (getIntent().getExtras().containsKey("date")) {
            this.dateString = getIntent().getExtras().getString("date");
            this.hxUsername = getIntent().getExtras().getString("hxUsername");
        }

        // The adapter holds this same list object, so later code must change it in place and then
        // call notifyDataSetChanged rather than assign a new list.
        data_list = new ArrayList<Map<String, Object>>();
        ImageLoader imgloader = MyApplication.getInstance().getImageLoader();
        String[] from = {"info_key", "info_value"};
        sim_adapter = new SimpleAdapter(this, data_list, R.layout.user_list_item, from, new int[]{R.id.info_key, R.id.info_value});
        listView.setAdapter(sim_adapter);

        // Own-profile mode: the data comes from the cached user model, so the list is filled at
        // once and the chat button is hidden.
        if (dateString == null) {
            containerBtn.setVisibility(View.GONE);
            UserModel userModel = UserHelper.getInstance().getUserModel();
            try {
                // The listener shows the default drawable while loading and on error; the catch
                // stops a bad photo value from breaking the rest of the screen setup.
                imgloader.get(userModel.getBaseinfo().getPhoto(),
                        ImageLoader.getImageListener(userPhoto,
                                R.drawable.ys_home_tx, R.drawable.ys_home_tx));
            } catch (Exception ex) {
                //TODO  图片不存在的处理

            }
            // getUserData appends rows without clearing the list, which is still empty at this
            // point.
            getUserData(userModel);
            sim_adapter.notifyDataSetChanged();
            // Only this mode lets the photo be changed, since uploadPhoto always sends the
            // signed-in user's id.
            userPhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    uploadHeadPhoto();
                }
            });
        } else {
            // Visit mode: the list stays empty until the server reply arrives.
            containerBtn.setVisibility(View.VISIBLE);
            PacientVisitRequest pacientRequest = new PacientVisitRequest();
            pacientRequest.setUserid(userId);
            pacientRequest.setDate(dateString);
            mQueue = MyApplication.getInstance().getRequestQueue();
            // A failure reply or a network error shows its message and leaves the list empty and
            // the default photo in place.
            ExStringRequest request = new ExStringRequest(Request.Method.POST,
                    UserConf.PacientVisitUrl, new Gson().toJson(pacientRequest),
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String content) {
                            PacientVisitResponse response = PacientVisitResponse.fromJson(content);
                            // The status is compared with the ordinal of ResponseSuccess, so the
                            // server's status codes must follow that enum's order.
                            if (response.getStatus() != BaseResponse.ResponseStatus.ResponseSuccess.ordinal()) {
                                Toast.makeText(UserInfoActivity.this, response.getStatusInfo(), Toast.LENGTH_SHORT).show();
                                return;
                            }
                            UserInfoActivity.this.userName = response.getPacient().getBaseinfo().getRealname();
                            try {
                                imgloader.get(response.getPacient().getBaseinfo().getPhoto(),
                                        ImageLoader.getImageListener(userPhoto,
                                                R.drawable.ys_home_tx, R.drawable.ys_home_tx));
                            } catch (Exception ex) {
                                //TODO  图片不存在的处理
                            }
                            // getPacientData clears the list first, so a repeated reply replaces
                            // the rows instead of doubling them.
                            getPacientData(response.getPacient());
                            sim_adapter.notifyDataSetChanged();
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Toast.makeText(UserInfoActivity.this, getString(R.string.request_faild), Toast.LENGTH_SHORT).show();
                        }
                    });
            mQueue.add(request);
        }
    }

    /**
     * Builds five rows in a fixed order (name, sex, age, department, diagnosis log) from the
     * patient's base info and visit info. A null age becomes an empty string rather than the text
     * "null". Returns the same shared list it filled.
     */
    public List<Map<String, Object>> getPacientData(PacientModel pacient) {
        data_list.clear();
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("info_key", "姓名");
        map.put("info_value", pacient.getBaseinfo().getRealname());
        data_list.add(map);
        map = new HashMap<String, Object>();
        map.put("info_key", "性别");
        map.put("info_value", pacient.getBaseinfo().getSex());
        data_list.add(map);
        map = new HashMap<String, Object>();
        map.put("info_key", "年龄");
        Integer age = pacient.getBaseinfo().getAge();
        map.put("info_value", age == null ? "" : String.valueOf(age));
        data_list.add(map);
        map = new HashMap<String, Object>();
        map.put("info_key", "科室");
        map.put("info_value", pacient.getVisitinfo().getDepartment());
        data_list.add(map);
        map = new HashMap<String, Object>();
        map.put("info_key", "诊断记录");
        map.put("info_value", pacient.getVisitinfo().getLog());
        data_list.add(map);
        return data_list;
    }

    /**
     * Appends three common rows (name, sex, age). It then adds hospital, department and title for
     * a DOCTOR, or phone and address for a PATIENT, with the phone passed through
     * StringUtil.hideMidNumber. Any other type gets only the three common rows. For example, a
     * doctor yields six rows and a patient five.
     */
    public List<Map<String, Object>> getUserData(UserModel userModel) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("info_key", "姓名");
        map.put("info_value", userModel.getBaseinfo().getRealname());
        data_list.add(map);
        map = new HashMap<String, Object>();
        map.put("info_key", "性别");
        map.put("info_value", userModel.getBaseinfo().getSex());
        data_list.add(map);
        map = new HashMap<String, Object>();
        map.put("info_key", "年龄");
        Integer age = userModel.getBaseinfo().getAge();
        map.put("info_value", age == null ? "" : String.valueOf(age));
        data_list.add(map);
        if (userType == UserType.DOCTOR) {
            map = new HashMap<String, Object>();
            map.put("info_key", "医院");
            map.put("info_value", userModel.getBaseinfo().getHospital());
            data_list.add(map);
            map = new HashMap<String, Object>();
            map.put("info_key", "科室");
            map.put("info_value", userModel.getBaseinfo().getDepartment());
            data_list.add(map);
            map = new HashMap<String, Object>();
            map.put("info_key", "级别");
            map.put("info_value", userModel.getBaseinfo().getTitle());
            data_list.add(map);
        } else if (userType == UserType.PATIENT) {
            map = new HashMap<String, Object>();
            map.put("info_key", "电话");
            map.put("info_value", StringUtil.hideMidNumber(userModel.getBaseinfo().getPhone()));
            data_list.add(map);
            map = new HashMap<String, Object>();
            map.put("info_key", "住址");
            map.put("info_value", userModel.getBaseinfo().getAddress());
            data_list.add(map);
        }
        return data_list;
    }

    /**
     * Takes a View so it can serve as a click handler. It opens ChatActivity with hxUsername as
     * the "userId" extra, which is null unless the date extra was present.
     */
    public void pacientVisit(View view) {
        startActivity(new Intent(this, ChatActivity.class).
                putExtra("userId", hxUsername));
    }

    /**
     * Offers two choices: item 0 takes a photo and item 1 picks one from the gallery, matching the
     * order of the string array.
     */
    private void uploadHeadPhoto() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.dl_title_upload_photo);
        builder.setItems(new String[]{getString(R.string.dl_msg_take_photo), getString(R.string.dl_msg_local_upload)},
                new DialogInterface.OnClickListener() {

                    @SuppressLint("SimpleDateFormat")
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // imageUri is set before either choice so that the camera output, the crop
                        // output and the later upload all use the same temp file. Without external
                        // storage there is no temp file, so neither choice can start.
                        imageUri = getTempUri();
                        if (imageUri == null) {
                            Toast.makeText(UserInfoActivity.this, getString(R.string.sd_card_does_not_exist), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        switch (which) {
                            case 0:
                                // The camera writes the full image to imageUri instead of
                                // returning it in the result intent.
                                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                                startActivityForResult(intent, REQUESTCODE_CAMERA);
                                break;
                            case 1:
                                // Picking returns the chosen image's content URI in the result
                                // data, not in imageUri.
                                Intent pickIntent = new Intent(Intent.ACTION_PICK, null);
                                pickIntent.setDataAndType(
                                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                                startActivityForResult(pickIntent, REQUESTCODE_PICK);

                                break;
                            default:
                                break;
                        }
                    }
                });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled camera or crop changes nothing. A pick with no data returns before the super
        // call, while the other cases fall through to it.
        switch (requestCode) {
            case REQUESTCODE_PICK:// 直接从相册获取
                // The gallery result is not checked against RESULT_OK; the presence of a data URI
                // alone starts the crop.
                if (data != null && data.getData() != null) {
                    startPhotoZoom(data.getData());
                    break;
                }
                return;
            case REQUESTCODE_CAMERA:// 相机拍照
                if (resultCode == RESULT_OK && imageUri != null) {
                    // The scan request makes the new photo file known to the media store.
                    Intent intentBc = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    intentBc.setData(imageUri);
                    this.sendBroadcast(intentBc);
                    startPhotoZoom(imageUri);
                }
                break;
            case REQUESTCODE_CUTTING:// 取得裁剪后的图片
                if (resultCode == RESULT_OK && imageUri != null) {
                    setPicToView();
                }
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Requests a 1:1 crop scaled to 300 by 300 pixels. With "return-data" false and EXTRA_OUTPUT
     * set to imageUri, the cropped image is written to that file instead of being returned as a
     * bitmap, and setPicToView later shows it from imageUri. Both a camera photo and a gallery
     * pick are cropped into the same temp file.
     */
    public void startPhotoZoom(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", true);
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        intent.putExtra("circleCrop", true);
        intent.putExtra("return-data", false);
        intent.putExtra("noFaceDetection", true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        startActivityForResult(intent, REQUESTCODE_CUTTING);
    }

    private void setPicToView() {
        // Kept to be shown again if the upload fails.
        oldPhoto = userPhoto.getDrawable();
        // The new image is shown before the upload finishes; both upload listeners put oldPhoto
        // back on failure.
        userPhoto.setImageURI(imageUri);
        uploadPhoto();
    }

    /**
     * Broadcasts the changed user photo.
     *
     * @param newurl 新的头像地址
     */
    private void photoChangeBroadcast(String newurl) {
        Intent intent = new Intent();
        intent.putExtra("newPhotoUrl", newurl);
        intent.setAction(UserPhotoBroadCastFlag);
        sendBroadcast(intent);
    }

    /**
     * Encodes the bitmap as PNG; PNG is lossless, so the quality value 100 has no effect on the
     * output.
     */
    public byte[] Bitmap2Bytes(Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return baos.toByteArray();
    }

    private static RequestQueue mSingleQueue;

    private void uploadPhoto() {
        File file = null;
        try {
            // imageUri comes from Uri.fromFile, so its string is a file: URI, which the
            // java.net.URI and File constructors turn back into a path; on a syntax error, file
            // stays null.
            file = new File(new URI(imageUri.toString()));
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }

        // mSingleQueue is static and holds the app's one queue. addPutUploadFileRequest reads
        // it, so that method may only run after this assignment.
        mSingleQueue = MyApplication.getInstance().getRequestQueue();

        Map<String, File> files = new HashMap<String, File>();
        // The image goes in the "photo" part and the signed-in user's id in the "userid" field.
        files.put("photo", file);
        Map<String, String> params = new HashMap<String, String>();
        params.put("userid", String.valueOf(UserHelper.getInstance().getUserModel().getUserid()));
        addPutUploadFileRequest(UserConf.UploadHeadPicUrl, files, params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The reply is read twice: BaseResponse supplies the status, and a raw JsonParser
                // tree supplies data.imgPath.
                BaseResponse result = BaseResponse.fromJson(response);
                if (result.getStatus() != BaseResponse.ResponseStatus.ResponseSuccess.ordinal()) {
                    userPhoto.setImageDrawable(oldPhoto);
                    Toast.makeText(UserInfoActivity.this, result.getStatusInfo(), Toast.LENGTH_SHORT).show();
                    return;
                }
                JsonParser JsonParser = new JsonParser();
                JsonElement jsonElement = JsonParser.parse(response);
                JsonElement dataElement = jsonElement.getAsJsonObject().get("data");
                JsonElement imgPathElement = dataElement.getAsJsonObject().get("imgPath");
                // The returned path is joined to RootUrl; for example, an imgPath of "/img/a.jpg"
                // yields RootUrl followed by "/img/a.jpg".
                String imgPath = UserConf.RootUrl + imgPathElement.getAsString();
                // Updating the cached model keeps later reads of the user's photo current, and the
                // broadcast tells other receivers the new URL.
                UserHelper.getInstance().getUserModel().getBaseinfo().setPhoto(imgPath);
                photoChangeBroadcast(imgPath);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                userPhoto.setImageDrawable(oldPhoto);
                Toast.makeText(UserInfoActivity.this, getString(R.string.request_faild), Toast.LENGTH_SHORT).show();
            }
        }, null);
    }

    /**
     * Static, so it needs no activity instance, but it relies on the static mSingleQueue having
     * been set. A null url or response listener makes it return without sending anything. The
     * anonymous MultiPartStringRequest subclass supplies the file parts and string fields by
     * returning the two captured maps.
     */
    public static void addPutUploadFileRequest(final String url, final Map<String, File> files,
                                               final Map<String, String> params, Response.Listener<String> responseListener,
                                               Response.ErrorListener errorListener, Object tag) {
        if (url == null || responseListener == null) {
            return;
        }

        MultiPartStringRequest multiPartRequest = new MultiPartStringRequest(Request.Method.POST, url, responseListener, errorListener) {
            @Override
            public Map<String, File> getFileUploads() {
                return files;
            }

            @Override
            public Map<String, String> getStringUploads() {
                return params;
            }
        };
        mSingleQueue.add(multiPartRequest);
    }

    private void uploadHXUserAvatar(final byte[] data) {

    }

    private void uploadCommunityPhoto(Bitmap bm) {

    }

    private void uploadServerPic(final String picurl) {

    }

    /**
     * Returns null when external storage is not mounted, and the photo dialog checks for that
     * before starting either choice.
     */
    private Uri getTempUri() {
        File tempFile = getTempFile();
        return tempFile == null ? null : Uri.fromFile(tempFile);
    }

    /**
     * Always the fixed name "temp.jpg" in the external storage root, so each new photo overwrites
     * the last one. createNewFile leaves an existing file in place, and any IOException it throws
     * is caught, with the File still returned.
     */
    private File getTempFile() {
        File f = null;
        if (isSDCARDMounted()) {
            f = new File(Environment.getExternalStorageDirectory(), "temp.jpg");
            try {
                f.createNewFile();
            } catch (IOException e) {

            }
        }
        return f;
    }


    /**
     * Only the exact MEDIA_MOUNTED state counts, so read-only or absent storage is treated as not
     * mounted.
     */
    private boolean isSDCARDMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

}
