package com.pelmetro.homecloud.entity;

public class OrderlistEntity {
}
