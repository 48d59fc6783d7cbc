/*
 * Turns a server battery response into map entries: the latest readings, daily averages grouped by
 * calendar month, 24 hourly readings per day, and weekly groups of those hourly readings.
 * parseBatteryInfo reads the JSON first. It then calls getWeekDate, getAll4MonthsDateDatas,
 * getAllWeeksDatas, getAllMonthsDate and getStrDateForSeveralMonths in that order, because each
 * later step reads lists an earlier one built. Hourly lists sit in the shared hashMap under their
 * eight-digit day key, and the month grid sits in listRouteCalendarEntities. Both are cleared at
 * the start of every parse, so the map returned earlier is the same object and is emptied by the
 * next call.
 */
package cn.solbetix.statistics.utils;

import android.content.Context;
import android.text.TextUtils;

import cn.solbetix.base.utils.TimeUtil;
import cn.solbetix.statistics.R;
import cn.solbetix.statistics.data.remote.entity.BatteryEntity;
import cn.solbetix.statistics.data.remote.entity.BatteryWeekEntity;
import cn.solbetix.statistics.data.remote.entity.RouteCalendarEntity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述: 电量网络请求数据解析工具
 */

public class BatteryInfoParse {
    /**
     * Used only to load the localized weekday labels in getAllWeeksDatas.
     */
    private Context mApplicationContext;
    //日历日期数据格式
    public ArrayList<ArrayList<RouteCalendarEntity>> listRouteCalendarEntities = new ArrayList<>();
    //一连串连续天数集合
    private ArrayList<String> listDateForSeveralMonths = new ArrayList<>();
    //解析出温度等结果全局map
    private HashMap<String, Object> hashMap = new HashMap<>();

    /**
     * The context must stay valid for as long as parses run, because getAllWeeksDatas calls
     * getString on it.
     */
    public BatteryInfoParse(Context mApplicationContext) {
        this.mApplicationContext = mApplicationContext;
    }


