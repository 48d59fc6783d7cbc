/*
 * Routes calls made through the CC component bus to one of ten action processors. The constructor
 * fills a map from each processor's own action name to the processor. onCall looks up the incoming
 * action name and hands the whole call over, so the processor decides whether the result is sent
 * now or later. An action with no processor gets an error result at once.
 */
package cn.solbetix.map;

import cn.solbetix.map.processor.GetAlarmMapFragment;
import cn.solbetix.map.processor.GetFenceFragment;
import cn.solbetix.map.processor.GetMainMapFragment;
import cn.solbetix.map.processor.GetTrackList;
import cn.solbetix.map.processor.IActionProcessor;
import cn.solbetix.map.processor.OpenRealtime;
import cn.solbetix.map.processor.OpenRoute;
import cn.solbetix.map.processor.OpenTrace;
import cn.solbetix.map.processor.OpenTrailReplay;
import cn.solbetix.map.processor.PlaceIdForLatlon;
import cn.solbetix.map.processor.SearchAddress;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.billy.cc.core.component.IComponent;

import java.util.HashMap;
import java.util.Map;

/**
 * 地图模块
 * Map module: each action is handled by the processor of the same action name.
 */
public class ComponentMap implements IComponent {

    private final Map<String, IActionProcessor> mProcessors = new HashMap<>();

    public ComponentMap() {
        add(new GetMainMapFragment());
        add(new GetFenceFragment());
        add(new GetAlarmMapFragment());
        add(new GetTrackList());
        add(new OpenRealtime());
        add(new OpenTrace());
        add(new OpenTrailReplay());
        add(new OpenRoute());
        add(new SearchAddress());
        add(new PlaceIdForLatlon());
    }

    private void add(IActionProcessor processor) {
        // The key comes from the processor itself, so two processors that report one name would
        // leave only the later one.
        mProcessors.put(processor.getActionName(), processor);
    }

    @Override
    public String getName() {
        // Calls reach this component only when addressed by this exact name.
        return "component_map";
    }

    /**
     * Returns the processor's answer: true when it sends its result later.
     */
    @Override
    public boolean onCall(CC cc) {
        IActionProcessor processor = mProcessors.get(cc.getActionName());
        if (processor == null) {
            CC.sendCCResult(cc.getCallId(), CCResult.error("unknown action:" + cc.getActionName()));
            // False because the error result has already been sent here.
            return false;
        }
        return processor.onActionCall(cc);
    }
}
