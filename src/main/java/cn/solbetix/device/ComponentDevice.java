/*
 * Entry point of the device component for the CC component bus. The constructor registers every
 * action processor in a map keyed by action name, and onCall hands each call to the matching
 * processor. shouldActionRunOnMainThread tells CC which thread to run an action on, decided only
 * by the action name's prefix. The public static fields hold the state of a closed device list
 * screen, so the next one can reuse it.
 */
package cn.solbetix.device;

import cn.solbetix.base.bean.Device;
import cn.solbetix.base.bean.Menu;
import cn.solbetix.device.processor.GetAddressByLatLng;
import cn.solbetix.device.processor.GetCollectDeviceListByUser;
import cn.solbetix.device.processor.GetDeviceBottomMenuByTerid;
import cn.solbetix.device.processor.GetDeviceInfoByIMEI;
import cn.solbetix.device.processor.GetDeviceLocationByTerid;
import cn.solbetix.device.processor.GetNewCountByIMEI;
import cn.solbetix.device.processor.IActionProcessor;
import cn.solbetix.device.processor.OpenDeviceInfo;
import cn.solbetix.device.processor.OpenDeviceInfoShouHu;
import cn.solbetix.device.processor.OpenDeviceList;
import cn.solbetix.device.processor.OpenDeviceLocation;
import cn.solbetix.device.processor.OpenDeviceSearch;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.billy.cc.core.component.IComponent;
import com.billy.cc.core.component.IMainThread;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 设备组件: hands each action to the processor of that name, and keeps the device list that
 * DeviceListActivity leaves behind for its next opening.
 */
public class ComponentDevice implements IComponent, IMainThread {

    /**
     * The last device list screen's rows and function menus (keyed FC + TTID), its condition,
     * total, agent and the time it closed; DeviceListActivity reuses them within 35 s.
     */
    public static List<Device> sDeviceList = new ArrayList<>();
    /**
     * Function menus of the cached list rows, with keys built from FC and TTID.
     */
    public static Map<String, Menu> sMenuMap = new HashMap<>();
    /**
     * Time the last device list screen closed, compared against the 35 s reuse window.
     */
    public static long sSaveTime;
    public static String sCondition;
    public static int sTotalSize;
    /**
     * Null until a device list screen has closed, so the first screen keeps the user's own agent.
     */
    public static String sAgentName;
    public static String sAgentId;

    /**
     * Action name to processor. The constructor's add calls fill it before any call can arrive.
     */
    private final Map<String, IActionProcessor> mProcessors = new HashMap<>();

    public ComponentDevice() {
        add(new GetAddressByLatLng());
        add(new GetCollectDeviceListByUser());
        add(new GetDeviceBottomMenuByTerid());
        add(new GetDeviceInfoByIMEI());
        add(new GetDeviceLocationByTerid());
        add(new GetNewCountByIMEI());
        add(new OpenDeviceInfo());
        add(new OpenDeviceInfoShouHu());
        add(new OpenDeviceList());
        add(new OpenDeviceLocation());
        add(new OpenDeviceSearch());
    }

    private void add(IActionProcessor processor) {
        // put replaces an earlier processor with the same action name, so the later add wins.
        mProcessors.put(processor.getActionName(), processor);
    }

    @Override
    public String getName() {
        return "component_device";
    }

    @Override
    public boolean onCall(CC cc) {
        IActionProcessor processor = mProcessors.get(cc.getActionName());
        if (processor == null) {
            // An unknown action gets an error result straight away, and false is returned.
            CC.sendCCResult(cc.getCallId(), CCResult.error("unsupported action: " + cc.getActionName()));
            return false;
        }
        // The processor's own return value is passed on to CC unchanged.
        return processor.onActionCall(cc);
    }

    /**
     * The screens are started on the main thread; the requests start on the caller's thread.
     */
    @Override
    public Boolean shouldActionRunOnMainThread(String actionName, CC cc) {
        // Only names starting with device_open_ run on the main thread; a null name does not.
        return actionName != null && actionName.startsWith("device_open_");
    }
}
