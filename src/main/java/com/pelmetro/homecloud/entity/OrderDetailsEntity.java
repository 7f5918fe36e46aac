package com.pelmetro.homecloud.entity;

public class OrderDetailsEntity {
}
