/*
 * Material line of name, id, count and monye strings. Its toString labels the output Entitys.
 */
package com.solvivo.home.entity;

public class MaterialList {
    public String name, id, count, monye;

    @Override
    public String toString() {
        return "Entitys [name=" + name + ", id=" + id + ", count=" + count
                + ", monye=" + monye + "]";
    }

}