    /**
     * parse temp and battery message from server
     */
    public HashMap<String, Object> parseBatteryInfo(JSONObject batteryJO, String startTimeStamp) {
        // All three shared collections are emptied first, because each helper appends to them and
        // would otherwise mix in the previous response.
        listRouteCalendarEntities.clear();
        listDateForSeveralMonths.clear();
        hashMap.clear();

        //有数据的日期集合
        ArrayList<String> listDates = new ArrayList<>();
        //月集合
        ArrayList<ArrayList<BatteryEntity>> listBatteryEntities = new ArrayList<>();
        // Only JSONException is caught, so a TimeFlag shorter than eight characters or a
        // non-numeric date string still escapes as a runtime exception.
        try {
            //是否解析成功
            hashMap.put("IsSuccess", batteryJO.optBoolean("IsSuccess"));
            hashMap.put("Msg", batteryJO.optString("Msg"));

            // An object value comes back as its JSON text and is parsed again below.
            String extraData = batteryJO.optString("ExtraData");
            // An empty string and the literal text null both mean the response carries no extra
            // data; the week and calendar steps still run afterwards.
            if (!TextUtils.isEmpty(extraData) && !"null".equals(extraData)) {
                JSONObject extraDataJO = new JSONObject(extraData);
                String lastDataStr = extraDataJO.optString("LastData");
                if (!TextUtils.isEmpty(lastDataStr)) {
                    //最新电量信息
                    JSONObject lastDataJO = new JSONObject(lastDataStr);
                    // optDouble yields NaN when a key is missing, so consumers of these four
                    // values can receive NaN rather than zero.
                    hashMap.put("Voltage", lastDataJO.optDouble("Voltage"));
                    hashMap.put("Battery", lastDataJO.optDouble("Battery"));
                    hashMap.put("Temp", lastDataJO.optDouble("Temp"));
                    hashMap.put("MileageLife", lastDataJO.optDouble("MileageLife"));
                }

                String monthDataStr = extraDataJO.optString("MonthData");
                if (!TextUtils.isEmpty(monthDataStr)) {
                    //月份信息
                    JSONArray monthDataJSA = new JSONArray(monthDataStr);
                    // Each MonthData element becomes one inner list of daily averages, in server
                    // order. getAllMonthsDate later replaces these lists with the calendar-aligned
                    // ones.
                    for (int i = 0; i < monthDataJSA.length(); i++) {
                        JSONObject monthDataJO = monthDataJSA.getJSONObject(i);
                        ArrayList<BatteryEntity> batteryEntities = new ArrayList<>();
                        // 一个月的天、小时数据
                        String dayDataStr = monthDataJO.optString("DayData");
                        if (!TextUtils.isEmpty(dayDataStr)) {
                            JSONArray dayDataJSA = new JSONArray(dayDataStr);
                            for (int j = 0; j < dayDataJSA.length(); j++) {
                                JSONObject dayDataJO = dayDataJSA.getJSONObject(j);
                                String avgDataStr = dayDataJO.optString("AvgData");
                                // A day without AvgData is still added, keeping the default field
                                // values of a new BatteryEntity.
                                BatteryEntity batteryEntity = new BatteryEntity();
                                // 当天平均数据头
                                if (!TextUtils.isEmpty(avgDataStr)) {
                                    //当天平均温度、电量、电压
                                    JSONObject avgDataJO = new JSONObject(avgDataStr);
                                    batteryEntity.tempValue = avgDataJO.optDouble("Temp");
                                    batteryEntity.batteryValue = avgDataJO.optDouble("Battery");
                                    batteryEntity.voltageValue = avgDataJO.optDouble("Voltage");
                                }
                                batteryEntity.tradeDate = dayDataJO.optString("TimeFlag");//月份中的某天

                                batteryEntities.add(batteryEntity);

                                // Holds this day's hourly entries. It stays empty when HourData is
                                // missing, and the empty list is still stored in the map below.
                                ArrayList<BatteryEntity> listBatteryForDay = new ArrayList<>();
                                // 当天24小时详细数据
                                String hourDataStr = dayDataJO.optString("HourData");
                                BatteryEntity batteryEntityForDay = null;
                                if (!TextUtils.isEmpty(hourDataStr)) {
                                    JSONArray hourDataJSA = new JSONArray(hourDataStr);
                                    // With exactly 24 entries, the server order is taken as hour
                                    // order. Any other count is spread into 24 fixed slots by each
                                    // entry's Hour value.
                                    if (hourDataJSA.length() == 24) {
                                        for (int k = 0; k < hourDataJSA.length(); k++) {
                                            JSONObject hourDataJO = hourDataJSA.getJSONObject(k);
                                            batteryEntityForDay = new BatteryEntity();
                                            //每小时的温度、电量、电压
                                            batteryEntityForDay.tempValue = hourDataJO.optDouble("Temp");
                                            batteryEntityForDay.batteryValue = hourDataJO.optDouble("Battery");
                                            batteryEntityForDay.voltageValue = hourDataJO.optDouble("Voltage");
                                            //当天中的某个小时
                                            batteryEntityForDay.tradeDate = hourDataJO.optInt("Hour") + ":00";

                                            listBatteryForDay.add(batteryEntityForDay);
                                        }
                                    } else {
                                        // Each slot k starts at zero and takes the values of an
                                        // entry whose Hour equals k. If two entries share an hour,
                                        // the later one wins; hours the server omits stay zero.
                                        for (int k = 0; k < 24; k++) {
                                            //每小时的温度、电量、电压
                                            batteryEntityForDay = new BatteryEntity();
                                            //当天中的某个小时
                                            batteryEntityForDay.tradeDate = k + ":00";

                                            batteryEntityForDay.tempValue = 0.0f;
                                            batteryEntityForDay.batteryValue = 0.0f;
                                            batteryEntityForDay.voltageValue = 0.0f;

                                            for (int k1 = 0; k1 < hourDataJSA.length(); k1++) {
                                                JSONObject hourDataJO = hourDataJSA.getJSONObject(k1);
                                                // optInt falls back to 0, so an entry without Hour
                                                // fills the midnight slot.
                                                if (k == hourDataJO.optInt("Hour")) {
                                                    batteryEntityForDay.tempValue = hourDataJO.optDouble("Temp");
                                                    batteryEntityForDay.batteryValue = hourDataJO.optDouble("Battery");
                                                    batteryEntityForDay.voltageValue = hourDataJO.optDouble("Voltage");
                                                }
                                            }
                                            listBatteryForDay.add(batteryEntityForDay);
                                        }
                                    }
                                }

                                //当天的24小时温度、电量、电压
                                hashMap.put(dayDataJO.optString("TimeFlag"), listBatteryForDay);

                                //记录有数据的日期（yyyy-MM-dd）
                                String timeFlag = dayDataJO.optString("TimeFlag");
                                // TimeFlag is expected as yyyyMMdd. The yyyy-MM-dd form built here
                                // matches the calendar dates from getAll4MonthsDateDatas so that
                                // days with data can be flagged.
                                String strTime1 = timeFlag.substring(0, 4) + "-" + timeFlag.substring(4, 6) + "-" + timeFlag.substring(6, 8);
                                listDates.add(strTime1);
                            }
                        }
                        //所有月的电量数据集合
                        listBatteryEntities.add(batteryEntities);
                    }
                }
            }

            //周数据集合
            ArrayList<BatteryWeekEntity> weekList = new ArrayList<>();

            //周数据
            getWeekDate(weekList, startTimeStamp);
            //生成日历数据，并标记有数据的日期
            getAll4MonthsDateDatas(listDates, startTimeStamp, TimeUtil.getLastDayOfThisMonth(Calendar.getInstance()));
            //将每天24小时数据加入对应的周
            getAllWeeksDatas(listRouteCalendarEntities, weekList);

            hashMap.put("weekList", weekList);

            //将所有月的电量等信息merge集合中
            getAllMonthsDate(listRouteCalendarEntities, listBatteryEntities);
            hashMap.put("monthList", listBatteryEntities);

            // Relies on getAllMonthsDate having put the newest month first.
            getStrDateForSeveralMonths(listBatteryEntities);

            hashMap.put("listDateForSeveralMonths", listDateForSeveralMonths);

            // On JSONException the same map is returned with only the keys stored before the
            // failure, so callers cannot count on weekList or monthList being present.
            return hashMap;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return hashMap;
    }

    /**
     * @param resultList 按月分组的电量数据
     */
    public void getStrDateForSeveralMonths(ArrayList<ArrayList<BatteryEntity>> resultList) {
        // Today's date as a number in yyyyMMdd form, so it can be compared with the yyyyMMdd
        // tradeDate strings.
        String strTime = TimeUtil.getStringDateShort().replace("-", "");
        for (int i = 0; i < resultList.size(); i++) {
            // Days are walked from last to first, so the output list runs newest day first across
            // all months.
            for (int j = resultList.get(i).size() - 1; j >= 0; j--) {
                if (i == 0) {
                    // Index 0 is the current month, so only its days up to today are kept. If
                    // today is the 15th, that month adds days 15 down to 1, and every older month
                    // adds all its days.
                    if (Integer.parseInt(resultList.get(i).get(j).tradeDate) <= Integer.parseInt(strTime)) {
                        listDateForSeveralMonths.add(resultList.get(i).get(j).tradeDate);
                    }
                } else {
                    listDateForSeveralMonths.add(resultList.get(i).get(j).tradeDate);
                }
            }
        }

    }


    /**
     * 月集合中的数据合并到按月分组的日历之中
     */
    public void getAllMonthsDate(ArrayList<ArrayList<RouteCalendarEntity>> listRouteCalendarEntities, ArrayList<ArrayList<BatteryEntity>> arrayLists) {

        // Builds one list per grid month. The grid is walked backwards, so the newest month comes
        // first while days within a month stay ascending.
        ArrayList<ArrayList<BatteryEntity>> arrayLists1 = new ArrayList<>();
        for (int i = listRouteCalendarEntities.size() - 1; i >= 0; i--) {
            ArrayList<BatteryEntity> batteryEntities = new ArrayList<>();
            for (int j = 0; j < listRouteCalendarEntities.get(i).size(); j++) {
                // Only cells that hold a real yyyy-MM-dd date contain '-'; the blank leading cells
                // are skipped.
                if (listRouteCalendarEntities.get(i).get(j).getCalendarDate().contains("-")) {
                    BatteryEntity batteryEntity = new BatteryEntity();
                    // Each real day starts as a zero entry keyed yyyyMMdd, so days without server
                    // data still appear with zero values.
                    batteryEntity.tradeDate = listRouteCalendarEntities.get(i).get(j).getCalendarDate().replace("-", "");
                    batteryEntity.tempValue = 0.0f;
                    batteryEntity.batteryValue = 0.0f;
                    batteryEntity.voltageValue = 0.0f;
                    batteryEntities.add(batteryEntity);
                }
            }

            arrayLists1.add(batteryEntities);
        }

        for (int i = 0; i < arrayLists1.size(); i++) {
            for (int j = 0; j < arrayLists1.get(i).size(); j++) {
                String date1 = arrayLists1.get(i).get(j).tradeDate;

                // Searches every parsed day for an exact tradeDate match. The raw TimeFlag must
                // equal the yyyyMMdd key, and the last match wins.
                for (int r = 0; r < arrayLists.size(); r++) {
                    for (int k = 0; k < arrayLists.get(r).size(); k++) {
                        if (date1.equals(arrayLists.get(r).get(k).tradeDate)) {
                            arrayLists1.get(i).get(j).tempValue = arrayLists.get(r).get(k).tempValue;
                            arrayLists1.get(i).get(j).batteryValue = arrayLists.get(r).get(k).batteryValue;
                            arrayLists1.get(i).get(j).voltageValue = arrayLists.get(r).get(k).voltageValue;
                        }
                    }

                }
            }
        }

        // Clearing and refilling, rather than assigning a new list, makes the caller's own list
        // object carry the merged result.
        arrayLists.clear();
        arrayLists.addAll(arrayLists1);

    }


    public void getWeekDate(ArrayList<BatteryWeekEntity> weekList, String stringDate) {
        // Starts from the current date; each later pass moves this same calendar back one week.
        Calendar calendar = Calendar.getInstance();
        //第几周
        int weeks = calendar.get(Calendar.WEEK_OF_MONTH);

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);

        // Covers the current week plus the 16 before it, newest first. Only weeks starting on or
        // after the start date are kept.
        for (int i = 0; i < 17; i++) {
            Date date = null;
            Date date1 = null;

            BatteryWeekEntity entity = new BatteryWeekEntity();

            try {
                if (i == 0) {
                    // Subtracting 0 keeps the first pass on the current week. Later passes
                    // subtract 1, and the lenient Calendar rolls back into earlier months as
                    // needed.
                    calendar.set(Calendar.WEEK_OF_MONTH, calendar.get(Calendar.WEEK_OF_MONTH) - 0);
                } else {
                    calendar.set(Calendar.WEEK_OF_MONTH, calendar.get(Calendar.WEEK_OF_MONTH) - 1);
                }
                String firstDay = TimeUtil.getFirstDayOfWeekWithInternationalStandard(calendar);
                String lastDay = TimeUtil.getLastDayOfWeekWithInternationalStandard(calendar);

                // Dashes inside each date become dots, so the single remaining '-' separates start
                // and end. getAllWeeksDatas splits on that dash.
                entity.tradeDate = firstDay.replace("-", ".") + "-" + lastDay.replace("-", ".");

                date = sdf.parse(firstDay);
                // SimpleDateFormat parses only the leading yyyy-MM-dd, so a start value followed
                // by a time is accepted.
                date1 = sdf.parse(stringDate);

                // A week starting before the start date is dropped, even if its later days fall
                // after it.
                if (date.getTime() >= date1.getTime()) {
                    weekList.add(entity);
                }

            } catch (ParseException e) {
                // A parse failure skips only that week; the remaining weeks are still produced.
                e.printStackTrace();
            }
        }
    }

