package com.quarovia.location.ipsmap.model.bean;

/**
 * The outcome a ResultCallback receives.
 */
public class ResultBean {
}
