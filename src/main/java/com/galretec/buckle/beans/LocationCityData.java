package com.galretec.buckle.beans;

/**
 * 城市列表接口解析类
 */
public class LocationCityData {
}
