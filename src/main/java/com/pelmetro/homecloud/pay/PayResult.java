package com.pelmetro.homecloud.pay;

public class PayResult {
}
