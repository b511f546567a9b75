/*
 * Robolectric tests for the Mine tab and the screens its menu rows start: the header, the own
 * profile with a photo change, a patient's visit record, messages, feedback and settings. Native
 * graphics mode makes image views hold real decoded bitmaps, whose size and first pixel shows()
 * can check. Images are solid-colour PNGs made with ImageIO, and each size and colour marks one
 * stage: 12 px blue is the photo already on the server, 40 px red is the gallery pick and 30 px
 * green is the crop output. No gallery, camera or crop app runs: the tests read the intents the
 * profile screen starts for a result and answer them through the shadow, writing the file the crop
 * would write. openMine and clickRow bring each test to a row's screen, and server state is
 * checked over HTTP through the base class helpers.
 */
package com.fenvora.medical.bjzy.patient.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.fenvora.medical.bjzy.patient.AppTestCase;
import com.fenvora.medical.bjzy.patient.R;
import com.fenvora.medical.bjzy.patient.helper.UserHelper;
import com.fenvora.medical.bjzy.patient.network.UserConf;
import com.fenvora.medical.bjzy.patient.ui.visit.VisitMyVisitListActivity;
import com.fenvora.medical.bjzy.patient.ui.visit.VisitPatientListActivity;
import com.fenvora.medical.bjzy.patient.wxapi.WXEntryActivity;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Mine tab: header and menu, own profile with photo change, patient visit, messages, feedback, settings. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MineTest extends AppTestCase {

    /** Header from the logged-in user (photo from its URL), nine rows with two separators, each row's screen. */
    @Test
    public void headerAndMenuRowsOpenTheirScreens() throws Exception {
        // The blue photo is uploaded before Mine opens, so the login that openMine performs
        // already carries its URL.
        String imgPath = uploadBlue();
        Activity main = openMine();
        assertEquals("张伟", text(main, R.id.person_name));
        assertEquals(UserHelper.getInstance().getUserModel().getBaseinfo().getTitle(), text(main, R.id.person_title));
        assertEquals("性别：男    年龄：35", text(main, R.id.person_description));
        // The stored photo URL is the server root followed by the imgPath the upload returned.
        assertEquals(UserConf.RootUrl + imgPath, UserHelper.getInstance().getUserModel().getBaseinfo().getPhoto());
        ImageView header = main.findViewById(R.id.person_pic);
        // The header image loads asynchronously, so the test polls shows(), which advances the
        // clock on each call.
        idleMainUntil(() -> shows(header, 12, 0x0000FF));

        ListView list = main.findViewById(R.id.mine_list);
        // Nine adapter items: seven menu rows plus null items at positions 3 and 5, which act as
        // separators.
        assertEquals(9, list.getAdapter().getCount());
        assertNull(list.getAdapter().getItem(3));
        assertNull(list.getAdapter().getItem(5));
        // The red dot is visible on the messages row at position 2 and gone on the row at position
        // 1.
        assertEquals(View.VISIBLE, list.getAdapter().getView(2, null, list).findViewById(R.id.red_view).getVisibility());
        assertEquals(View.GONE, list.getAdapter().getView(1, null, list).findViewById(R.id.red_view).getVisibility());

        ShadowActivity shadow = shadowOf(main);
        // Each entry holds a position, the activity class it must start and its title extra;
        // separator positions are skipped.
        Object[][] rows = {{0, UserInfoActivity.class, "个人信息"}, {1, VisitMyVisitListActivity.class, "我的预约"},
                {2, SmsAlertListActivity.class, "我的消息"}, {4, VisitPatientListActivity.class, "就诊人管理"},
                {6, NewsListActivity.class, "我的分享"}, {7, NewsListActivity.class, "我的收藏"},
                {8, SendAdviceActivity.class, "意见反馈"}};
        List<Intent> started = new ArrayList<>();
        for (Object[] row : rows) {
            // clickRow returns null when nothing started, which would fail on getComponent.
            Intent intent = clickRow(main, (Integer) row[0]);
            assertEquals(((Class<?>) row[1]).getName(), intent.getComponent().getClassName());
            assertEquals(row[2], intent.getStringExtra("title"));
            started.add(intent);
        }
        // started follows the order of rows, not list positions: index 3 is position 4, and
        // indexes 4 and 5 are positions 6 and 7.
        assertEquals("PATIENT", started.get(0).getStringExtra("userType"));
        assertEquals("PatientListTypeManage", started.get(3).getStringExtra("pageType"));
        assertEquals(NewsListActivity.NewsRequestType.NewsRequestTypeShare, started.get(4).getSerializableExtra("rquestType"));
        assertEquals(NewsListActivity.NewsRequestType.NewsRequestTypeFav, started.get(5).getSerializableExtra("rquestType"));
        // Clicking a separator starts nothing.
        list.performItemClick(null, 3, 3);
        assertNull(shadow.getNextStartedActivity());
        main.findViewById(R.id.setting).performClick();
        nextStarted(main, SettingsActivity.class);
    }

    /** In landscape the list is shorter than the menu: scrolling down and back reuses separators for rows. */
    @Test
    @Config(qualifiers = "land")
    public void menuScrollsDownAndBack() throws Exception {
        ListView list = openMine().findViewById(R.id.mine_list);
        // Equal steps down and then up bring the list back to its top; idling after each step lets
        // the list lay out and recycle its views before the next step.
        for (int dy : new int[] {60, 60, 60, 60, -60, -60, -60, -60}) {
            list.scrollListBy(dy);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The first visible child must again be the profile row with its text, not a separator's
        // view.
        assertEquals("个人信息", text(list.getChildAt(0), R.id.mine_text));
    }

    /** Own profile; photo from the gallery, cropped, shown, uploaded; the server serves it and Mine's header follows. */
    @Test
    public void photoPickedCroppedUploadedAndShownInMine() throws Exception {
        // The photo choices need mounted storage, so it is set before the flow starts.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The blue URL is kept so the test can see when the upload has replaced it.
        String blue = UserConf.RootUrl + uploadBlue();
        Activity main = openMine();
        UserInfoActivity info = open(clickRow(main, 0));
        idleMainUntil(() -> shows(info.findViewById(R.id.user_photo), 12, 0x0000FF));
        assertEquals("个人信息", text(info, R.id.text_title));
        // The profile shows the phone number masked.
        assertEquals(Arrays.asList("姓名=张伟", "性别=男", "年龄=35", "电话=138****0001", "住址=北京市朝阳区建国路88号"),
                rows(info.findViewById(R.id.user_info_list)));
        // The button container stays hidden on the user's own profile; the patient-visit test sees
        // it shown.
        assertEquals(View.GONE, info.findViewById(R.id.container_btn).getVisibility());

        info.findViewById(R.id.user_photo).performClick();
        // The photo click opens a two-item dialog; item 1 is the gallery.
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(Arrays.asList("拍照", "从相册选择"), Arrays.asList(shadowOf(choice).getItems()));
        shadowOf(choice).clickOnItem(1);
        ShadowActivity shadow = shadowOf(info);
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals("image/*", pick.getType());
        // The picked image is written into the app's cache and returned as a file URI, as a
        // gallery would.
        File picked = new File(info.getCacheDir(), "picked.png");
        Files.write(picked.toPath(), png(40, 0xFF0000));
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        // Returning a pick makes the screen start a crop on the same URI.
        Intent crop = shadow.getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(Uri.fromFile(picked), crop.getData());
        byte[] cropped = png(30, 0x00FF00);
        // The crop's target comes from EXTRA_OUTPUT; the test writes the green image there, as a
        // cropper would, before answering OK.
        Files.write(new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).toPath(), cropped);
        shadow.receiveResult(crop, Activity.RESULT_OK, new Intent());
        // The photo is checked at once, so the screen must show the cropped file before any upload
        // reply.
        assertTrue(shows(info.findViewById(R.id.user_photo), 30, 0x00FF00));

        // The model's URL changes only once the upload reply arrives.
        idleMainUntil(() -> !blue.equals(UserHelper.getInstance().getUserModel().getBaseinfo().getPhoto()));
        String url = UserHelper.getInstance().getUserModel().getBaseinfo().getPhoto();
        // Fetching the new URL must return exactly the cropped bytes.
        assertArrayEquals(cropped, http(url, null, null));
        // A fresh login on the server must return the new URL, so the change is stored on the
        // server and not only in the app.
        JsonObject login = json(http("/Api/Login/checkNamePwd", "application/json",
                "{\"username\":\"13800000001\",\"password\":\"123456\"}".getBytes(StandardCharsets.UTF_8)));
        assertEquals(url, login.getAsJsonObject("data").getAsJsonObject("baseinfo").get("photo").getAsString());
        ImageView header = main.findViewById(R.id.person_pic);
        // The header in the main activity, still alive underneath, must follow the new photo.
        idleMainUntil(() -> shows(header, 30, 0x00FF00));
    }

    /** No storage: neither choice starts. A cancelled camera or crop changes nothing; a refused or failed upload says so. */
    @Test
    public void photoNotChangedWithoutStorageOnCancelOrFailedUpload() throws Exception {
        String blue = UserConf.RootUrl + uploadBlue();
        UserInfoActivity info = open(clickRow(openMine(), 0));
        ImageView photo = info.findViewById(R.id.user_photo);
        idleMainUntil(() -> shows(photo, 12, 0x0000FF));
        ShadowActivity shadow = shadowOf(info);
        // Clearing this leaves only what the photo choices start, so the null checks below refer
        // to them alone.
        shadow.getNextStartedActivityForResult(); // the row's start of this screen
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        // Choice 0 is the camera and choice 1 the gallery; with storage unmounted, both must toast
        // and start nothing.
        for (int choice = 0; choice < 2; choice++) {
            photo.performClick();
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(choice);
            assertEquals("SD卡不存在", ShadowToast.getTextOfLatestToast());
            assertNull(shadow.getNextStartedActivityForResult());
        }
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        photo.performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        // A cancelled camera must not lead on to a crop.
        assertNull(shadow.getNextStartedActivityForResult());
        // The drawable reference is kept, so assertSame proves that no new drawable was set at
        // all, not just that one looks alike.
        Drawable blueShown = photo.getDrawable();
        pickAndCrop(info, Activity.RESULT_CANCELED);
        assertSame(blueShown, photo.getDrawable());

        server.refuse("User/uploadImage");
        pickAndCrop(info, Activity.RESULT_OK);
        // A refused upload shows the failure toast, and the photo must return to the blue server
        // image instead of the green crop.
        idleMainUntil(() -> "服务器繁忙".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(shows(photo, 12, 0x0000FF));
        // With the server stopped the request fails outright, which gives a different toast from a
        // refused reply.
        server.stop();
        pickAndCrop(info, Activity.RESULT_OK);
        idleMainUntil(() -> "请求失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(shows(photo, 12, 0x0000FF));
        // After both failures, the model still holds the blue URL.
        assertEquals(blue, UserHelper.getInstance().getUserModel().getBaseinfo().getPhoto());
    }

    /** A caller opens a patient's visit: that day's record from the server, the button opens a chat; a refusal is shown. */
    @Test
    public void patientVisitShowsTheVisitAndOpensChat() throws Exception {
        loginAs("13800000001", "123456");
        // The extras are those a caller passes for the patient mode: the user type, a title, the
        // patient's id, the visit date and the chat username.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserInfoActivity.class)
                .putExtra("userType", "PATIENT").putExtra("title", "就诊信息").putExtra("userId", 1)
                .putExtra("date", "2026-11-20").putExtra("hxUsername", "p13800000001");
        UserInfoActivity info = open(intent);
        ListView list = info.findViewById(R.id.user_info_list);
        // Five rows come back: three personal fields, the department and that day's diagnosis.
        idleMainUntil(() -> list.getAdapter().getCount() == 5);
        assertEquals(Arrays.asList("姓名=张伟", "性别=男", "年龄=35", "科室=心血管内科",
                "诊断记录=血压150/95mmHg，诊断为原发性高血压，予降压治疗，建议低盐饮食，两周后复诊。"), rows(list));
        assertEquals(View.VISIBLE, info.findViewById(R.id.container_btn).getVisibility());
        clickText(info, "联系患者");
        Intent chat = nextStarted(info, ChatActivity.class);
        // The chat opens with the hxUsername extra as its userId.
        assertEquals("p13800000001", chat.getStringExtra("userId"));

        server.refuse("User/getPatientInfo");
        // The same intent is opened again against the refusing server, so the list must stay empty
        // while the failure toast shows.
        ListView refused = open(intent).findViewById(R.id.user_info_list);
        idleMainUntil(() -> "服务器繁忙".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, refused.getAdapter().getCount());
    }

    /** Mine's messages list the user's alerts, newest first; a new booking's alert shows next time. */
    @Test
    public void messagesListAlertsAndANewBookingsAlert() throws Exception {
        Intent messages = clickRow(openMine(), 2);
        SmsAlertListActivity first = open(messages);
        assertEquals("我的消息", text(first, R.id.title));
        ListView list = first.findViewById(R.id.list_view);
        // The server's data holds two alerts for this user at first.
        idleMainUntil(() -> list.getAdapter().getCount() == 2);
        // Row 0 is the newest alert.
        assertEquals("您的化验单（血常规）已出结果，请及时查看。", text(list.getAdapter().getView(0, null, list), R.id.sms_content));
        assertEquals("2026-11-21 16:05", text(list.getAdapter().getView(0, null, list), R.id.sms_date));

        // Tomorrow is computed from today, so the booking is always in the future; the new alert
        // must name that day and the booked doctor.
        String day = LocalDate.now().plusDays(1).toString();
        book(day, 3002, "1");
        // Opening the same intent again builds a new screen, which loads the alerts anew.
        SmsAlertListActivity again = open(messages);
        ListView list2 = again.findViewById(R.id.list_view);
        idleMainUntil(() -> list2.getAdapter().getCount() == 3);
        String alert = text(list2.getAdapter().getView(0, null, list2), R.id.sms_content);
        assertTrue(alert, alert.contains(day) && alert.contains("郑丽"));
    }

    /** Feedback: empty text refused with the app's toast; text is stored by the server and the screen closes. */
    @Test
    public void feedbackRefusesEmptyTextAndSendsText() throws Exception {
        SendAdviceActivity advice = open(clickRow(openMine(), 8));
        assertEquals("意见反馈", text(advice, R.id.tv_title));
        // Submitting with an empty field must keep the screen open and send nothing to the server.
        clickText(advice, "提交");
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
        assertTrue(!advice.isFinishing());
        assertNull(server.lastFeedback());

        type(advice, R.id.edittext, "希望增加夜间门诊");
        clickText(advice, "提交");
        // The screen finishes only after the server has answered.
        idleMainUntil(advice::isFinishing);
        assertEquals("反馈已提交，谢谢", ShadowToast.getTextOfLatestToast());
        // The server stores the feedback as JSON; userid 1 matches the account the upload helper
        // also uses.
        JsonObject stored = json(server.lastFeedback().getBytes(StandardCharsets.UTF_8));
        assertEquals(1, stored.get("userid").getAsInt());
        assertEquals("13800000001", stored.get("phone").getAsString());
        assertEquals("希望增加夜间门诊", stored.get("content").getAsString());
    }

    /** Settings rows open the change-password and the empty page; WeChat's callback entry starts and closes. */
    @Test
    public void settingsRowsOpenTheirPagesAndWeChatEntryCloses() throws Exception {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.item_1).performClick();
        nextStarted(settings, ModifyPasswordActivity.class);
        settings.findViewById(R.id.item_2).performClick();
        // The empty page must stay open once built.
        assertTrue(!open(nextStarted(settings, EmptyActivity.class)).isFinishing());
        // The WeChat entry activity finishes during its own setup.
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class).setup().get().isFinishing());
    }

    // ---- helpers ----

    private static Activity openMine() throws Exception {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The login happens after main is built, so the following Mine click shows Mine instead of
        // starting the login screen.
        loginAs("13800000001", "123456");
        main.findViewById(R.id.btn_mine).performClick();
        // Idling commits the fragment switch before callers look for Mine's views.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private static Intent clickRow(Activity main, int position) {
        ListView list = main.findViewById(R.id.mine_list);
        // A real row view built by the adapter is passed, so a listener that reads its view gets
        // one; the position doubles as the id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        return shadowOf(main).getNextStartedActivity();
    }

    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows are built fresh without a convertView, so rows out of sight are read too.
            View row = list.getAdapter().getView(i, null, list);
            rows.add(text(row, R.id.info_key) + "=" + text(row, R.id.info_value));
        }
        return rows;
    }

    /** Picks a red image from the gallery; the crop writes a green one when it answers OK. */
    private static void pickAndCrop(UserInfoActivity info, int cropResult) throws Exception {
        ShadowActivity shadow = shadowOf(info);
        info.findViewById(R.id.user_photo).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        File picked = new File(info.getCacheDir(), "picked.png");
        Files.write(picked.toPath(), png(40, 0xFF0000));
        // The pick is always answered OK with the red file; only the crop's answer varies.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picked)));
        Intent crop = shadow.getNextStartedActivityForResult().intent;
        // The green file is written only on OK, so a cancelled crop leaves nothing new to show.
        if (cropResult == Activity.RESULT_OK) {
            Files.write(new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).toPath(), png(30, 0x00FF00));
        }
        shadow.receiveResult(crop, cropResult, new Intent());
    }

    /** Whether the view shows a size x size bitmap of that colour (Volley's ImageLoader delivers after a short delay). */
    private static boolean shows(ImageView view, int size, int rgb) {
        // Each call moves the clock forward by 100 ms, so polling it inside idleMainUntil lets
        // delayed image deliveries run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Drawable drawable = view.getDrawable();
        // Only the width is checked because every image here is square; getPixel returns ARGB, so
        // full alpha is added, and 0x0000FF is compared as 0xFF0000FF.
        return drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap().getWidth() == size
                && ((BitmapDrawable) drawable).getBitmap().getPixel(0, 0) == (0xFF000000 | rgb);
    }

    private static byte[] png(int size, int rgb) throws Exception {
        // Every pixel is filled, so whichever pixel is sampled has the colour; PNG is lossless, so
        // it decodes back exactly.
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < size; x++) {
            for (int y = 0; y < size; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** Gives 张伟 a 12 px blue photo through the server's upload, as another client would; returns its imgPath. */
    private static String uploadBlue() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A multipart body is built by hand with boundary b0: a userid field, then the photo part
        // with its PNG content type; the boundary must match the one in the request's content
        // type.
        out.write(("--b0\r\nContent-Disposition: form-data; name=\"userid\"\r\n\r\n1\r\n--b0\r\nContent-Disposition: "
                + "form-data; name=\"photo\"; filename=\"me.png\"\r\nContent-Type: image/png\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        out.write(png(12, 0x0000FF));
        // The closing boundary, with its trailing dashes, ends the body.
        out.write("\r\n--b0--\r\n".getBytes(StandardCharsets.UTF_8));
        // The reply's data.imgPath is returned without the root URL, so callers add
        // UserConf.RootUrl themselves.
        return json(http("/Api/User/uploadImage", "multipart/form-data; boundary=b0", out.toByteArray()))
                .getAsJsonObject("data").get("imgPath").getAsString();
    }
}
