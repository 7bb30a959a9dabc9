package com.galretec.buckle.beans;

/**
 * Carries no data. Posted by a district picker once it has written its choice into
 * cache.DistrictInfo: the form that started the picker reads the choice from there.
 */
public class DistrictRefreshEvent {
}
