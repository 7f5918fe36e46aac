package com.pelmetro.homecloud.nethome;

/**
 * nethome 包内用的网络信息，与 com.pelmetro.homecloud.net.Apn 为同一份。
 */
public class Apn extends com.pelmetro.homecloud.net.Apn {
}
