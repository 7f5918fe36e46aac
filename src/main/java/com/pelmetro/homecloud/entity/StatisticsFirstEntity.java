package com.pelmetro.homecloud.entity;

public class StatisticsFirstEntity {
}
