package com.pelmetro.homecloud.entity;

public class ZYGW_CustomerListResult {
}
