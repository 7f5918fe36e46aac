package com.pelmetro.homecloud.entity;

public class OperationRootEntity {
}
