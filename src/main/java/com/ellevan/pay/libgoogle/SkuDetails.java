/*
 * Holds one product's parsed billing details, with the price as display text and in micros.
 */
package com.ellevan.pay.libgoogle;

public class SkuDetails {
    public String productId = "";
    public String price;
    public int price_amount_micros;
    public String price_currency_code;
    public String type;
    public String title;
    public String description;
}
