package com.pelmetro.homecloud.entity.zxb;

public class VisitorDetailEntity {
}
