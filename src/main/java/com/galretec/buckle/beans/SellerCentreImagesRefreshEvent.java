package com.galretec.buckle.beans;

/**
 * Carries no data. Its type alone tells the gallery to reload.
 */
public class SellerCentreImagesRefreshEvent {

}
