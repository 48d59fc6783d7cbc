/*
 * Robolectric tests of the device details screen against a local server seeded with one device.
 * setUp signs in, opens the screen through the device component's CC action, builds the started
 * activity and waits for the stored nickname to show. Each test then works rows, editors and
 * pickers, and checks both the shown text and the server's stored record. Editors are built from
 * the intents the details screen starts for a result, and their results are delivered back by hand
 * with receiveResult. Server routes are wrapped to count calls or to fail once.
 */
package cn.solbetix.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.solbetix.device.ui.DeviceIconActivity;
import cn.solbetix.device.ui.DeviceInfoActivity;
import cn.solbetix.imagepicker.bean.ImageItem;

import com.billy.cc.core.component.CC;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StubServer;
import testing.Env;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoActivityTest {

    /**
     * The seeded device; DeviceTestSupport.device and stored() both look it up through II.
     */
    private static final String IMEI = "860000000000001";
    private StubServer mServer;
    private DeviceInfoActivity mInfo;

    @Before
    public void setUp() {
        // Env owns the server, so tearDown stops it through Env rather than through mServer.
        mServer = Env.startServer();
        DeviceTestSupport.signIn(mServer);
        CC.obtainBuilder("component_device").setActionName("device_open_device_info")
                .setContext(RuntimeEnvironment.getApplication())
                .addParam("map_key_selected_device", DeviceTestSupport.device(mServer, IMEI)).build().call();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        mInfo = Robolectric.buildActivity(DeviceInfoActivity.class, intent).setup().get();
        // Holds until the details reply is on screen, so every test starts from a filled-in
        // screen.
        Env.waitFor(() -> shown(R.id.tv_device_name).equals("Delivery Van 1"));
    }

    @After
    public void tearDown() {
        Env.stopServer();
    }

    private String shown(int id) {
        return ((TextView) mInfo.findViewById(id)).getText().toString();
    }

    /**
     * Reads straight from the server's store, so asserts check what was saved rather than what the
     * screen shows.
     */
    private String stored(String field) {
        return mServer.store().find("devices", "II", IMEI).get(field).getAsString();
    }

    /** Taps the row, types into the editor it opens, saves, and hands the editor's result back. */
    private void edit(int row, int field, String text) {
        mInfo.findViewById(row).performClick();
        // This consumes the recorded start, so each edit gets the intent its own tap started.
        Intent intent = shadowOf(mInfo).getNextStartedActivityForResult().intent;
        Activity editor = Robolectric.buildActivity(classOf(intent), intent).setup().get();
        ((EditText) editor.findViewById(field)).setText(text);
        // The wait covers the asynchronous save, which ends with the editor finishing.
        editor.findViewById(R.id.tv_clear_msg).performClick();
        Env.waitFor(editor::isFinishing);
        // The original intent goes back with the result so the details screen can match the result
        // to its request.
        shadowOf(mInfo).receiveResult(intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
    }

    /** Taps the icon row, picks the category on the screen it opens, and saves. */
    private void chooseIcon(int category) {
        mInfo.findViewById(R.id.rl_device_icon).performClick();
        Intent intent = shadowOf(mInfo).getNextStartedActivityForResult().intent;
        DeviceIconActivity icon = Robolectric.buildActivity(DeviceIconActivity.class, intent).setup().get();
        icon.findViewById(category).performClick();
        icon.findViewById(R.id.tv_clear_msg).performClick();
        // Unlike edit, no result is handed back; callers read the stored Icon afterwards.
        Env.waitFor(icon::isFinishing);
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            // Turns a missing class into a test failure instead of a checked exception in every
            // caller.
            throw new AssertionError(e);
        }
    }

    @Test
    public void fieldsShowAndEachEditIsSavedAndReRead() {
        assertEquals("B-12345", shown(R.id.tv_device_car_plate));
        assertEquals("Demo Logistics", shown(R.id.tv_device_customer_name));
        assertEquals("13900000001", shown(R.id.tv_device_number));
        assertEquals("GT06 car tracker", shown(R.id.tv_device_type));

        edit(R.id.rl_device_name, R.id.et_device_name, "Van One");
        Env.waitFor(() -> shown(R.id.tv_device_name).equals("Van One"));
        // customer, contact, plate and VIN rows are joined to onClick by the layout
        edit(R.id.rl_device_customer_name, R.id.et_device_name, "Acme");
        Env.waitFor(() -> shown(R.id.tv_device_customer_name).equals("Acme"));
        edit(R.id.rl_device_contact_num, R.id.et_device_name, "5550100");
        Env.waitFor(() -> shown(R.id.tv_device_contact_num).equals("5550100"));
        edit(R.id.rl_device_car_plate, R.id.et_device_name, "C-777");
        Env.waitFor(() -> shown(R.id.tv_device_car_plate).equals("C-777"));
        edit(R.id.rl_device_vin, R.id.et_device_vin, "WVWZZZ1JZXW000001");
        Env.waitFor(() -> shown(R.id.tv_device_vin).equals("WVWZZZ1JZXW000001"));
        edit(R.id.rl_device_remark, R.id.et_device_name, "Spare key in office");
        Env.waitFor(() -> shown(R.id.tv_device_remark).equals("Spare key in office"));
        edit(R.id.rl_device_traffic_card, R.id.et_device_traffic_card, "1380013800");
        // The traffic card editor fills the number row, the same tv_device_number that showed
        // 13900000001 at the start.
        Env.waitFor(() -> shown(R.id.tv_device_number).equals("1380013800"));
        // every save kept the other car fields as they were
        assertEquals("Acme", stored("ORN"));
        assertEquals("C-777", stored("PN"));

        chooseIcon(R.id.rb_device_type_truck);
        // The chosen radio button is stored as the lower-case category word.
        assertEquals("truck", stored("Icon"));
    }

    @Test
    public void headPhotoIsUploadedOnceAndCanBeReset() throws Exception {
        AtomicInteger uploads = new AtomicInteger();
        // The original handler is kept and called from the wrapper, so uploads are counted and HPU
        // is still stored.
        StubServer.Handler upload = mServer.routes().get("TerService/v1.0/Ter/UploadHead");
        mServer.routes().put("TerService/v1.0/Ter/UploadHead", r -> {
            uploads.incrementAndGet();
            return upload.handle(r);
        });
        File photo = new File(mInfo.getCacheDir(), "head.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3});
        }
        mInfo.findViewById(R.id.rl_head_container).performClick();
        ListView choices = ShadowDialog.getLatestDialog().findViewById(cn.solbetix.imagepicker.R.id.lv_select_dialog);
        // Two choices while no photo exists; after the upload the same dialog has three, and index
        // 2 clears HPU.
        assertEquals(2, choices.getCount());
        // Index 1 opens the album picker for a result.
        choices.performItemClick(null, 1, 1);
        Intent album = shadowOf(mInfo).getNextStartedActivityForResult().intent;
        ArrayList<ImageItem> items = new ArrayList<>();
        items.add(new ImageItem("head.jpg", photo.getPath()));
        // The album result is sent with code 1004, with the picked item under extra_result_items.
        shadowOf(mInfo).receiveResult(album, 1004, new Intent().putExtra("extra_result_items", items));
        Env.waitFor(() -> stored("HPU").endsWith("/HPU/head.jpg"));

        // a later result (an edit) does not send the picture again
        edit(R.id.rl_device_name, R.id.et_device_name, "Van Two");
        Env.waitFor(() -> shown(R.id.tv_device_name).equals("Van Two"));
        // Exactly one upload was counted, although a second result, the name edit, reached the
        // screen.
        assertEquals(1, uploads.get());

        mInfo.findViewById(R.id.rl_head_container).performClick();
        choices = ShadowDialog.getLatestDialog().findViewById(cn.solbetix.imagepicker.R.id.lv_select_dialog);
        assertEquals(3, choices.getCount());
        choices.performItemClick(null, 2, 2);
        Env.waitFor(() -> stored("HPU").isEmpty());
    }

    @Test
    public void installationPicturesAreShownAndFaeOpensAfterThreeTaps() {
        JsonObject d = mServer.store().find("devices", "II", IMEI);
        // the pictures come with their own reply, apart from the details
        Env.waitFor(() -> mInfo.findViewById(R.id.rl_device_pic_container).getVisibility() == android.view.View.VISIBLE);
        // The stored record has no CarImg, so the pictures shown did not come from the details
        // record.
        assertTrue(!d.has("CarImg"));
        // Records component_web calls until unregister, so only the calls made by the taps below
        // are checked.
        DeviceTestSupport.Recorder web = new DeviceTestSupport.Recorder("component_web");
        for (int i = 0; i < 3; i++) {
            mInfo.findViewById(R.id.device_info_head).performClick();
        }
        mInfo.findViewById(R.id.rl_fae).performClick();
        web.unregister();
        // The first recorded action must be the FAE page, with this IMEI in its URL.
        assertEquals("web_show_url_fae", web.actions.get(0));
        assertTrue(((String) web.last("web_key_url")).contains("imei=" + IMEI));
    }

    @Test
    public void aDeviceWithoutNicknameCardOrIconOpensItsEditorsAndAFailedSaveCanBeSentAgain() {
        JsonObject van = mServer.store().find("devices", "II", IMEI);
        // TN, TMB and Icon are removed before the screen is reopened, so the reply it reads lacks
        // them.
        van.remove("TN");
        van.remove("TMB");
        van.remove("Icon");
        // The modify route is found by its ending, whatever prefix it has.
        String modify = mServer.routes().keySet().stream().filter(k -> k.endsWith("Ter/Modify")).findFirst().get();
        StubServer.Handler save = mServer.routes().get(modify);
        AtomicInteger saves = new AtomicInteger();
        // The first save answers with a failure carrying "Busy"; later saves go to the original
        // handler.
        mServer.routes().put(modify, r -> saves.getAndIncrement() == 0 ? StubServer.fail("Busy") : save.handle(r));
        CC.obtainBuilder("component_device").setActionName("device_open_device_info")
                .setContext(RuntimeEnvironment.getApplication())
                .addParam("map_key_selected_device", DeviceTestSupport.device(mServer, IMEI)).build().call();
        // A second instance is built because the one from setUp was opened before the fields were
        // removed.
        mInfo = Robolectric.buildActivity(DeviceInfoActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        // Waits on the type row, because the name row now stays empty.
        Env.waitFor(() -> shown(R.id.tv_device_type).equals("GT06 car tracker"));
        assertEquals("", shown(R.id.tv_device_name));

        mInfo.findViewById(R.id.rl_device_traffic_card).performClick();
        Intent card = shadowOf(mInfo).getNextStartedActivityForResult().intent;
        Activity cardEditor = Robolectric.buildActivity(classOf(card), card).setup().get();
        // With TMB missing, the card editor opens with an empty field.
        assertEquals("", ((EditText) cardEditor.findViewById(R.id.et_device_traffic_card)).getText().toString());

        mInfo.findViewById(R.id.rl_device_name).performClick();
        Intent name = shadowOf(mInfo).getNextStartedActivityForResult().intent;
        Activity nameEditor = Robolectric.buildActivity(classOf(name), name).setup().get();
        ((EditText) nameEditor.findViewById(R.id.et_device_name)).setText("Van One");
        nameEditor.findViewById(R.id.tv_clear_msg).performClick();
        // The failure text reaches the user as a toast and the editor stays open.
        Env.waitFor(() -> "Busy".equals(ShadowToast.getTextOfLatestToast()));
        // the refused name is sent again, not taken as already saved
        nameEditor.findViewById(R.id.tv_clear_msg).performClick();
        Env.waitFor(nameEditor::isFinishing);
        // Two calls reached the modify route: the refused one and the accepted one.
        assertEquals(2, saves.get());
        assertEquals("Van One", stored("TN"));

        // without an icon, the chosen category is saved
        chooseIcon(R.id.rb_device_type_bus);
        assertEquals("bus", stored("Icon"));
    }
}
