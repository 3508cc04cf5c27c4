/*
 * Feeds a list of OrdersInBasketItem to a list view. Each row shows the order number and basket,
 * tinted light green when the order is in a trip. It also counts all orders and those in a trip.
 * The adapter keeps the caller's list itself, not a copy.
 */
package com.example.sorting;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class myAdapterOrdersInBasketItems extends BaseAdapter {
    Context ctx;
    LayoutInflater lInflater;
    /**
     * Same list object the caller passed in, so changes to that list affect what getCount and
     * getView report.
     */
    ArrayList<OrdersInBasketItem> objects;

    myAdapterOrdersInBasketItems(Context context, ArrayList<OrdersInBasketItem> orderslist) {
        ctx = context;
        objects = orderslist;
        lInflater = (LayoutInflater) ctx
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    // кол-во элементов
    @Override
    public int getCount() {
        return objects.size();
    }

    // элемент по позиции
    @Override
    public Object getItem(int position) {
        return objects.get(position);
    }

    // id по позиции
    @Override
    public long getItemId(int position) {
        // The id is the row position, not the order number, so it shifts if the list is reordered.
        return position;
    }

    // пункт списка
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // используем созданные, но не используемые view
        View view = convertView;
        // A recycled row is reused; only a new row is inflated.
        if (view == null) {
            view = lInflater.inflate(R.layout.itemorder, parent, false);
        }

        OrdersInBasketItem o = (OrdersInBasketItem) getItem(position);


        // заполняем View в пункте списка данными: номер заказа и корзина
        ((TextView) view.findViewById(R.id.ordername)).setText(Integer.toString(o.Order));
        ((TextView) view.findViewById(R.id.basketname)).setText(o.Basket);


        // Both branches set colours because a recycled row may still carry the green from its
        // previous item.
        if (o.inTrip == true) {
            view.findViewById(R.id.ordername).setBackgroundColor(Color.rgb(200, 255, 200));

            view.findViewById(R.id.basketname).setBackgroundColor(Color.rgb(200, 255, 200));
        }
        else
        {
            view.findViewById(R.id.ordername).setBackgroundColor(Color.WHITE);

            view.findViewById(R.id.basketname).setBackgroundColor(Color.WHITE);

        }
        return view;
    }





    /**
     * Gives the same value as getCount.
     */
    public int getAllOrders(){
        return objects.size();
    }
    /**
     * Counts items with inTrip set. For example, three orders with two in a trip give 2.
     */
    public int getOrdersInTrip(){
        int ordersInTripCount=0;
        for (int k=0;k<objects.size();k++)
        {
            if (objects.get(k).inTrip==true)
                ordersInTripCount++;
        }

        return ordersInTripCount;
    }
}