    /**
     * 生成一连串天数，即生成日历数据
     */
    public void getAll4MonthsDateDatas(ArrayList<String> listDates, String start, String end) {
        // start and end are read as yyyy-MM-dd, optionally followed by a space and more text; a
        // different format throws on parse or indexing.
        int yearStart = Integer.parseInt(start.split(" ")[0].split("-")[0]);
        int monthStart = Integer.parseInt(start.split(" ")[0].split("-")[1]);
        int dayStart = Integer.parseInt(start.split(" ")[0].split("-")[2]);

        int yearEnd = Integer.parseInt(end.split(" ")[0].split("-")[0]);
        int monthEnd = Integer.parseInt(end.split(" ")[0].split("-")[1]);
        int dayEnd = Integer.parseInt(end.split(" ")[0].split("-")[2]);

        ArrayList<RouteCalendarEntity> list1;

        Calendar cal = Calendar.getInstance();

        // Months are added oldest first, one inner list per month.
        if (yearStart == yearEnd) {
            for (int m = monthStart; m <= monthEnd; m++) {
                list1 = new ArrayList<>();
                cal.set(yearStart, m - 1, 1);
                // DAY_OF_WEEK is 1 for Sunday, so a month that starts on Wednesday gets 3 blank
                // cells marked 2. Every row therefore starts on Sunday.
                int week = cal.get(Calendar.DAY_OF_WEEK) - 1;
                for (int n = 0; n < week; n++) {
                    RouteCalendarEntity entity = new RouteCalendarEntity();
                    entity.setIsIncludeIn90Days(2);
                    list1.add(entity);
                }
                int days = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
                for (int q = 1; q <= days; q++) {
                    RouteCalendarEntity groupItem = new RouteCalendarEntity();
                    String monthStr;
                    String dayStr;
                    if (m < 10) {
                        monthStr = "0" + m;
                    } else {
                        monthStr = m + "";
                    }
                    if (q < 10) {
                        dayStr = "0" + q;
                    } else {
                        dayStr = q + "";
                    }

                    // Days before the start day in the first month, and after the end day in the
                    // last month, are marked 1; all other days keep the default value.
                    if (m == monthStart && q < dayStart) {
                        groupItem.setIsIncludeIn90Days(1);
                    } else if (m == monthEnd && q > dayEnd) {
                        groupItem.setIsIncludeIn90Days(1);
                    }

                    groupItem.setCalendarDate(yearStart + "-" + monthStr + "-" + dayStr);
                    list1.add(groupItem);
                }
                listRouteCalendarEntities.add(list1);
            }
        } else if (yearStart < yearEnd) {
            // Handles one year boundary. Months past 12 are counted on, e.g. start month 11 and
            // end month 2 give m = 11 to 14, where 13 and 14 become January and February of
            // yearEnd. If yearStart is later than yearEnd, no months are built.
            for (int m = monthStart; m <= monthEnd + 12; m++) {

                list1 = new ArrayList<>();

                if (m <= 12) {
                    cal.set(yearStart, m - 1, 1);
                } else {
                    cal.set(yearEnd, m - 1 - 12, 1);
                }

                int week = cal.get(Calendar.DAY_OF_WEEK) - 1;

                for (int n = 0; n < week; n++) {
                    RouteCalendarEntity entity = new RouteCalendarEntity();
                    entity.setIsIncludeIn90Days(2);
                    list1.add(entity);
                }

                int days = cal.getActualMaximum(Calendar.DAY_OF_MONTH);

                for (int q = 1; q <= days; q++) {

                    RouteCalendarEntity entity = new RouteCalendarEntity();

                    String monthStr;
                    String dayStr;
                    if (q < 10) {
                        dayStr = "0" + q;
                    } else {
                        dayStr = q + "";
                    }
                    if (m <= 12) {
                        if (m < 10) {
                            monthStr = "0" + m;
                        } else {
                            monthStr = m + "";
                        }
                        entity.setCalendarDate(yearStart + "-" + monthStr + "-" + dayStr);
                    } else {
                        if (m - 12 < 10) {
                            monthStr = "0" + (m - 12);
                        } else {
                            monthStr = (m - 12) + "";
                        }
                        entity.setCalendarDate(yearEnd + "-" + monthStr + "-" + dayStr);
                    }

                    if (m == monthStart && q < dayStart) {
                        entity.setIsIncludeIn90Days(1);
                    } else if (m == monthEnd + 12 && q > dayEnd) {
                        entity.setIsIncludeIn90Days(1);
                    }
                    list1.add(entity);

                }

                listRouteCalendarEntities.add(list1);
            }
        }

        // Flags every calendar day whose yyyy-MM-dd date appears in listDates. Blank cells have no
        // date and are skipped by the null check.
        for (int i = 0; i < listRouteCalendarEntities.size(); i++) {
            for (int j = 0; j < listRouteCalendarEntities.get(i).size(); j++) {
                for (int k = 0; k < listDates.size(); k++) {
                    if (listRouteCalendarEntities.get(i).get(j).getCalendarDate() != null) {
                        if (listRouteCalendarEntities.get(i).get(j).getCalendarDate().equals(listDates.get(k))) {
                            listRouteCalendarEntities.get(i).get(j).setHaveRoute(true);
                        }
                    }
                }
            }
        }

    }

