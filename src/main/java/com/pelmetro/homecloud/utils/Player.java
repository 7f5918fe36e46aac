package com.pelmetro.homecloud.utils;

public class Player {
}
