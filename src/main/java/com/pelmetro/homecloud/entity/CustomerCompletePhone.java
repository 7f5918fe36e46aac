/*
 * Wraps a single string result with no other state.
 */
package com.pelmetro.homecloud.entity;

public class CustomerCompletePhone {
    public String result;

}
