package com.solvivo.jc.entity;

import java.io.Serializable;

/**
 * 逆地理编码结果中的城市(addressComponent 节点)
 */
public class GeocoderCity implements Serializable {
	public String city;
}
