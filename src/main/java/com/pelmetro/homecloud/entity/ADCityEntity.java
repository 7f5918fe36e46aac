package com.pelmetro.homecloud.entity;

public class ADCityEntity {
}