    /**
     * 添加每天24小时的数据到周集合中
     */

    public void getAllWeeksDatas(ArrayList<ArrayList<RouteCalendarEntity>> listRouteCalendarEntities, ArrayList<BatteryWeekEntity> weekList) {
        // Each dated calendar cell is tested against every week. The week's ends and the cell date
        // are turned into yyyyMMdd integers, whose numeric order matches date order even across
        // month ends.
        for (int i = 0; i < listRouteCalendarEntities.size(); i++) {
            for (int j = 0; j < listRouteCalendarEntities.get(i).size(); j++) {
                for (int k = 0; k < weekList.size(); k++) {
                    int firstTime = Integer.parseInt(weekList.get(k).tradeDate.split("-")[0].replace(".", ""));
                    int endTime = Integer.parseInt(weekList.get(k).tradeDate.split("-")[1].replace(".", ""));
                    int calendarId = 0;
                    // Blank cells get 0, which never falls inside a week's range.
                    if (TextUtils.isEmpty(listRouteCalendarEntities.get(i).get(j).getCalendarDate())) {
                        calendarId = 0;
                    } else {
                        calendarId = Integer.parseInt(listRouteCalendarEntities.get(i).get(j).getCalendarDate().replace("-", ""));
                    }

                    if (firstTime <= calendarId && calendarId <= endTime) {
                        // The day's offset from the week's first day picks the label below, with 0
                        // as Sunday and 6 as Saturday.
                        int weekDay = TimeUtil.compareTwoDaTEDifDays(firstTime + "", calendarId + "");
                        // Fetches the day's hourly list stored by parseBatteryInfo. A day whose
                        // HourData was missing has an empty list here, so it adds nothing to the
                        // week.
                        ArrayList<BatteryEntity> list = (ArrayList) hashMap.get(calendarId + "");
                        // A day the server did not return at all gets 24 zero entries, so the week
                        // still has a full day.
                        if (list == null) {
                            list = getEmpty24Entity();
                            hashMap.put(calendarId + "", getEmpty24Entity());
                        }

                        if (weekDay == 0) {
                            for (int j1 = 0; j1 < list.size(); j1++) {
                                list.get(j1).tradeDateForWeek = mApplicationContext.getString(R.string.text_battery_and_temp_sunday);
                            }
                        } else if (weekDay == 1) {
                            for (int j1 = 0; j1 < list.size(); j1++) {
                                list.get(j1).tradeDateForWeek = mApplicationContext.getString(R.string.text_battery_and_temp_monday);
                            }
                        } else if (weekDay == 2) {
                            for (int j1 = 0; j1 < list.size(); j1++) {
                                list.get(j1).tradeDateForWeek = mApplicationContext.getString(R.string.text_battery_and_temp_tuesday);
                            }
                        } else if (weekDay == 3) {
                            for (int j1 = 0; j1 < list.size(); j1++) {
                                list.get(j1).tradeDateForWeek = mApplicationContext.getString(R.string.text_battery_and_temp_wednesday);
                            }
                        } else if (weekDay == 4) {
                            for (int j1 = 0; j1 < list.size(); j1++) {
                                list.get(j1).tradeDateForWeek = mApplicationContext.getString(R.string.text_battery_and_temp_thurday);
                            }
                        } else if (weekDay == 5) {
                            for (int j1 = 0; j1 < list.size(); j1++) {
                                list.get(j1).tradeDateForWeek = mApplicationContext.getString(R.string.text_battery_and_temp_friday);
                            }
                        } else if (weekDay == 6) {
                            for (int j1 = 0; j1 < list.size(); j1++) {
                                list.get(j1).tradeDateForWeek = mApplicationContext.getString(R.string.text_battery_and_temp_saturday);
                            }
                        }
                        // The entries added are the same objects held in hashMap, so the weekday
                        // label set above also shows on the per-day lists. Days are added in
                        // calendar order, up to 7 × 24 = 168 entries per week.
                        weekList.get(k).mWeekList.addAll(list);

                    }
                }
            }
        }
    }

