/*
 * Plain holder for one list row: order number, basket, and trip flag.
 */
package com.example.sorting;

public class OrdersInBasketItem {
    public int Order;
    public String Basket;
    public boolean inTrip;

}
