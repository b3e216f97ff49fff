/*
 * Mutable record pairing an order id with a check counter that starts at zero and changes only
 * through setCount.
 */
package com.melredor.sdk.solnomex;

/**
 * An order that checkOrder polls: its id and how many checks it has had.
 */
public class OrderFind {
	private String orderId;
	private int count;

	public OrderFind(String orderId) {
		this.orderId = orderId;
		this.count = 0;
	}

	public String getOrderId() {
		return orderId;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}
}
