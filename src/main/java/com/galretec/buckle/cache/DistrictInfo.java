package com.galretec.buckle.cache;

/**
 * The area a district picker chose (province, city, county: ids and names), one instance for the
 * whole process. The picker screens write it, then the form that started them reads it when the
 * refresh event arrives.
 */
public class DistrictInfo {

    private static DistrictInfo districtInstance;

    private String provinceId;
    private String provinceName;
    private String cityId;
    private String cityName;
    private String countyId;
    private String countyName;

    private DistrictInfo() {
    }

    public static synchronized DistrictInfo getDistrictInstance() {
        if (districtInstance == null) {
            districtInstance = new DistrictInfo();
        }
        return districtInstance;
    }

    public String getProvinceId() {
        return provinceId;
    }

    public void setProvinceId(String provinceId) {
        this.provinceId = provinceId;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public void setProvinceName(String provinceName) {
        this.provinceName = provinceName;
    }

    public String getCityId() {
        return cityId;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getCountyId() {
        return countyId;
    }

    public void setCountyId(String countyId) {
        this.countyId = countyId;
    }

    public String getCountyName() {
        return countyName;
    }

    public void setCountyName(String countyName) {
        this.countyName = countyName;
    }
}
