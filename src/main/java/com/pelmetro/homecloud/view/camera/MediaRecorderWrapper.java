package com.pelmetro.homecloud.view.camera;

public class MediaRecorderWrapper {
}
