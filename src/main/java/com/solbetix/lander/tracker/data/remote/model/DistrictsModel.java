/*
 * Plain data holder for one district row, filled by Gson from the district statistics response,
 * with level, parent id and several per-district counts.
 */
package com.solbetix.lander.tracker.data.remote.model;

public class DistrictsModel {
    public int DistrictLevel;
    public int DistrictId;
    public String DistrictName;
    public String Code;
    public int DParentId;
    public int HasChild;
    public int TotalCount;
    public int SHRCount;
    public int SBPCount;
    public int SBTCount;
    public int LBOCount;
    public int VSCount;
    public int CoughCount;
}
