/*
 * Type with no fields or methods; its instances carry no data.
 */
package com.quarovia.location.ipsmap.model.bean;

public class EmptyBean {
}
