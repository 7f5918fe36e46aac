package com.pelmetro.homecloud.entity;

public class TXY_ZygwResult {
}
