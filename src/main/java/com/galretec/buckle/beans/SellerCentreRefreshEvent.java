package com.galretec.buckle.beans;

/**
 * Carries no data. Its type alone tells the seller centre to reload its dashboard.
 */
public class SellerCentreRefreshEvent {

}
