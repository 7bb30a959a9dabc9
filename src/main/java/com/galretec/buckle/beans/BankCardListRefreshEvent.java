/*
 * Empty marker class: an instance carries no data, only its type.
 */
package com.galretec.buckle.beans;

public class BankCardListRefreshEvent {
}
