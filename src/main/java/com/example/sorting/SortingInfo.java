package com.example.sorting;

import java.util.ArrayList;

/**
 * Holds the data for one sorting step.
 */
public class SortingInfo {
    public int 	stage;
    public  String currgood;
    public 	String cell;
    public 	String message;
    public  boolean error;
    public 	ArrayList<String> 	goodlist;
    public  	String info;
    public String order_num;
    public String errordesc;

    /**
     * Where the label goes on a cart with an odd number of cells: 0 puts the cell number on the
     * first from the right, 1 on the second.
     */
    public  String vidMarki; // где этикетку надо клеить при нечетном количестве ячеек в тележке 2 - справа
    // если 0 то номер ячейки кладем на первую справа, если 1, то номер ячейки кладем на вторую справа.
    public  boolean sendTripSamovyvoz;
}
