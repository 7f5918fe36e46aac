/*
 * Holds a monthly count, a clue value and a day, as strings.
 */
package com.pelmetro.homecloud.entity;

import java.io.Serializable;

public class MonthQkCountEntity implements Serializable {

    public String monthQkCount;
    public String clue;
    public String day;
}