    //创建一天的空数据
    public ArrayList<BatteryEntity> getEmpty24Entity() {
        // Labels run "0:00" to "23:00", the same form the parser gives real hours, so empty and
        // real days line up slot for slot.
        ArrayList<BatteryEntity> list = new ArrayList<>();
        for (int k = 0; k < 24; k++) {
            BatteryEntity entity1 = new BatteryEntity();
            entity1.tradeDate = k + ":00";

            entity1.tempValue = 0f;
            entity1.batteryValue = 0f;

            entity1.voltageValue = 0.0f;
            list.add(entity1);
        }
        return list;
    }

    /**
     * 升序排序
     */

    public void getAscendingSort(ArrayList<BatteryEntity> list) {

        // A bubble sort comparing tradeDate as an integer. Values must be numeric such as
        // yyyyMMdd, since hour labels like "7:00" would throw NumberFormatException.
        for (int i = 0; i < list.size() - 1; i++) {
            for (int j = 0; j < list.size() - 1 - i; j++) {
                if (Integer.parseInt(list.get(j).tradeDate) > Integer.parseInt(list.get(j + 1).tradeDate)) {
                    // Adjacent out-of-order entries exchange their tradeDate strings. Going
                    // through parseInt also drops any leading zeros.
                    String temp = Integer.parseInt(list.get(j + 1).tradeDate) + "";
                    list.get(j + 1).tradeDate = Integer.parseInt(list.get(j).tradeDate) + "";
                    list.get(j).tradeDate = temp;
                }
            }
        }
    }

}
