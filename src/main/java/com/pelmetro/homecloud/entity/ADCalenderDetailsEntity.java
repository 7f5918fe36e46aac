package com.pelmetro.homecloud.entity;

public class ADCalenderDetailsEntity {
}
