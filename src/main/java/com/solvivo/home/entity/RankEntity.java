package com.solvivo.home.entity;

/**
 * æ’åasså¾—åˆ†
 */
public class RankEntity {
    
}
