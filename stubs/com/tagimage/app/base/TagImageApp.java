// Stand-in for the tagimage library: owns the accelerometer reading that TagView uses to sway its tags.
package com.tagimage.app.base;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class TagImageApp {

	/** The latest tilt of the device, read by TagView. */
	public final AccelSenor accelSenor = new AccelSenor();

	private final Context context;
	private SensorManager sensorManager;
	private Sensor accelerometer;

	public TagImageApp(Context context) {
		this.context = context;
	}

	public void init() {
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		if (sensorManager != null) {
			accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		}
	}

	/** Starts listening to the accelerometer (when the device has one). */
	public void resumeAccelSenor() {
		if (sensorManager != null && accelerometer != null) {
			sensorManager.registerListener(accelSenor, accelerometer, SensorManager.SENSOR_DELAY_UI);
		}
	}

	/** The accelerometer listener: keeps the last x and y acceleration. */
	public static class AccelSenor implements SensorEventListener {
		volatile float x;
		volatile float y;

		public float getX() {
			return x;
		}

		public float getY() {
			return y;
		}

		@Override
		public void onSensorChanged(SensorEvent event) {
			x = event.values[0];
			y = event.values[1];
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	}
}
