package com.pelmetro.homecloud.database;

public class DatabaseHelper {
}
